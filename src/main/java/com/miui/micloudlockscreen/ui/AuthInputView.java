/*
 * Hosts the three credential input views inflated from one layout and shows only one at a time.
 * switchInputType hides and clears the current view, picks the new one by type code, and wraps the
 * caller's listener. postShowError, setInputEnabled and submitInput then act on whichever view is
 * active, so switchInputType must run first.
 */
package com.miui.micloudlockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.miui.micloudlockscreen.LayoutIds;
import com.miui.micloudlockscreen.ViewIds;

import f3.PatternResult;

public class AuthInputView extends RelativeLayout {
    /**
     * The child currently shown. It stays null until switchInputType finds a view.
     */
    private AuthInputBaseView inputView;

    public AuthInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.authInputView, this, true);
    }

    /**
     * Posting to the child's message queue runs showError later on the UI thread, after the work
     * already queued there.
     */
    public void postShowError() {
        inputView.post(new Runnable() {
            @Override
            public void run() {
                inputView.showError();
            }
        });
    }

    /**
     * The argument is forwarded unchanged as setLocked's locked flag, so true locks the view.
     */
    public void setInputEnabled(boolean locked) {
        inputView.setLocked(locked);
    }

    public void submitInput() {
        inputView.submitInput();
    }

    /**
     * Codes 65536, 131072 and 262144 select the gesture, number and alphabetic views. Any other
     * code leaves inputView on the old view, which was just hidden and is then cleared and shown
     * again below.
     */
    public void switchInputType(int type, final AuthInputBaseView.AuthInputListener listener) {
        if (this.inputView != null) {
            this.inputView.clearInput();
            this.inputView.setVisibility(View.GONE);
        }
        if (type != 65536) {
            if (type != 131072) {
                if (type == 262144) {
                    this.inputView = (AuthInputBaseView) findViewById(ViewIds.alphabeticDrawingView);
                }
            } else {
                this.inputView = (AuthInputBaseView) findViewById(ViewIds.numberDrawingView);
            }
        } else {
            this.inputView = (AuthInputBaseView) findViewById(ViewIds.gestureDrawingView);
        }
        if (this.inputView != null) {
            this.inputView.clearInput();
            this.inputView.setVisibility(View.VISIBLE);
            // The wrapper accepts a null listener and drops events in that case.
            this.inputView.setAuthInputListener(new AuthInputBaseView.AuthInputListener() {
                @Override
                public void onInputEmpty() {
                    if (listener != null) {
                        listener.onInputEmpty();
                    }
                }

                @Override
                public void onInputNotEmpty() {
                    if (listener != null) {
                        listener.onInputNotEmpty();
                    }
                }

                @Override
                public void onCredentialEntered(PatternResult patternResult) {
                    if (listener != null) {
                        listener.onCredentialEntered(patternResult);
                    }
                }
            });
        }
    }
}
