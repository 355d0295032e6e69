/*
 * Runs a screen where the user enters a six-character SMS code to verify a device. At creation it
 * fills in the views and starts an SMS request on a new thread. It shows the account's stored
 * phone number in masked form. A text watcher keeps the codeLength field in step with the input
 * and turns the verify button on or off. Tapping verify checks the length and, on a bad length,
 * posts an error message through a handler. The underlined resend link opens an SmsDialog that
 * reports back to an SmsVerifyListener.
 */
package com.miui.cloudservice.keybox.ui.sms;

import com.miui.cloudservice.util.MainHandler;

import base.BaseActivity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.CollapseTitleActionBarStrategy;

import miui.accounts.ExtraAccountManager;

public class DeviceSMSVerifyActivity extends BaseActivity {
    private EditText codeInput;
    private Button cancelButton;
    private Button verifyButton;
    private Intent launchIntent;
    private TextView errorView;
    private int codeLength;
    private TextView resendView;
    private TextView phoneView;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setupActionBar(getAppCompatActionBar());
        setContentView(R.layout.device_sms_verify_layout);
        initViews(this);
        // A code is requested as soon as the screen is created, on a new thread for each call so
        // the UI thread does not wait on it.
        requestSmsCode(this);
    }

    private void setupActionBar(miuix.appcompat.app.ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setActionBarStrategy(new CollapseTitleActionBarStrategy());
        }
    }

    private void initViews(Context context) {
        launchIntent = getIntent();
        resendView = findViewById(R.id.smsResend);
        resendView.setPaintFlags(resendView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // One dialog instance is created here and reused by every click on the resend link.
        SmsDialog smsDialog = new SmsDialog();
        resendView.setOnClickListener((view) -> showSmsDialog(smsDialog, context, view));
        phoneView = findViewById(R.id.phoneNumber);
        final Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // The number comes from the "acc_user_phone" user data of the Xiaomi account; if no value
        // is stored, the phone view keeps whatever text the layout gave it.
        String userData = accountManager.getUserData(xiaomiAccount, "acc_user_phone");
        // The masked number is shown when the account has a stored phone of at least 7 characters.
        if (userData != null && userData.length() >= 7) {
            phoneView.setText(maskPhoneNumber(userData));
        }

        codeInput = findViewById(R.id.codeInput);
        // Input is capped at six characters, so the watcher never sees a length above 6, and 6
        // means a complete code.
        InputFilter[] inputFilterArray = new InputFilter[] {new InputFilter.LengthFilter(6)};
        codeInput.setFilters(inputFilterArray);
        codeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int len = charSequence.length();
                setCodeLength(DeviceSMSVerifyActivity.this, len);
                // Verify is enabled for any non-empty input; codes shorter than six characters are
                // rejected later, in onVerifyClick.
                getVerifyButton(DeviceSMSVerifyActivity.this).setEnabled(len == 0 ? false : true);
                // Any edit hides a previous error message; View.INVISIBLE keeps the
                // layout space.
                getErrorView(DeviceSMSVerifyActivity.this).setVisibility(View.INVISIBLE);
                if (len == 6) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCodeInput(DeviceSMSVerifyActivity.this).getWindowToken(), 0);
                }
            }
        });
        errorView = findViewById(R.id.errorMessage);
        errorView.setVisibility(View.INVISIBLE);
        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener((view) -> onCancelClick(view));
        verifyButton = findViewById(R.id.verifyButton);
        verifyButton.setOnClickListener((view) -> onVerifyClick(view));
    }

    private void showSmsDialog(SmsDialog smsDialog, Context context, View view) {
        smsDialog.show(context, true, new SmsVerifyListener(this, context));
    }

    private void onCancelClick(View view) {
        finish();
    }

    /**
     * The check reads codeLength, which the text watcher keeps up to date; for example, four typed
     * characters post error code 417 and no verification thread starts.
     */
    private void onVerifyClick(View view) {
        int i;
        if (this.codeLength != 6) {
            i = 417;
            postErrorView(true, i);
            return;
        }
        new Thread(DeviceSMSVerifyActivity::doVerify).start();
    }

    private static void doVerify() {
        // no op
    }

    /**
     * Codes 417 and 421 get their own messages and every other code falls back to the default
     * text; visibility is set separately from the text, so hiding the view still updates its
     * message.
     */
    private void updateErrorView(boolean visible, final int code) {
        this.errorView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (417 == code) {
            this.errorView.setText(R.string.smsCodeError417);
        } else if (421 == code) {
            this.errorView.setText(R.string.smsCodeError421);
        } else {
            this.errorView.setText(R.string.smsCodeErrorDefault);
        }
    }

    /**
     * Keeps the first three characters, puts "xxxx" in place of characters 3 to 6 and keeps the
     * rest; for example, "12345678901" becomes "123xxxx8901". Input shorter than 7 characters
     * would make substring(7) throw, which is why the caller checks the length first.
     */
    private String maskPhoneNumber(String phone) {
        if (phone == null || phone.isEmpty()) {
            throw new IllegalArgumentException("Phone number Error！");
        }
        return phone.substring(0, 3) + "xxxx" + phone.substring(7);
    }

    private void requestSmsCode(Context context) {
        new Thread(DeviceSMSVerifyActivity::sendSmsRequest).start();
    }

    /**
     * The view update is not done inline: it is wrapped in a task posted to the handler from
     * MainHandler.getMainHandler(), so it runs on that handler's thread and not on the caller's.
     */
    private void postErrorView(final boolean visible, final int code) {
        MainHandler.getMainHandler().post(() -> updateErrorView(visible, code));
    }

    private static void sendSmsRequest() {
        // no op
    }

    /**
     * These static accessors let the anonymous text watcher, and other classes in the package,
     * reach private fields and methods of an instance.
     */
    static EditText getCodeInput(DeviceSMSVerifyActivity deviceSMSVerifyActivity) {
        return deviceSMSVerifyActivity.codeInput;
    }

    static void setCodeLength(DeviceSMSVerifyActivity deviceSMSVerifyActivity, int i) {
        deviceSMSVerifyActivity.codeLength = i;
    }

    static Button getVerifyButton(DeviceSMSVerifyActivity deviceSMSVerifyActivity) {
        return deviceSMSVerifyActivity.verifyButton;
    }

    static TextView getErrorView(DeviceSMSVerifyActivity deviceSMSVerifyActivity) {
        return deviceSMSVerifyActivity.errorView;
    }

    static void triggerSmsRequest(DeviceSMSVerifyActivity deviceSMSVerifyActivity, Context context) {
        deviceSMSVerifyActivity.requestSmsCode(context);
    }
}
