/*
 * Screen for checking a code sent to the account's phone. On creation it starts sending a code on
 * a background thread, shows the masked phone number and accepts up to six characters of input.
 * Confirm checks the length, then verifies on a worker thread using lock-screen PIN data from the
 * launching intent; on success that same intent is redirected to E2EEResultActivity and this
 * screen finishes. Errors arrive as integer codes and are posted through MainHandler, as inline
 * text for verification and as toasts for sending. The resend link opens a dialog that either
 * resends or forwards the intent to SecurityKeyActivity.
 */
package com.miui.cloudservice.ui.deviceVerify;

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
import android.widget.Toast;

import base.BaseActivity;

import logging.Logger;

import com.miui.cloudservice.R;
import com.miui.cloudservice.keychain.ui.activity.E2EEResultActivity;
import com.miui.cloudservice.keychain.ui.activity.SecurityKeyActivity;
import com.miui.cloudservice.ui.CollapseTitleActionBarStrategy;

import exception.VerifyException;

import lockscreen.PinTypes;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.ActionBar;

import model.RecoveryKeyInfo;

import sms.SMSInfoManager;

import threading.MainHandler;

public class DeviceSMSVerifyActivity extends BaseActivity {
    private final static String TAG = "DeviceSMSVerifyActivity";

    /**
     * Mirrors the input length from the text watcher; onConfirmClicked rejects anything other than
     * 6.
     */
    private int codeLength;
    private TextView resendCodeView;
    private TextView phoneNumberView;
    private TextView errorTextView;
    private EditText codeEditText;
    private Button negativeButton;
    private Button positiveButton;
    /**
     * Launching intent, reused by swapping its target class so its extras reach the next activity.
     */
    private Intent originalIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(getAppCompatActionBar());
        setContentView(R.layout.activity_device_sms_verify);
        initViews(this);
        // A code is requested as soon as the screen opens, without user action.
        sendCodeAsync(this);
    }

    private void initActionBar(ActionBar ab) {
        if (ab != null) {
            ab.setTitle("");
            ab.setActionBarStrategy(new CollapseTitleActionBarStrategy());
        }
    }

    private void initViews(Context context) {
        // The watcher below reads positiveButton and errorTextView, which are assigned later in
        // this method, so it depends on no text change firing before initViews returns.
        originalIntent = getIntent();
        resendCodeView = findViewById(R.id.code_text_view);
        // OR-ing the underline flag keeps the paint flags already set.
        resendCodeView.setPaintFlags(resendCodeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ConfirmDialogHelper dialogHelper = new ConfirmDialogHelper();
        resendCodeView.setOnClickListener(
                v -> onResendClicked(dialogHelper, context, v));

        phoneNumberView = findViewById(R.id.number_text_view);
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // May be null when the account has no stored phone.
        String phoneNumber = accountManager.getUserData(account, "acc_user_phone");
        // The masked number is shown when the account has a stored phone of at least 7 characters.
        if (phoneNumber != null && phoneNumber.length() >= 7) {
            phoneNumberView.setText(maskPhoneNumber(phoneNumber));
        }

        codeEditText = findViewById(R.id.secureKey_edit_text);
        // Caps input at six characters, so codeLength never exceeds 6.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        codeEditText.setFilters(filters);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit enables confirm for non-empty input and hides any stale error;
                // reaching six characters also hides the keyboard.
                codeLength = s.length();
                positiveButton.setEnabled(codeLength != 0);

                errorTextView.setVisibility(View.INVISIBLE);
                if (codeLength == 6) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        errorTextView = findViewById(R.id.code_error_text_view);
        errorTextView.setVisibility(View.INVISIBLE);

        negativeButton = findViewById(R.id.btn_negative);
        negativeButton.setOnClickListener(this::onCancelClicked);
        positiveButton = findViewById(R.id.btn_positive);
        positiveButton.setOnClickListener(v -> onConfirmClicked(context, v));
    }

    private void onResendClicked(ConfirmDialogHelper dh, Context context, View v) {
        // The security-key choice forwards the original intent and finishes; resend starts another
        // send thread; cancel leaves the screen as it is.
        dh.show(context, true, new ConfirmDialogHelper.ConfirmCallback() {
            @Override
            public void onSecurityKeySelected() {
                originalIntent.setClass(context, SecurityKeyActivity.class);
                startActivity(originalIntent);
                finish();
            }

            @Override
            public void onResendSelected() {
                sendCodeAsync(context);
            }

            @Override
            public void onCancelSelected() {
            }
        });
    }

    private void onConfirmClicked(Context context, View v) {
        // Short input shows the same 417 error text as a failed check, without calling the
        // verifier.
        if (codeLength != 6) {
            showErrorTextAsync(true, 417);
            return;
        }
        // Verification runs off the UI thread; its results come back through showErrorTextAsync.
        new Thread(() -> verifyCode(context)).start();
    }

    private void onCancelClicked(View v) {
        finish();
    }

    private void sendCodeAsync(Context context) {
        new Thread(() -> sendCodeToDevice(context)).start();
    }

    /**
     * Only VerifyException is caught; its code is mapped to a toast on the main handler.
     */
    private void sendCodeToDevice(Context context) {
        try {
            Account account = ExtraAccountManager.getXiaomiAccount(context);
            SMSInfoManager sms = new SMSInfoManager(context, account);
            sms.sendCode();
        } catch (VerifyException e) {
            showErrorToastAsync(context, e.getErrorCode());
            Logger.error(TAG, "sendCodeToTrustedDevice ERROR! Reason：" + e);
        }
    }

    private void verifyCode(Context context) {
        try {
            // Built from three intent extras; missing int extras default to 0 and a missing string
            // gives null.
            RecoveryKeyInfo recoveryKeyInfo =
                    new RecoveryKeyInfo(
                            originalIntent.getStringExtra("local_lockscreen_hash_pin"),
                            PinTypes.fromValue(originalIntent.getIntExtra("local_lockscreen_hash_pin_type", 0)),
                            originalIntent.getIntExtra("local_lockscreen_hash_pin_length", 0));
            SMSInfoManager sms = new SMSInfoManager(
                    context, ExtraAccountManager.getXiaomiAccount(context));
            boolean checkCodeResult = sms.verifyCode(recoveryKeyInfo, codeEditText.getText().toString());
            if (checkCodeResult) {
                originalIntent.setClass(context, E2EEResultActivity.class);
                startActivity(originalIntent);
                finish();
            } else {
                // A false result without an exception shows the wrong-code error text.
                showErrorTextAsync(true, 417);
                Logger.error(TAG, "verifyTrustedDevice FALSE!");
            }
        } catch (VerifyException e) {
            // The exception's own code picks the error text shown.
            showErrorTextAsync(true, e.getErrorCode());
            Logger.error(TAG, "verifyTrustedDevice ERROR! Reason：" + e);
        }
    }

    private void showErrorTextAsync(boolean isError, int errorCode) {
        // verifyCode runs on a worker thread, so view updates are posted through MainHandler.
        MainHandler.get().post(() -> showErrorText(isError, errorCode));
    }

    private void showErrorText(boolean isError, int errorCode) {
        // Every caller in this class passes true, so the text is always shown. 417 selects the
        // wrong-code text, 421 the error-limit text, and any other code the unknown-error text.
        errorTextView.setVisibility(isError ? View.VISIBLE : View.INVISIBLE);
        if (417 == errorCode) {
            errorTextView.setText(R.string.verify_code_error_view);
        } else if (421 == errorCode) {
            errorTextView.setText(R.string.verify_code_warning_toast_error_limit);
        } else {
            errorTextView.setText(R.string.verify_unknown_error_view);
        }
    }

    private void showErrorToastAsync(Context context, int errorCode) {
        // The context is captured and used later when the toast is posted.
        MainHandler.get().post(() -> showErrorToast(errorCode, context));
    }

    private static void showErrorToast(int errorCode, Context context) {
        // Maps 418, 414 and 421 to their warning texts; any other code shows the unknown-error
        // text.
        if (418 == errorCode) {
            Toast.makeText(context, R.string.verify_code_warning_toast, Toast.LENGTH_SHORT).show();
        } else if (414 == errorCode) {
            Toast.makeText(context, R.string.verify_code_warning_toast_limit, Toast.LENGTH_SHORT).show();
        } else if (421 == errorCode) {
            Toast.makeText(context, R.string.verify_code_warning_toast_error_limit, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.verify_unknown_error_view, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the first three characters and everything from index 7, replacing the four between
     * with "xxxx". Example: "12345678901" becomes "123xxxx8901". Null or empty input throws, and
     * strings shorter than seven would fail in substring, which initViews avoids by its length
     * check.
     */
    private String maskPhoneNumber(String number) {
        if (number == null || number.isEmpty()) {
            throw new IllegalArgumentException("Phone number Error！");
        }
        return number.substring(0, 3) + "xxxx" + number.substring(7);
    }
}
