/*
 * Keeps an edit field's accessibility hint in step with its content: the hint present at
 * construction is cached, a text watcher invalidates the view after every edit, and the
 * accessibility node then gets either the cached hint or an empty one depending on whether the
 * field holds text.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;

import miuix.androidbasewidget.widget.EditText;

/**
 * EditText with correct hint semantics for accessibility.
 */
public class AccessibilityEditTextHint extends EditText {
    /**
     * Captured once in the constructor; a null hint becomes an empty string, and later hint
     * changes are not picked up.
     */
    private String originalHint;

    public AccessibilityEditTextHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHintListener();
    }

    private void initHintListener() {
        // Read in the constructor right after super, so this is the hint from the XML attributes.
        CharSequence hint = super.getHint();
        originalHint = (hint != null) ? hint.toString() : "";
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Invalidating after each edit refreshes the view, so the hint reported below
                // follows whether the field is empty.
                invalidate();
            }
        });
    }

    /**
     * Empty hint while text is present to avoid hint duplication.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // setHintText exists only from API 26 (O); older devices keep the default node hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (length() > 0) {
                info.setHintText("");
            } else {
                info.setHintText(originalHint);
            }
        }
    }
}
