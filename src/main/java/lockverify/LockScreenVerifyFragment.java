/*
 * Hands the typed password to a background VerifyTask and routes the outcome in onVerified. A
 * wrong password or throttling shows an error text and keeps the page open. Other failures finish
 * the activity with the exception. Success either builds the activity's request from the intent
 * extras, when the view model has none yet, or moves on to the next page. The other_device
 * argument, set only through newInstance, picks the texts, the task's work and where success
 * leads.
 */
package lockverify;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.miui.cloudservice.R;
import com.miui.cloudservice.keybox.KeyBoxMainActivity;
import com.miui.cloudservice.security.LockPatternHelper;

import common.ServiceException;

import core.MasterKeyManager;

import logging.Logger;

import model.RequestType;

import request.AppKeyJsonDecoder;

import viewmodel.KeyBoxViewModel;

/**
 * Asks for a lock screen password. On this device's lock screen (the default) it checks the
 * password and, for a createMasterKey request, makes the account's master key behind it; on a
 * trusted device's lock screen ("other") it restores the account's master key with that password.
 */
public class LockScreenVerifyFragment extends Fragment {
    /**
     * A ServiceException with this code is shown as the trusted device's wrong-password text and
     * does not end the request.
     */
    static final int WRONG_PASSWORD = 10041091;

    private EditText passwordView;
    private TextView errorView;
    private Button confirmButton;

    /**
     * Pass the flag through this factory: it is kept in the arguments Bundle, which survives the
     * fragment being recreated, unlike a field.
     */
    public static LockScreenVerifyFragment newInstance(boolean otherDevice) {
        LockScreenVerifyFragment fragment = new LockScreenVerifyFragment();
        Bundle args = new Bundle();
        args.putBoolean("other_device", otherDevice);
        fragment.setArguments(args);
        return fragment;
    }

    boolean isOtherDevice() {
        // False when no arguments were set.
        return getArguments() != null && getArguments().getBoolean("other_device");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lock_screen_verify, container, false);
        ((TextView) view.findViewById(R.id.lock_screen_title)).setText(isOtherDevice()
                ? R.string.lock_screen_other_title : R.string.lock_screen_local_title);
        ((TextView) view.findViewById(R.id.lock_screen_message)).setText(isOtherDevice()
                ? R.string.lock_screen_other_message : R.string.lock_screen_local_message);
        passwordView = view.findViewById(R.id.lock_screen_password);
        errorView = view.findViewById(R.id.lock_screen_error);
        confirmButton = view.findViewById(R.id.lock_screen_confirm);
        confirmButton.setOnClickListener(v -> onConfirm());
        // Cancel ends the whole activity with a KeyBoxException rather than going back a page.
        view.findViewById(R.id.lock_screen_cancel).setOnClickListener(v -> ((KeyBoxMainActivity) requireActivity())
                .finishWithResult(new exceptions.KeyBoxException(1150, "canceled")));
        return view;
    }

    private void onConfirm() {
        String password = passwordView.getText().toString();
        // An empty entry is ignored: no error is shown and the button stays enabled.
        if (password.isEmpty()) {
            return;
        }
        // Stays disabled until onVerified runs, so a second tap cannot start a second task.
        confirmButton.setEnabled(false);
        errorView.setVisibility(View.GONE);
        String requestType = requireActivity().getIntent().getStringExtra("request_type");
        // The task may create a key for both the createMasterKey and the createOrRecovery request
        // types; any other type, or none, only checks the password.
        new VerifyTask(this, requireContext().getApplicationContext(), password, isOtherDevice(),
                "createMasterKey".equals(requestType) || "createOrRecovery".equals(requestType)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A non-zero errorText means show it, a non-null error means fail; null and 0 together mean
     * the password was accepted.
     */
    void onVerified(String password, Exception error, int errorText) {
        // The task can finish after the fragment has left its activity; then nothing is touched.
        if (!isAdded()) {
            return;
        }
        confirmButton.setEnabled(true);
        KeyBoxMainActivity activity = (KeyBoxMainActivity) requireActivity();
        if (errorText != 0) {
            // The wrong entry is cleared before the error shows, so the user types afresh.
            passwordView.setText("");
            errorView.setText(errorText);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        if (error != null) {
            activity.finishWithResult(error);
            return;
        }
        KeyBoxViewModel model = new ViewModelProvider(activity).get(KeyBoxViewModel.class);
        AppKeyJsonDecoder request = model.getRequest();
        if (request == null) {
            // verify mode 1: the lock screen check is the whole request, unless the key is to be restored
            request = AppKeyJsonDecoder.create(activity.getIntent().getStringExtra("appId"),
                    activity.getIntent().getStringExtra("request_type"), activity.getIntent().getIntExtra("auth_type", 16));
            request.localPin = new pin.LocalPin(password);
            model.setRequest(request);
            // This page is replaced by the trusted-device variant, and the stored request already
            // has localPin set, so when that page succeeds it takes the OtherLockScreenFragment
            // branch.
            if (request.requestType == RequestType.CREATE_OR_RECOVERY && new MasterKeyManager(activity).getInstalledKey() == null) {
                // the account's key is at the key server but not here: a trusted device's password restores it
                activity.showFragment(newInstance(true));
            } else {
                activity.finishWithResult(null);
            }
        } else if (isOtherDevice()) {
            // The restore already ran in the task; the request's localPin from this device's check
            // is kept.
            activity.navigateToPage("OtherLockScreenFragment");
        } else {
            // The checked password and the account's phone number go onto the shared request
            // before navigating, so the next page can read both from the view model.
            request.localPin = new pin.LocalPin(password);
            request.readAccount(activity);
            activity.navigateToPage("LocalLockScreenFragment");
        }
    }

    /**
     * A static nested class; it holds the fragment only to call onVerified on the main thread.
     */
    private static class VerifyTask extends AsyncTask<Void, Void, Object> {
        private final LockScreenVerifyFragment fragment;
        /**
         * The application context, so the key work does not use the activity.
         */
        private final Context context;
        private final String password;
        private final boolean otherDevice;
        private final boolean createMasterKey;

        VerifyTask(LockScreenVerifyFragment fragment, Context context, String password, boolean otherDevice,
                boolean createMasterKey) {
            this.fragment = fragment;
            this.context = context;
            this.password = password;
            this.otherDevice = otherDevice;
            this.createMasterKey = createMasterKey;
        }

        /** null when done, an Integer text when the password was wrong, else the failure. */
        @Override
        protected Object doInBackground(Void... voids) {
            try {
                MasterKeyManager manager = new MasterKeyManager(context);
                if (otherDevice) {
                    // The password is not checked against this device here; if it is wrong,
                    // restoreMasterKey's ServiceException with WRONG_PASSWORD becomes the
                    // trusted-device wrong text.
                    manager.restoreMasterKey(password);
                    return null;
                }
                // A failed check returns before any key is made.
                if (!LockPatternHelper.checkPassword(context, password)) {
                    return R.string.lock_screen_wrong;
                }
                // A key is created only when the request asks for one and the manager reports that
                // one is needed, so an existing key is left alone.
                if (createMasterKey && manager.needCreateMasterKey()) {
                    manager.createMasterKey(password);
                }
                return null;
            } catch (ServiceException e) {
                if (e.code == WRONG_PASSWORD) {
                    return R.string.lock_screen_other_wrong;
                }
                return e;
            } catch (LockPatternHelper.ThrottledException e) {
                // Too many attempts show the throttled text and leave the page open.
                return R.string.lock_screen_throttled;
            } catch (Exception e) {
                // Any other failure is logged and ends the request with that exception.
                Logger.error("LockScreenVerifyFragment", "verify failed", e);
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Splits the single result: an Exception becomes error, an Integer becomes errorText,
            // and null gives neither, which onVerified treats as success.
            fragment.onVerified(password, result instanceof Exception ? (Exception) result : null,
                    result instanceof Integer ? (Integer) result : 0);
        }
    }
}
