/*
 * Shows one button in a preference row; its text and click listener are held in fields and applied
 * each time the row's view is bound.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.miui.cloudservice.R;

/**
 * The key store screen's download button as a framework preference row.
 */
public class KeyStoreButtonPreference extends Preference {
    private CharSequence buttonText;
    private View.OnClickListener listener;

    public KeyStoreButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must hold a Button with id button, which onBindView looks up.
        setLayoutResource(R.layout.ks_button_preference);
    }

    public void setButtonText(CharSequence text) {
        buttonText = text;
        // Asks for a rebind so the new text shows on screen.
        notifyChanged();
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Button button = view.findViewById(R.id.button);
        button.setText(buttonText);
        // The listener field is read at click time, so one set after binding still works, and with
        // none set a click does nothing.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}
