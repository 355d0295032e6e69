/*
 * Shows the screen for entering another device's PIN or key: it loads the device, titles the
 * screen with the device's name and sets up AuthInputView for that device's key type. On submit it
 * verifies the input with RecoveryKeyVerifier and reports the outcome to the Listener. Three
 * panels show loading, loaded or failed, and the error hint hides itself after two seconds through
 * a Handler on the main thread. setListener and setIsNeedRecoveryKey must be called before
 * loadDeviceInfo completes, and setKeyInfo and setLocalRecoveryKey before the user submits,
 * because those values are read at those points. release cancels the loader and the verifier and
 * removes the pending hide.
 */
package com.miui.cloudservice.lockScreen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import authinput.AuthInputResult;

import com.miui.cloudservice.R;
import com.miui.micloudlockscreen.ui.AuthInput;
import com.miui.micloudlockscreen.ui.AuthInputView;

import common.AlertDialogBuilder;
import common.EventTracker;

import lockutil.Callback;
import lockutil.KeyTypeConverter;

import logging.Logger;

import miuix.appcompat.app.ProgressDialog;

import model.Device;
import model.RecoveryKeyInfo;

public class OtherLockScreenView extends FrameLayout {
    /**
     * Bound to the main looper, so the delayed hideErrorHint runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LinearLayout loadingLayout, loadSuccessLayout;
    private ConstraintLayout loadFailedLayout;

    private TextView titleView, errorHintView;

    private AuthInputView authInputView;

    private TextView forgetPinLink;

    private ConstraintLayout buttonGroup;
    private Button positiveButton, negativeButton;

    private Context context;
    private ProgressDialog progressDialog;

    /**
     * Holds the most recent pending hide of the error hint, so that release and later errors can
     * remove it.
     */
    private Runnable hideErrorRunnable;
    private Space headerSpace;
    private LinearLayout lockHintLayout;
    private Listener listener;
    private DeviceLoader deviceLoader;
    private RecoveryKeyVerifier recoveryKeyVerifier;
    /**
     * Null when setKeyInfo received incomplete values, and passed to the verifier unchanged.
     */
    private RecoveryKeyInfo keyInfo;
    /**
     * Controls what the forget-PIN dialog contains and whether the forget-PIN link is hidden for
     * another device.
     */
    private boolean needRecoveryKey;
    /**
     * Copied from the load result in showDeviceInfo, so it is false until a load succeeds.
     */
    private boolean isAnotherDevice;
    private String localRecoveryKey;
    /**
     * Set by the first 411 error and never cleared, so every later 411 shows the lock hint.
     */
    private boolean hasErrorShown = false;

    public interface Listener {
        void onConfirm();

        void onVerifySuccess();

        void onForgetPinNeutral();

        void setUiFlags(int flag);

        void onForgetPinPositive();
    }

    public OtherLockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflation must come before initViews, which looks up the inflated children, and the
        // loader and verifier are created once here and reused.
        LayoutInflater.from(context).inflate(R.layout.view_other_lockscreen, this, true);
        initViews(context);
        this.deviceLoader = new DeviceLoader();
        this.recoveryKeyVerifier = new RecoveryKeyVerifier();
    }

    private void initViews(Context context) {
        loadSuccessLayout = findViewById(R.id.load_success);
        loadingLayout = findViewById(R.id.loading);
        loadFailedLayout = findViewById(R.id.load_failed);

        // The view starts on the loading panel until showDeviceInfo picks the loaded or failed
        // panel.
        loadSuccessLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadFailedLayout.setVisibility(View.GONE);

        headerSpace = findViewById(R.id.headerSpace);
        lockHintLayout = findViewById(R.id.lockHint);
        ImageView btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this::onCloseClick);
        TextView tvHint = findViewById(R.id.tv_hint);
        tvHint.setText(R.string.other_lockscreen_update_password_error_hint);

        titleView = findViewById(R.id.title);
        TextView subTitle = findViewById(R.id.subTitle);
        subTitle.setText(R.string.other_lockscreen_sub_title);

        errorHintView = findViewById(R.id.errorHint);

        authInputView = findViewById(R.id.auth_input_view);

        forgetPinLink = findViewById(R.id.link);
        String forget = context.getString(R.string.other_lockscreen_forget_pin);
        SpannableString ss = new SpannableString(forget);
        // The span covers the whole string, from 0 to its length, so tapping anywhere on the link
        // opens the dialog.
        ss.setSpan(
                new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        showForgetPinDialog();
                    }
                },
                0,
                forget.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        forgetPinLink.setVisibility(View.VISIBLE);
        forgetPinLink.setText(ss);
        // LinkMovementMethod routes taps to the ClickableSpan, and the transparent highlight
        // removes the pressed tint.
        forgetPinLink.setMovementMethod(LinkMovementMethod.getInstance());
        forgetPinLink.setHighlightColor(Color.TRANSPARENT);

        Button confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this::onConfirmClick);

        buttonGroup = findViewById(R.id.buttonGroup);

        negativeButton = findViewById(R.id.btn_negative);
        negativeButton.setText(R.string.lockscreen_negative_btn);
        negativeButton.setOnClickListener(this::onNegativeClick);

        positiveButton = findViewById(R.id.btn_positive);
        positiveButton.setText(R.string.lockscreen_positive_btn);
        // Stays disabled until the input view reports that the input is complete.
        positiveButton.setEnabled(false);
        positiveButton.setOnClickListener(this::onPositiveClick);
    }

    private void onCloseClick(View view) {
        // Reverses what a repeated 411 error does, by hiding the lock hint and bringing the header
        // space back.
        headerSpace.setVisibility(View.VISIBLE);
        lockHintLayout.setVisibility(View.GONE);
    }

    private void onNegativeClick(View view) {
        EventTracker.track("e2ee_other_lockscreen_cancel", null, null, null);
        // The cast requires the view to have been created with an Activity context, and fails with
        // ClassCastException otherwise.
        Activity activity = (Activity) context;
        activity.finish();
    }

    private void onPositiveClick(View view) {
        EventTracker.track("e2ee_other_lockscreen_next", null, null, null);
        submitPin();
    }

    private void hideErrorHint() {
        // INVISIBLE keeps the hint's space, so showing and hiding it does not shift the layout.
        errorHintView.setVisibility(View.INVISIBLE);
        authInputView.setVerifying(false);
    }

    public void release() {
        if (deviceLoader != null) {
            // Callbacks are cleared before cancelling so that a late completion cannot reach this
            // view.
            deviceLoader.setCallback(null);
            deviceLoader.cancel();
            recoveryKeyVerifier.setCallback(null);
            recoveryKeyVerifier.cancel();
        }
        if (handler != null) {
            handler.removeCallbacks(hideErrorRunnable);
        }
        dismissProgressDialog();
    }

    public void setKeyInfo(String keyString, int keyTypeCode, int keyVersion) {
        // Any missing part makes the whole key info null; for example ("abc", 0, 2) gives null
        // because the type code is zero.
        if (keyString == null || keyTypeCode == 0 || keyVersion == 0) {
            this.keyInfo = null;
        } else {
            this.keyInfo =
                    new RecoveryKeyInfo(
                            keyString, KeyTypeConverter.fromKeyTypeCode(keyTypeCode), keyVersion);
        }
    }

    public void showForgetPinDialog() {
        AlertDialogBuilder b = new AlertDialogBuilder(context);
        b.setEventName("e2ee_button_forget_screen");
        b.setCancelable(true);
        b.setCanceledOnTouchOutside(true);
        b.setAutoDismiss(false);
        b.setTitle(R.string.other_lockscreen_forget_pin_dialog_title);
        b.setNegativeButton(R.string.other_lockscreen_forget_pin_dialog_negative_btn, null);
        // With a recovery key needed, the message and positive button always appear, and the
        // neutral button is added only for the same device; otherwise the positive button carries
        // the neutral label and calls onForgetPinNeutral.
        if (needRecoveryKey) {
            b.setMessage(
                    isAnotherDevice
                            ? R.string.other_lockscreen_forget_pin_dialog_another_message
                            : R.string.other_lockscreen_forget_pin_dialog_message);
            b.setPositiveButton(
                    R.string.other_lockscreen_forget_pin_dialog_positive_btn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onForgetPinPositive();
                        }
                    });
            if (!isAnotherDevice) {
                b.setNeutralButton(
                        R.string.other_lockscreen_forget_pin_dialog_neutral_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onForgetPinNeutral();
                            }
                        });
            }
        } else {
            b.setPositiveButton(
                    R.string.other_lockscreen_forget_pin_dialog_neutral_btn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onForgetPinNeutral();
                        }
                    });
        }
        b.create().show();
    }

    public void loadDeviceInfo() {
        // Cancels any load still running on the single loader created in init and then restarts
        // it.
        if (deviceLoader != null) {
            deviceLoader.cancel();
        }

        deviceLoader.load(context);
        deviceLoader.setCallback(
                new Callback() {
                    @Override
                    public void onComplete() {
                        if (deviceLoader.isCancelled()) {
                            return;
                        }

                        if (deviceLoader.getResult() instanceof DeviceLoader.LoadedDevices) {
                            DeviceLoader.LoadedDevices devices =
                                    (DeviceLoader.LoadedDevices) deviceLoader.getResult();
                            // Only the first loaded device is used: its name fills the title, and
                            // its key type is converted to an integer code.
                            Device selected = devices.devices.get(0);
                            String deviceName = selected.name;
                            Logger.info("OtherLockScreenView", "deviceName : " + deviceName);
                            String title = String.format(context.getString(R.string.other_lockscreen_title), deviceName);
                            int keyType = KeyTypeConverter.toKeyTypeCode(selected.keyType);
                            showDeviceInfo(title, keyType, selected.version, selected.id, devices.anotherDevice);
                        } else {
                            // Passing zeros and a null title makes showDeviceInfo show the failed
                            // panel.
                            showDeviceInfo(null, 0, 0, null, false);
                        }
                    }
                });
    }

    public void showDeviceInfo(
            String title, int keyType, int keyVersion, String id, boolean anotherDevice) {
        // A null title, a zero key type or a zero version shows the failed panel and returns
        // before the input view is set up.
        if (title == null || keyType == 0 || keyVersion == 0) {
            loadSuccessLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            loadFailedLayout.setVisibility(View.VISIBLE);
            return;
        }

        this.isAnotherDevice = anotherDevice;
        // The link becomes INVISIBLE, keeping its space, only when no recovery key is needed and
        // the device is another device.
        if (!needRecoveryKey && anotherDevice) {
            forgetPinLink.setVisibility(View.INVISIBLE);
        }
        titleView.setText(title);
        // Key type 65536 hides the button group; any other code keeps the buttons and passes flag
        // 131072 to the listener.
        if (65536 == keyType) {
            buttonGroup.setVisibility(View.GONE);
        } else {
            listener.setUiFlags(131072);
        }
        loadSuccessLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.GONE);
        authInputView.setup(
                keyType,
                new AuthInput.Listener() {
                    @Override
                    public void onInputSubmit(AuthInputResult data) {
                        showProgressDialog();
                        authInputView.setVerifying(true);
                        // keyInfo and localRecoveryKey are read at submit time, so the setters may
                        // be called late, as long as they come before submission.
                        recoveryKeyVerifier.verify(context, keyInfo, id, data.getValue(), localRecoveryKey);
                        recoveryKeyVerifier.setCallback(
                                new Callback() {
                                    @Override
                                    public void onComplete() {
                                        if (recoveryKeyVerifier.isCancelled()) {
                                            return;
                                        }
                                        // A success is passed on as code 0; any other result is
                                        // treated as a VerifyError and its code is passed on.
                                        if (recoveryKeyVerifier.getResult()
                                                instanceof RecoveryKeyVerifier.VerifySuccess) {
                                            handleVerifyResult(0);
                                        } else {
                                            int errorCode = ((RecoveryKeyVerifier.VerifyError) recoveryKeyVerifier.getResult()).errorCode;
                                            handleVerifyResult(errorCode);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onInputIncomplete() {
                        // Input completeness alone decides whether the positive button is enabled.
                        positiveButton.setEnabled(false);
                    }

                    @Override
                    public void onInputComplete() {
                        positiveButton.setEnabled(true);
                    }
                });
    }

    private void onConfirmClick(View view) {
        listener.onConfirm();
    }

    private void showProgressDialog() {
        // Built once, on first use, and reused for later verifications.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.verify_loading_progressDialog));
            progressDialog.setEnableEnterAnim(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Only a dialog that is showing is dismissed, so calling this from release before any
        // verification does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void handleVerifyResult(int errorCode) {
        dismissProgressDialog();
        if (errorCode == 0) {
            authInputView.setVerifying(false);
            listener.onVerifySuccess();
        } else {
            errorHintView.setVisibility(View.VISIBLE);
            authInputView.showError();
            // Stays disabled until the input view reports complete input again.
            positiveButton.setEnabled(false);
            switch (errorCode) {
                case 411:
                    errorHintView.setText(R.string.lockscreen_error_hint);
                    // The lock hint replaces the header only from the second failure on
                    if (hasErrorShown) {
                        headerSpace.setVisibility(View.GONE);
                        lockHintLayout.setVisibility(View.VISIBLE);
                    } else {
                        hasErrorShown = true;
                    }
                    break;

                case 501:
                    errorHintView.setText(R.string.error_network);
                    break;

                case 414:
                    // Uses the plural resource with quantity 1 and 1 as its format argument.
                    errorHintView.setText(
                            getResources()
                                    .getQuantityString(
                                            R.plurals.other_lockscreen_error_hint_retry, 1, 1));
                    break;

                case 425:
                    errorHintView.setText(R.string.e2ee_error_real_device);
                    break;

                // Any code not listed above shows the server-busy message.
                default:
                    errorHintView.setText(R.string.error_server_busy);
                    break;
            }
            // Only the newest runnable is kept, so release removes just that one. An earlier
            // pending hide is removed first.
            handler.removeCallbacks(hideErrorRunnable);
            hideErrorRunnable =
                    new Runnable() {
                        @Override
                        public void run() {
                            hideErrorHint();
                        }
                    };
            // After 2000 ms hideErrorHint makes the hint invisible and clears the verifying state.
            handler.postDelayed(hideErrorRunnable, 2000);
        }
    }

    public void setIsNeedRecoveryKey(boolean isNeedRecoveryKey) {
        // Read by showDeviceInfo and whenever the forget-PIN dialog opens.
        this.needRecoveryKey = isNeedRecoveryKey;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLocalRecoveryKey(String key) {
        // Passed to every verification, along with the entered value.
        this.localRecoveryKey = key;
    }

    public void submitPin() {
        // Reached from the positive button after its click is tracked; it delegates submission to
        // authInputView.
        authInputView.submit();
    }
}
