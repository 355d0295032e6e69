/*
 * Collects a typed password from a StateEditText and passes it to the shared input listener as a
 * PasswordCredential. The field is looked up in onFinishInflate. After that, the keyboard's Done
 * action or an Enter key-down submits the text if it is not empty, and a text watcher reports
 * whether the field is empty. submitInput sends the current text even when the field is empty,
 * substituting "-". setLocked and clearInput disable or reset the field.
 */
package com.miui.micloudlockscreen.ui.pin;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.miui.micloudlockscreen.LayoutIds;
import com.miui.micloudlockscreen.ViewIds;
import com.miui.micloudlockscreen.ui.AuthInputBaseView;

import f3.PasswordCredential;

import miuix.androidbasewidget.widget.StateEditText;

public class AlphabeticDrawingView extends AuthInputBaseView {
    /**
     * Rebuilt from the field's text on each submission. It holds the last credential that was
     * sent.
     */
    private PasswordCredential credential;
    private AuthInputListener inputListener;
    private StateEditText passwordEdit;

    public AlphabeticDrawingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    /**
     * Stores the credential rather than returning it. An empty field becomes "-", so a credential
     * is never built from empty text.
     */
    private void getPasswordCredential() {
        String password = TextUtils.isEmpty(passwordEdit.getText()) ? "-" : passwordEdit.getText().toString();
        this.credential = new PasswordCredential(password);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.alphabeticDrawingView, this, true);
    }

    /**
     * No error feedback is shown for a typed password.
     */
    @Override // com.miui.micloudlockscreen.ui.AuthInputBaseView
    public void showError() {
    }

    @Override // com.miui.micloudlockscreen.ui.AuthInputBaseView
    public void setLocked(boolean locked) {
        // Locking only disables the field and keeps its text. Unlocking also empties it.
        if (locked) {
            this.passwordEdit.setEnabled(false);
            return;
        }
        this.passwordEdit.setText("");
        this.passwordEdit.setEnabled(true);
    }

    @Override // com.miui.micloudlockscreen.ui.AuthInputBaseView
    public void submitInput() {
        // Unlike the editor action, this path submits an empty field as "-". It calls
        // inputListener directly, so a listener must be set first.
        getPasswordCredential();
        inputListener.onCredentialEntered(credential);
    }

    @Override // com.miui.micloudlockscreen.ui.AuthInputBaseView
    public void clearInput() {
        passwordEdit.setText("");
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every other method that touches passwordEdit depends on this lookup having run.
        this.passwordEdit = (StateEditText) findViewById(ViewIds.passwordEdit);
        this.passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // An empty field is only logged.
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (TextUtils.isEmpty(passwordEdit.getText())) {
                        Log.d("AlphabeticDrawingView", "mPasswordEdit is empty");
                    } else {
                        getPasswordCredential();
                        if (inputListener != null) {
                            inputListener.onCredentialEntered(credential);
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        this.passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A change that keeps the length the same, such as overwriting one character with
                // another, cannot change whether the field is empty, so it is skipped. Any other
                // change reports the current state again, so typing a second character sends
                // onInputNotEmpty a second time.
                if (inputListener != null && before != count) {
                    if (charSequence.toString().isEmpty()) {
                        inputListener.onInputEmpty();
                    } else {
                        inputListener.onInputNotEmpty();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override // com.miui.micloudlockscreen.ui.AuthInputBaseView
    public void setAuthInputListener(AuthInputListener authInputListener) {
        this.inputListener = authInputListener;
    }
}
