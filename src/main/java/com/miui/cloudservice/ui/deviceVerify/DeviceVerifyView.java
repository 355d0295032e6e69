/*
 * Builds the six-digit device-code verification screen and runs its network work. Typing in the
 * DeviceVerifyInputView reaches inputListener, which enables Next at six characters and submits on
 * its own when the sixth is typed. submitCode checks the network and the length, then verifyCode
 * calls VerifyClient on a new thread. Results and errors return to the UI thread through
 * UiThreadHelper's handler, where onVerifyResult sets the activity result or forwards the intent,
 * then finishes the activity. The no-code link opens a two-option dialog that either resends the
 * code or asks the ViewEventListener to switch methods. setIntent supplies the action, recovery
 * key info and recovery key these steps read.
 */
package com.miui.cloudservice.ui.deviceVerify;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c9.LogUtils;

import com.miui.cloudservice.R;
import com.miui.cloudservice.keychain.ui.activity.E2EEResultActivity;

import e5.EventTracker;

import f2.RecoveryKeyInfo;

import g2.AccountHelper;
import g2.ApiException;

import j4.ErrorUtils;
import j4.IntentUtils;

import l5.ResultUtils;
import l5.ViewEventListener;

import m2.VerifyClient;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.ProgressDialog;
import miuix.appcompat.app.AlertDialog;

import q5.PreferenceViewStyler;
import q5.UiThreadHelper;

import z2.ServiceException;

import z8.NetworkHelper;

public class DeviceVerifyView extends RelativeLayout {
    /**
     * True when the dialog's first option (resend) is chosen; read by the dialog's positive
     * button.
     */
    private boolean firstSelected;

    private Activity activity;

    private TextView errorText;

    private ProgressDialog progressDialog;

    private Button negativeButton;

    private Button positiveButton;

    private DeviceVerifyInputView inputView;

    /**
     * Latest text from the input view; null until the first change.
     */
    private String inputCode;

    /**
     * Created on first use by sendCodeToDevice, verifyCode or dismissAuthCode, then reused.
     */
    private VerifyClient verifyClient;

    private View firstOptionLayout;

    private View secondOptionLayout;

    private TextView firstSubtitle;

    private TextView secondSubtitle;

    private TextView firstText;

    private TextView secondText;

    private CheckBox firstCheckBox;

    private CheckBox secondCheckBox;

    private AlertDialog authDialog;

    /**
     * Intent given to setIntent; after a successful verify it is forwarded to E2EEResultActivity
     * for any action other than login and offline-device.
     */
    private Intent intent;

    /**
     * Action of that intent; it picks the send target and how a successful result is delivered.
     */
    private String action;

    private RecoveryKeyInfo authInfo;

    private String recoveryKey;

    private ViewEventListener viewEventListener;

    public DeviceVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void onCancelClick(View view) {
        EventTracker.logEvent("e2ee_device_code_cancel", null, null, null);
        // Ends the hosting activity without setting a result here.
        activity.finish();
    }

    private void onNextClick(View view) {
        EventTracker.logEvent("e2ee_device_code_next", null, null, null);
        submitCode(inputCode);
    }

    /**
     * Runs on a thread from resendCode. Success is only logged; any exception is logged and shown
     * as a toast on the UI thread.
     */
    private void sendCodeToDevice(Context context) {
        try {
            if (verifyClient == null) {
                verifyClient = new VerifyClient(context, getAccountName());
            }
            EventTracker.logEventWithResult("e2ee_sdk_send_code", "DeviceVerifyView", null, null, null);
            // OFFLINE_DEVICE_OPEN targets "finddevice"; every other action, including null,
            // targets "brivator".
            verifyClient.sendCode("com.brivator.e2ee.action.OFFLINE_DEVICE_OPEN".equals(action) ? "finddevice" : "brivator");
            LogUtils.d("DeviceVerifyView", "sendCodeToTrustedDevice Success!");
        } catch (Exception e) {
            postSendCodeError(context, e);
            LogUtils.d("DeviceVerifyView", "sendCodeToTrustedDevice ERROR! Reason\uff1a" + e);
        }
    }

    /**
     * A message that ErrorUtils finds for send_device_code wins. Otherwise ServiceException codes
     * 418, 414 and 421 get their own warnings, and anything else shows the unknown-error text. For
     * example, code 414 with no ErrorUtils match shows verify_code_warning_toast_limit.
     */
    private void showSendCodeError(Exception exc, Context context) {
        int errorTextResId = ErrorUtils.getErrorMessageResId(getContext().getApplicationContext(),
                exc, "send_device_code");
        if (errorTextResId >= 0) {
            Toast.makeText(getContext().getApplicationContext(), errorTextResId, Toast.LENGTH_SHORT).show();
        } else if (exc instanceof ServiceException) {
            int errorCode = ((ServiceException) exc).getErrorCode();
            if (418 == errorCode) {
                Toast.makeText(context, R.string.verify_code_warning_toast, Toast.LENGTH_SHORT).show();
            } else if (414 == errorCode) {
                Toast.makeText(context, R.string.verify_code_warning_toast_limit, Toast.LENGTH_SHORT).show();
            } else if (421 == errorCode) {
                Toast.makeText(context, R.string.verify_code_warning_toast_error_limit, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.verify_unknown_error_view, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.verify_unknown_error_view, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the UI thread via postVerifyError. A toast from ErrorUtils does not stop the inline
     * error text from being set below.
     */
    private void showVerifyError(boolean showError, Exception e) {
        if (showError) {
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.INVISIBLE);
        }
        int errorTextResId = ErrorUtils.getErrorMessageResId(getContext().getApplicationContext(),
                e, "verify_device_code");
        if (errorTextResId >= 0) {
            Toast.makeText(getContext().getApplicationContext(), errorTextResId, Toast.LENGTH_SHORT).show();
        }
        // An ApiException.ErrorInfo cause with code 32001 takes priority over any ServiceException
        // code.
        if (e.getCause() != null && (e.getCause() instanceof ApiException.ErrorInfo)
                && ((ApiException.ErrorInfo) e.getCause()).code == 32001) {
            errorText.setText(R.string.e2ee_error_real_device);
            return;
        }
        // Exceptions that are not ServiceException map to -1 and fall through to the unknown-error
        // text.
        int errorCode = e instanceof ServiceException ? ((ServiceException) e).getErrorCode() : -1;
        // 413 and 417 show the wrong-code text, 423 invalid, 501 request error, and 6003,
        // 44000000, 415 and 416 the attempt limit. Every other code shows unknown error. A
        // five-digit entry raises 417 in submitCode and so shows verify_code_error_view.
        if (errorCode == 413 || errorCode == 417) {
            errorText.setText(R.string.verify_code_error_view);
        } else if (errorCode == 423) {
            errorText.setText(R.string.verify_code_warning_toast_invalid);
        } else if (errorCode == 501) {
            errorText.setText(R.string.error_request_error);
        } else if (errorCode == 6003 || errorCode == 44000000) {
            errorText.setText(R.string.verify_code_warning_toast_error_limit);
        } else {
            switch (errorCode) {
                case 415:
                case 416:
                    errorText.setText(R.string.verify_code_warning_toast_error_limit);
                    return;
                default:
                    errorText.setText(R.string.verify_unknown_error_view);
                    return;
            }
        }
    }

    /**
     * visible takes View visibility constants: callers pass 0 (VISIBLE) for the chosen option and
     * 4 (INVISIBLE) for the other.
     */
    private void setOptionStyle(TextView title, TextView subtitle, View checkBox, int titleColor, int subtitleColor, int visible) {
        title.setTextColor(titleColor);
        subtitle.setTextColor(subtitleColor);
        checkBox.setVisibility(visible);
    }

    /**
     * Each call builds a new dialog and rebinds the option views, which resets the choice to the
     * first option.
     */
    private void showAuthDialog() {
        authDialog = new AlertDialog.Builder(this.activity)
                        .setHapticFeedbackEnabled(true)
                        .setEnableEnterAnim(true)
                        .setCanceledOnTouchOutside(false)
                        .setTitle(R.string.verify_code_warning_text_view)
                        .setView(R.layout.device_verify_dialog_view)
                        .setPositiveButton(
                                R.string.verify_dialog_positive_btn,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // The first option resends only when a network is
                                        // available. Its confirmation toast appears as soon as the
                                        // send thread starts, before any result.
                                        if (firstSelected) {
                                            if (!NetworkHelper.getInstance(activity).isConnected()) {
                                                Toast.makeText(activity, R.string.error_network,
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                EventTracker.logEvent("e2ee_dialog_nocode", "resend", null, null);
                                                resendCode(getContext());
                                                Toast.makeText(getContext(),
                                                        R.string.verify_toast_text, Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (viewEventListener != null) {
                                            // The second option delegates to the listener; with no
                                            // listener set, this handler does nothing.
                                            EventTracker.logEvent("e2ee_dialog_nocode", "lockscreen", null, null);
                                            viewEventListener.onSwitchToVerifyCode();
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.verify_dialog_negative_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                EventTracker.logEvent("e2ee_dialog_nocode", "cancel", null, null);
                            }
                        })
                        .create();
        // If show throws because the activity is finishing, the exception is only logged, and the
        // option views are still looked up below.
        try {
            authDialog.show();
        } catch (Exception ex) {
            LogUtils.w("DeviceVerifyView", "activity finished,do not show dialog and ignore exception : " + ex);
        }
        // The custom layout's views are looked up after show, once the dialog has inflated its
        // content.
        firstOptionLayout = authDialog.findViewById(R.id.alertLayout1);
        firstSubtitle = authDialog.findViewById(R.id.alertSubtitle1);
        firstText = authDialog.findViewById(R.id.alertText1);
        firstCheckBox = authDialog.findViewById(R.id.verify_select_view1);
        secondOptionLayout = authDialog.findViewById(R.id.alertLayout2);
        secondSubtitle = authDialog.findViewById(R.id.alertSubtitle2);
        secondText = authDialog.findViewById(R.id.alertText2);
        secondCheckBox = authDialog.findViewById(R.id.verify_select_view2);
        setSelectColor(true);
        firstOptionLayout.setOnClickListener(v -> onFirstOptionClick(v));
        secondOptionLayout.setOnClickListener(v -> onSecondOptionClick(v));
        PreferenceViewStyler.applyStyle(firstOptionLayout);
        PreferenceViewStyler.applyStyle(secondOptionLayout);
    }

    private void showProgressDialog() {
        // Built once and reused by later submissions.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(R.string.verify_loading_progressDialog));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setEnableEnterAnim(false);
        }
        try {
            progressDialog.show();
        } catch (Exception e) {
            LogUtils.d("DeviceVerifyView", "showProcessDialog ERROR! Reason:" + e);
        }
    }

    /**
     * Prefers AccountHelper's current account and falls back to the name from ExtraAccountManager
     * when that returns null.
     */
    private String getAccountName() {
        String currentAccountName = AccountHelper.getCurrentAccountName(getContext());
        return currentAccountName == null ? ExtraAccountManager.getXiaomiAccount(getContext()).name : currentAccountName;
    }

    /**
     * Stores the choice and restyles both options. The chosen one gets the select color on both
     * texts and a visible, checked box; the other gets the not-select colors and an invisible,
     * unchecked box. Each text's content description gets a checked or not-checked suffix after a
     * comma for accessibility.
     */
    private void setSelectColor(boolean selectFirst) {
        firstSelected = selectFirst;
        int selectColor = getResources().getColor(R.color.verify_dialog_item_select);
        int textNotSelectColor = getResources().getColor(R.color.verify_dialog_alert_text_not_select);
        int itemNotSelectColor = getResources().getColor(R.color.verify_dialog_item_not_select);
        if (selectFirst) {
            setOptionStyle(firstSubtitle, firstText, firstCheckBox, selectColor, selectColor, 0);
            setOptionStyle(secondSubtitle, secondText, secondCheckBox, itemNotSelectColor, textNotSelectColor, 4);
            firstText.setContentDescription(firstText.getText().toString().concat(",").concat(getContext().getString(R.string.checked)));
            secondText.setContentDescription(secondText.getText().toString().concat(",").concat(getContext().getString(R.string.not_checked)));
            firstCheckBox.setChecked(true);
            secondCheckBox.setChecked(false);
        } else {
            setOptionStyle(secondSubtitle, secondText, secondCheckBox, selectColor, selectColor, 0);
            setOptionStyle(firstSubtitle, firstText, firstCheckBox, itemNotSelectColor, textNotSelectColor, 4);
            firstText.setContentDescription(firstText.getText().toString().concat(",").concat(getContext().getString(R.string.not_checked)));
            secondText.setContentDescription(secondText.getText().toString().concat(",").concat(getContext().getString(R.string.checked)));
            firstCheckBox.setChecked(false);
            secondCheckBox.setChecked(true);
        }
    }

    /**
     * Hides the dialog but keeps the instance for showProgressDialog to reuse.
     */
    private void dismissProgressDialog() {
        ProgressDialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initView(Context context) {
        // The view must be inflated with an Activity context; the cast fails otherwise, and the
        // activity is later finished and given results directly.
        activity = (Activity) context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_device_verify, this, true);
        TextView textView = rootView.findViewById(R.id.code_text_view);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(v -> onNoCodeClick(v));
        errorText = rootView.findViewById(R.id.code_error_text_view);
        // The error text starts hidden but keeps its space. The instruction text after it is
        // formatted with the length 6, matching the checks in inputListener and submitCode.
        errorText.setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.device_verify_text)).setText(String.format(context.getString(R.string.verify_code_warning_text), 6));
        negativeButton = rootView.findViewById(R.id.btn_negative);
        negativeButton.setOnClickListener(v -> onCancelClick(v));
        positiveButton = rootView.findViewById(R.id.btn_positive);
        positiveButton.setOnClickListener(v -> onNextClick(v));
        inputView = rootView.findViewById(R.id.code_input_view);
        // Field initializers run before the constructor body, so inputListener is already set when
        // initView registers it.
        inputView.setOnTextInputListener(inputListener);
    }

    /**
     * Runs on the UI thread, posted by verifyCode. A false result is only logged, leaving the
     * screen open for another attempt.
     */
    private void onVerifyResult(boolean success) {
        if (success) {
            // Login and offline-device flows return RESULT_OK. Any other action forwards the
            // original intent to E2EEResultActivity.
            if ("com.brivator.e2ee.action.ACCOUNT_LOGIN".equals(action)) {
                activity.setResult(Activity.RESULT_OK);
            } else if ("com.brivator.e2ee.action.OFFLINE_DEVICE_OPEN".equals(action)) {
                activity.setResult(Activity.RESULT_OK);
            } else {
                // Uses the intent stored by setIntent, so setIntent must have run before a
                // successful verify for any other action.
                intent.setClass(getContext(), E2EEResultActivity.class);
                activity.startActivity(intent);
            }
            activity.finish();
            ResultUtils.finishWithResult(activity, true);
        } else {
            LogUtils.d("DeviceVerifyView", "verifyTrustedDevice FALSE! ");
        }
    }

    /**
     * Runs on the thread from submitCode. Whatever the verify result, it notifies the listener
     * directly on this thread, hides the progress dialog, starts the auth-code dismissal on
     * another thread and posts onVerifyResult to the UI thread. On an exception it instead logs a
     * failure event, posts the inline error and hides the progress dialog.
     */
    private void verifyCode(String code) {
        try {
            if (verifyClient == null) {
                verifyClient = new VerifyClient(getContext(), getAccountName());
            }
            // authInfo and recoveryKey come from setIntent; both are null if it was never called.
            boolean verify = verifyClient.verify(authInfo, code, recoveryKey);
            EventTracker.logEventWithResult("e2ee_sdk_verify_code", "DeviceVerifyView", "success", null, null);
            LogUtils.d("DeviceVerifyView", "verifyTrustedDevice ! result:" + verify);
            if (viewEventListener != null) {
                viewEventListener.onVerifyResult(verify);
            }
            dismissProgressDialog();
            dismissAuthCodeAsync();
            LogUtils.d("DeviceVerifyView", "verifyTrustedDevice ! result:" + verify + ",Action:" + action);
            UiThreadHelper.getHandler().post(() -> onVerifyResult(verify));
        } catch (Exception e) {
            EventTracker.logEventWithResult("e2ee_sdk_verify_code", "DeviceVerifyView", "failure", null, null);
            postVerifyError(true, e);
            dismissProgressDialog();
            LogUtils.d("DeviceVerifyView", "verifyTrustedDevice ERROR! Reason\uff1a" + e);
        }
    }

    /**
     * Runs on the thread from dismissAuthCodeAsync. Only ServiceException is caught, so other
     * exceptions escape that thread.
     */
    private void dismissAuthCode() {
        try {
            if (verifyClient == null) {
                verifyClient = new VerifyClient(getContext(), getAccountName());
            }
            EventTracker.logEventWithResult("e2ee_sdk_device_code_dissmiss", "DeviceVerifyView", null, null, null);
            verifyClient.dismissAuthCode();
            LogUtils.d("DeviceVerifyView", "dismissAuthCodeDialog Success!");
        } catch (ServiceException e) {
            LogUtils.d("DeviceVerifyView", "dismissAuthCodeDialog ERROR! Reason:" + e);
        }
    }

    private void onNoCodeClick(View view) {
        EventTracker.logEvent("e2ee_button_no_code", null, null, null);
        showAuthDialog();
    }

    /**
     * Each call starts a new thread, so repeated calls send repeated requests.
     */
    public void resendCode(final Context context) {
        new Thread(() -> sendCodeToDevice(context)).start();
    }

    /**
     * Typing the sixth digit reports lastLength 5 and currentLength 6, which enables Next and
     * submits. Pasting six digits into an empty field reports lastLength 0, so Next is enabled
     * without an automatic submit. Deleting any digit disables Next.
     */
    private final DeviceVerifyInputView.TextInputListener inputListener = new DeviceVerifyInputView.TextInputListener() {
        @Override
        public void onTextInput(String code, int lastLength, int currentLength) {
            inputCode = code;
            errorText.setVisibility(View.INVISIBLE);
            if (viewEventListener != null) {
                viewEventListener.onInputChanged(inputCode);
            }
            if (currentLength == 6) {
                positiveButton.setEnabled(true);
                // Submit automatically once the last digit is typed.
                if (lastLength == 5) {
                    ((InputMethodManager) getContext().getSystemService("input_method"))
                            .hideSoftInputFromWindow(getWindowToken(), 0);
                    submitCode(inputCode);
                }
            } else {
                positiveButton.setEnabled(false);
            }
        }
    };

    /**
     * Checks run in order: with no network it shows a toast, then a null code is ignored, and a
     * length other than 6 posts error 417. Only a six-character code shows progress and is
     * verified on a new thread.
     */
    public void submitCode(String code) {
        if (!NetworkHelper.getInstance(activity).isConnected()) {
            Toast.makeText(activity, R.string.error_network, Toast.LENGTH_SHORT).show();
        } else if (code == null) {
        } else {
            if (code.length() != 6) {
                postVerifyError(true, new ServiceException(417, null));
            } else {
                showProgressDialog();
                new Thread(() -> verifyCode(code)).start();
            }
        }
    }

    /**
     * Must be called before verifying: it stores the intent, its action, the recovery key info
     * parsed by IntentUtils and the recovery key extra.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
        action = intent.getAction();
        authInfo = IntentUtils.parseRecoveryKeyInfo(this.intent);
        recoveryKey = this.intent.getStringExtra("com.brivator.Extra.MI_CLOUD_RECOVERY_KEY");
    }

    public void dismissAuthCodeAsync() {
        new Thread(() -> dismissAuthCode()).start();
    }

    private void onFirstOptionClick(View view) {
        setSelectColor(true);
    }

    private void onSecondOptionClick(View view) {
        setSelectColor(false);
    }

    /**
     * Posts to the UI thread because sendCodeToDevice runs on a worker thread and the error is
     * shown as a toast.
     */
    private void postSendCodeError(Context context, Exception exc) {
        UiThreadHelper.getHandler().post(() -> showSendCodeError(exc, context));
    }

    /**
     * Does the same for verify errors, which update errorText and may show a toast.
     */
    private void postVerifyError(boolean showError, Exception e) {
        UiThreadHelper.getHandler().post(() -> showVerifyError(showError, e));
    }

    public void setOnViewEventListener(ViewEventListener viewEventListener) {
        this.viewEventListener = viewEventListener;
    }
}
