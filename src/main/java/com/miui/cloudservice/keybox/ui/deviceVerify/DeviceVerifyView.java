/*
 * Hosts the screen where a user types a six-digit code sent to a trusted device and has the
 * key-box service check it. Typed input flows through the input listener into selectCode. A
 * complete code, or the next button, leads to verifyDeviceCode, which starts a
 * VerifyDeviceCodeTask on the AsyncTask pool; on success the task stores the returned box and key
 * info and notifies the ViewEventListener. The no-code dialog lets the user either request a new
 * code through SendDeviceCodeTask or switch to the lock-screen path. setKeyBoxRequest must be
 * called before verifying, sending or opening the dialog, since those paths read keyBoxRequest
 * without a null check.
 */
package com.miui.cloudservice.keybox.ui.deviceVerify;

import errors.ErrorMessages;

import stats.TrackUtils;

import request.AppKeyJsonDecoder;

import keybox.KeyBoxParams;

import keybox.KeyBoxResult;

import config.KeyBoxConfig;

import config.KeyBoxStore;

import manager.AppKeyInfo;

import listener.ViewEventListener;

import util.AccessibilityUtils;

import util.MainHandler;

import base.BaseTask;

import base.KeyBoxException;

import sdk.SdkException;

import device.KeyBoxDevice;

import network.NetworkHelper;

import log.Logger;

import api.ApiException;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cloudservice.CloudPreferenceKeys;
import com.miui.cloudservice.CloudServiceResources;
import com.miui.cloudservice.CloudViewIds;
import com.miui.cloudservice.ResColorRes;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

public class DeviceVerifyView extends RelativeLayout {
    /**
     * Shared by every instance of this view, so dismissAuthCode calls from all of them run one at
     * a time, in submission order.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Created on the first verify and reused afterwards; it is only shown or dismissed, never
     * created again.
     */
    private ProgressDialog loadingDialog;

    /**
     * Latest code text reported by the input listener; onNextClick verifies whatever it holds.
     */
    private String selectCode;

    /** Dialog offering what to do when no code has arrived. */
    private AlertDialog noCodeDialog;

    private Button cancelButton;

    private Button nextButton;

    private AppKeyJsonDecoder keyBoxRequest;

    private AppKeyInfo keyBoxManager;

    /**
     * True when the first no-code option (resend) is chosen; only setSelectColor writes it, and
     * the dialog's positive button reads it.
     */
    private boolean selectedFirst;

    private DeviceVerifyInputView inputView;
    private View option1Root;
    private TextView option1Title;
    private TextView option1Desc;
    private CheckBox option1Check;
    private View option2Root;
    private TextView option2Title;
    private TextView option2Desc;
    private CheckBox option2Check;

    private ViewEventListener viewEventListener;

    private Activity activity;

    private TextView errorView;

    /**
     * The running verify task, if any; starting a new one cancels the old one, and the task clears
     * this field when it finishes.
     */
    private VerifyDeviceCodeTask verifyTask;

    /**
     * The running send task, if any; resendCode cancels the old one first, and the task clears
     * this field when it finishes.
     */
    private SendDeviceCodeTask sendTask;

    private TextView titleView;
    private TextView descView;
    private View headerView;

    public View getHeaderView() {
        return headerView;
    }
    /**
     * Runs on each change in the input view: it clears any earlier error, forwards the current
     * text to the listener and gates the next button on count.
     */
    private final DeviceVerifyInputView.OnTextInputListener inputListener = (input, length, count) -> {
        selectCode = input;
        errorView.setVisibility(View.INVISIBLE);
        if (viewEventListener != null) {
            viewEventListener.onCodeSubmitted(selectCode);
        }
        // All six digits present: enable "next", and verify at once when the last digit was just typed
        if (count == 6) {
            nextButton.setEnabled(true);
            // Auto-verify fires only when length is 5 and count is 6; with count 6 and any other
            // length, the user must press next.
            if (length == 5) {
                // The soft keyboard is hidden before verifying, so it is already gone when the
                // loading dialog appears.
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
                verifyDeviceCode(selectCode);
            }
        } else {
            nextButton.setEnabled(false);
        }
    };

    /**
     * The context must be an Activity, because init casts it; the activity is later used to finish
     * the screen and to build the dialogs and tasks.
     */
    public DeviceVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void onNoCodeClick(View view) {
        TrackUtils.trackEvent("e2ee_button_no_code", null, null, null);
        showNoCodeDialog();
    }

    public View getInputView() {
        return inputView;
    }

    private void onCancelClick(View v) {
        TrackUtils.trackEvent("e2ee_device_code_cancel", null, null, null);
        // Cancelling closes the whole hosting activity, not just this view.
        activity.finish();
    }

    private void onNextClick(View v) {
        TrackUtils.trackEvent("e2ee_device_code_next", null, null, null);
        verifyDeviceCode(selectCode);
    }

    /**
     * Tear-down for the host to call: it closes the loading dialog, asks the key-box manager in
     * the background to dismiss the auth code, and cancels any running verify or send task.
     */
    public void cleanup() {
        dismissLoadingDialog();
        dismissAuthCodeDialog();
        cancelVerifyTask();
        cancelSendTask();
    }

    public void setOnViewEventListener(ViewEventListener listener) {
        viewEventListener = listener;
    }

    /**
     * Any send still running is cancelled first, so only one SendDeviceCodeTask is tracked; the
     * new task runs on the shared AsyncTask thread pool.
     */
    public void resendCode(Context context) {
        cancelSendTask();
        sendTask = new SendDeviceCodeTask(activity);
        sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void showNoCodeDialog() {
        // A new dialog is built on every call; touching outside it does not dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setHapticFeedbackEnabled(true)
                .setEnableEnterAnim(true)
                .setCanceledOnTouchOutside(false)
                .setTitle(CloudServiceResources.no_code_dialog_title)
                .setView(CloudPreferenceKeys.no_code_dialog)
                .setPositiveButton(CloudServiceResources.no_code_dialog_confirm,
                        (dialog, which) -> {
                            // Option one asks for a new code, but only when online; offline, only
                            // a toast appears. Option two hands off to the listener's lock-screen
                            // flow and does nothing if no listener is set.
                            if (selectedFirst) {
                                if (!NetworkHelper.get(activity).isConnected()) {
                                    Toast.makeText(activity, CloudServiceResources.network_unavailable,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                TrackUtils.trackEvent("e2ee_dialog_nocode", "resend", null, null);
                                resendCode(getContext());
                                // The resent toast appears as soon as the task starts, before the
                                // send has a result; a later failure shows its own toast.
                                Toast.makeText(getContext(), CloudServiceResources.code_resent,
                                        Toast.LENGTH_SHORT).show();
                            } else if (viewEventListener != null) {
                                TrackUtils.trackEvent("e2ee_dialog_nocode", "lockscreen", null, null);
                                viewEventListener.onUseLockScreen();
                            }
                        })
                .setNegativeButton(CloudServiceResources.no_code_dialog_cancel,
                        (dialog, which) -> {
                            TrackUtils.trackEvent("e2ee_dialog_nocode", "cancel", null, null);
                        });

        noCodeDialog = builder.create();
        if (!noCodeDialog.isShowing()) {
            noCodeDialog.show();
        }
        // The option views are looked up only after show(), because the dialog installs its custom
        // content when it is first shown.
        option1Root = noCodeDialog.findViewById(CloudViewIds.first_option_layout);
        option1Title = (TextView) noCodeDialog.findViewById(CloudViewIds.first_option_title);
        option1Desc = (TextView) noCodeDialog.findViewById(CloudViewIds.first_option_desc);
        option1Check = (CheckBox) noCodeDialog.findViewById(CloudViewIds.first_option_check);
        option2Root = noCodeDialog.findViewById(CloudViewIds.second_option_layout);
        option2Title = (TextView) noCodeDialog.findViewById(CloudViewIds.second_option_title);
        option2Desc = (TextView) noCodeDialog.findViewById(CloudViewIds.second_option_desc);
        option2Check = (CheckBox) noCodeDialog.findViewById(CloudViewIds.second_option_check);

        // The first option is the default, and each opening of the dialog resets the selection to
        // it.
        setSelectColor(true);

        option1Root.setOnClickListener(e -> selectFirstOption(e));
        option2Root.setOnClickListener(e -> selectSecondOption(e));

        AccessibilityUtils.applyAccessibility(option1Root);
        AccessibilityUtils.applyAccessibility(option2Root);

        // updateOptions may change option two's texts, so the selection is applied again
        // afterwards to rebuild the content descriptions from the final texts.
        updateOptions();
        setSelectColor(true);
    }

    private void selectFirstOption(View v) {
        setSelectColor(true);
    }

    private void selectSecondOption(View v) {
        setSelectColor(false);
    }

    /**
     * Applies the selection to both option rows. The chosen row gets the selected color for its
     * title and description and a visible, checked box; the other row gets the unselected colors
     * and a hidden, unchecked box. The dialog's option views must already be looked up.
     */
    private void setSelectColor(boolean isFirstSelect) {

        selectedFirst = isFirstSelect;

        int colorSelect = getResources().getColor(ResColorRes.option_selected);
        int colorUnselect = getResources().getColor(ResColorRes.option_desc_unselected);
        int colorBoldNormal = getResources().getColor(ResColorRes.option_title_unselected);

        if (isFirstSelect) {
            applyOptionStyle(option1Title, option1Desc, option1Check, colorSelect, colorSelect, View.VISIBLE);
            applyOptionStyle(option2Title, option2Desc, option2Check, colorBoldNormal, colorUnselect, View.INVISIBLE);

            // Each content description is rebuilt from the visible description text, a comma and
            // the selected or not-selected label, so screen readers announce which option is
            // chosen.
            option1Desc.setContentDescription(option1Desc.getText().toString().concat(",").concat(getContext().getString(CloudServiceResources.option_selected)));
            option2Desc.setContentDescription(option2Desc.getText().toString().concat(",").concat(getContext().getString(CloudServiceResources.option_not_selected)));
            option1Check.setChecked(true);
            option2Check.setChecked(false);
        } else {
            applyOptionStyle(option2Title, option2Desc, option2Check, colorSelect, colorSelect, View.VISIBLE);
            applyOptionStyle(option1Title, option1Desc, option1Check, colorBoldNormal, colorUnselect, View.INVISIBLE);

            option1Desc.setContentDescription(option1Desc.getText().toString().concat(",").concat(getContext().getString(CloudServiceResources.option_not_selected)));
            option2Desc.setContentDescription(option2Desc.getText().toString().concat(",").concat(getContext().getString(CloudServiceResources.option_selected)));
            option1Check.setChecked(false);
            option2Check.setChecked(true);
        }
    }

    /**
     * Changes only the colors and the check box visibility; the caller sets the checked state
     * separately.
     */
    private void applyOptionStyle(TextView title, TextView desc, View radio, int titleColor, int descColor, int radioVisibility) {
        title.setTextColor(titleColor);
        desc.setTextColor(descColor);
        radio.setVisibility(radioVisibility);
    }

    /**
     * 发送验证码报错提示
     */
    private void showSendCodeError(Exception e, Context context) {
        // ErrorMessages picks the message id, using the send_device_code tag and a mapper bound to
        // this view; the toast uses the context passed in.
        Toast.makeText(context,
                ErrorMessages.getErrorMessage(getContext().getApplicationContext(), e, "send_device_code", new SendCodeErrorMapper(this)),
                Toast.LENGTH_SHORT).show();
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setMessage(getContext().getString(CloudServiceResources.verifying));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setEnableEnterAnim(false);
        }

        // Guards against showing the dialog a second time when verify runs again while it is still
        // up.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void cancelSendTask() {
        if (sendTask != null) {
            // cancel(true) allows the background thread to be interrupted; the field is nulled so
            // a later cancel or start does not touch the old task.
            sendTask.cancel(true);
            sendTask = null;
        }
    }

    private void cancelVerifyTask() {
        if (verifyTask != null) {
            verifyTask.cancel(true);
            verifyTask = null;
        }
    }

    private void postSendCodeError(final Context context, final Exception e) {
        // Posting through the main handler shows the toast on the main thread, whatever thread
        // calls this.
        MainHandler.get().post(() -> showSendCodeError(e, context));
    }

    /**
     * Call this before any verify, send or dialog use. The option update here has effect only once
     * the dialog views exist; before that, option2Root is null and only the header changes.
     */
    public void setKeyBoxRequest(AppKeyJsonDecoder request) {
        keyBoxRequest = request;
        updateOptions();
        updateHeaderText();
    }

    private void updateHeaderText() {
        // The header changes only for the "account" request type and only once both text views
        // exist; other types keep the device text set in init.
        if (keyBoxRequest == null || !"account".equals(keyBoxRequest.type) ||
                titleView == null || descView == null) {
            return;
        }
        titleView.setText(CloudServiceResources.account_verify_title);
        descView.setText(String.format(getContext().getString(CloudServiceResources.account_verify_desc), 1));
    }

    private void updateOptions() {
        // When the features lack flag 16 and the dialog views exist, option two is relabeled as
        // the lock-screen option if feature 1 is enabled, and is hidden otherwise. With flag 16
        // present, the option keeps its layout texts.
        if (!keyBoxRequest.features.hasFlag(16)
                && option2Root != null) {
            if (keyBoxRequest.features.isEnabled(1)) {
                option2Title.setText(CloudServiceResources.lockscreen_option_title);
                option2Desc.setText(CloudServiceResources.lockscreen_option_desc);
            } else {
                option2Root.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The manager is built once and cached. It uses the request's config for base URL, device id
     * and client parameters when a config exists, and the default constructor otherwise. If the
     * build throws, the field stays null and the next call tries again.
     */
    public AppKeyInfo getKeyBoxManager() throws KeyBoxException {
        if (keyBoxManager == null) {
            KeyBoxConfig config = keyBoxRequest.getConfig();
            if (config != null) {
                keyBoxManager = new AppKeyInfo(getContext(), config.baseUrl, config.deviceId,
                        new KeyBoxParams(config.clientId, config.clientSecret, config.timeout));
            } else {
                keyBoxManager = new AppKeyInfo(getContext());
            }
        }
        return keyBoxManager;
    }

    /**
     * 手机的上的错误码的解析
     */
    private void showVerifyError(boolean showRetryTips, Exception e) {
        // Both callers in this view pass true, so the error line becomes visible with the mapped
        // text.
        errorView.setVisibility(showRetryTips ? View.VISIBLE : View.INVISIBLE);
        int messageRes = ErrorMessages.getErrorMessage(getContext().getApplicationContext(),
                e, "verify_device_code", new ErrorMessages.ErrorCodeMapper() {
                    @Override
                    public int getMessageId(final Throwable e, final int code1) {
                        int messageId = CloudServiceResources.verify_error_default;
                        // Maps error codes to messages: the ApiException(417) raised for a code of
                        // the wrong length becomes verify_error_wrong_code, and any unlisted code
                        // keeps verify_error_default.
                        switch (code1) {
                            case 413:
                            case 417:
                                messageId = CloudServiceResources.verify_error_wrong_code;
                                break;

                            case 416:
                            case 415:
                            case 6003:
                            case 44000000:
                                messageId = CloudServiceResources.verify_error_invalid_code;
                                break;
                            case 423:
                                messageId = CloudServiceResources.verify_error_locked;
                                break;
                            case 501:
                                messageId = CloudServiceResources.verify_error_unsupported;
                                break;
                            default:
                                break;
                        }
                        return messageId;
                    }
                });
        errorView.setText(messageRes);
    }

    private void init(Context context) {
        // The cast fails if the view is inflated with a context that is not an Activity.
        activity = (Activity) context;
        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // RelativeLayout.
        View rootView = LayoutInflater.from(context).inflate(CloudPreferenceKeys.device_verify_view, this, true);
        TextView noCodeButton = (TextView) rootView.findViewById(CloudViewIds.no_code_button);
        // Make it look like a link
        noCodeButton.setPaintFlags(noCodeButton.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        noCodeButton.setOnClickListener(v -> onNoCodeClick(v));
        headerView = rootView.findViewById(CloudViewIds.header_view);
        errorView = (TextView)rootView.findViewById(CloudViewIds.error_text);
        errorView.setVisibility(View.INVISIBLE);
        titleView = (TextView) rootView.findViewById(CloudViewIds.title_text);
        descView = (TextView) rootView.findViewById(CloudViewIds.desc_text);
        // The description is formatted with 6, matching the six-digit length that the listener and
        // verifyDeviceCode check.
        descView.setText(String.format(context.getString(CloudServiceResources.device_verify_desc),
                6));
        cancelButton = (Button) rootView.findViewById(CloudViewIds.cancel_button);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        nextButton = (Button) rootView.findViewById(CloudViewIds.next_button);
        nextButton.setOnClickListener(v -> onNextClick(v));
        inputView = (DeviceVerifyInputView) rootView.findViewById(CloudViewIds.code_input);
        inputView.setOnTextInputListener(inputListener);
    }

    /**
     * 外部调用的入口
     * 点击下一步,进行验证码的验证
     *
     * @param code 验证码
     */
    public void verifyDeviceCode(String code) {

        // The network check comes first, so with no connection even a null code shows the offline
        // toast.
        if (!NetworkHelper.get(activity).isConnected()) {
            Toast.makeText(activity, CloudServiceResources.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }

        // A null code, such as when next is pressed before any input, returns silently with no
        // error shown.
        if (code == null) {
            return;
        }

        // Length is the only local check: "12345" yields ApiException(417), which showVerifyError
        // maps to the wrong-code message without any network call.
        if (code.length() != 6) {
            showVerifyError(true, new ApiException(417, null, null));
            return;
        }

        // The token and trusted-device flag are read here on the main thread and handed to the
        // task, so the background step never reads keyBoxRequest.
        String authType = keyBoxRequest.getToken();
        // Any earlier verify is cancelled first, so only one verify task is tracked at a time.
        cancelVerifyTask();
        boolean shouldRegister = keyBoxRequest.isTrustedDevice(getContext());
        verifyTask = new VerifyDeviceCodeTask(activity, keyBoxRequest.device, authType, code,
                keyBoxRequest.getConfig(), shouldRegister);

        verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void dismissAuthCodeDialog() {
        // The dismiss call runs off the main thread on the shared executor; failures are only
        // logged, never shown to the user.
        SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TrackUtils.trackEventDetailed("e2ee_sdk_device_code_dissmiss", "DeviceVerifyView", null, null, null);
                    // getKeyBoxManager may build the cached manager here, on the executor thread.
                    getKeyBoxManager().dismissAuthCode();
                    Logger.debug("DeviceVerifyView", "dismissAuthCodeDialog Success!");
                } catch (KeyBoxException | SdkException e) {
                    Logger.debug("DeviceVerifyView", "dismissAuthCodeDialog ERROR! Reason:" + e);
                }
            }
        });
    }

    /**
     * Verifies the trusted device.
     */
    private class VerifyDeviceCodeTask extends BaseTask {

        /**
         * Stored as the application context taken from the context passed in.
         */
        private final Context context;

        private final String code;
        private final String token;
        private final KeyBoxDevice device;

        private KeyBoxConfig config;
        private boolean shouldRegister;

        private KeyBoxResult result;

        /**
         * Captures everything the background step needs when the task is created; config may be
         * null.
         */
        private VerifyDeviceCodeTask(Context context, KeyBoxDevice deviceInfo, String authType, String code, KeyBoxConfig config, boolean shouldRegisterDevice) {
            this.context = context.getApplicationContext();
            this.device = deviceInfo;
            this.token = authType;
            this.code = code;
            this.config = config;
            this.shouldRegister = shouldRegisterDevice;
        }

        /**
         * Builds its own AppKeyInfo from the captured config rather than using the cached one,
         * then verifies. Failures come back as the return value instead of being thrown: null
         * means success, and then result is filled.
         */
        protected Exception runVerify(Void... cols) {
            final AppKeyInfo manager;
            try {
                if (config != null) {
                    manager = new AppKeyInfo(context, config.baseUrl, config.deviceId,
                            new KeyBoxParams(config.clientId, config.clientSecret, config.timeout));
                } else {
                    manager = new AppKeyInfo(context);
                }
            } catch (KeyBoxException e) {
                return e;
            }

            try {
                result = manager.verifyDeviceCode(context, device, code, token, shouldRegister);
                return null;
            } catch (SdkException e) {
                return e;
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runVerify((Void[])objects);
        }

        /**
         * Runs after the background step. On success it dismisses the auth code and, only when a
         * listener is set, saves the box and key info to the request's store before signalling
         * success. On failure it shows the mapped error. Either way, verifyTask is cleared.
         */
        protected void handleResult(Exception e) {
            super.onPostExecute(e);
            dismissLoadingDialog();
            if (e == null) {
                TrackUtils.trackEventDetailed("e2ee_sdk_verify_code", "DeviceVerifyView", "success", null, null);
                dismissAuthCodeDialog();
                if (viewEventListener != null) {
                    // The store is written before onVerifySuccess, so the listener can already
                    // read the new box and key info.
                    KeyBoxStore store = keyBoxRequest.getStore();
                    store.setBoxInfo(result.boxInfo);
                    store.setKeyInfo(result.keyInfo);
                    viewEventListener.onVerifySuccess();
                }
                Logger.info("DeviceVerifyView", "verifyTrustedDevice success");
            } else {
                TrackUtils.trackEventDetailed("e2ee_sdk_verify_code", "DeviceVerifyView", "failure", null, null);
                showVerifyError(true, e);
                Logger.debug("DeviceVerifyView", "verifyTrustedDevice ERROR! Reason：" + e);
            }
            verifyTask = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears before the background step starts, and handleResult
            // dismisses it.
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(Object o) {
            // doInBackground returns either an Exception or null, so this cast holds.
            handleResult((Exception)o);
        }
    }

    /**
     * Asks the server to send a verification code to the trusted device.
     */
    public class SendDeviceCodeTask extends BaseTask {

        private final Context context;

        public SendDeviceCodeTask(Context context) {
            this.context = context.getApplicationContext();
        }
        
        /**
         * Uses the cached manager and the request type to ask for a new code. It returns null on
         * success or the caught exception, and logs both outcomes.
         */
        protected Exception runSend(Void... cols) {
            try {
                TrackUtils.trackEventDetailed("e2ee_sdk_send_code", "DeviceVerifyView", null, null, null);
                getKeyBoxManager().sendDeviceCode(keyBoxRequest.type);
                Logger.info("DeviceVerifyView","sendCodeToTrustedDevice Success!");
                return null;
            } catch (KeyBoxException | SdkException e) {
                Logger.error( "DeviceVerifyView", "sendCodeToTrustedDevice ERROR! Reason：" + e);
                return e;
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runSend((Void[])objects);
        }
        
        /**
         * Only failures are reported, as a toast through postSendCodeError; on success nothing
         * more is shown, since the dialog already showed the resent toast.
         */
        protected void handleResult(Exception e) {
            super.onPostExecute(e);
            if (e != null) {
                postSendCodeError(context, e);
            }
            sendTask = null;
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((Exception)o);
        }
    }

}
