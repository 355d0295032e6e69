/*
 * Fills a text view with the find-device GDPR prompt string and makes any links in it tappable.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.miui.cloudservice.R;

public class GdprPromptHelper {

    /**
     * `ctx` is not used; the text comes from the resource id, which the view resolves with its own
     * context.
     */
    public static void setGdprText(Context ctx, TextView view) {
        view.setText(R.string.find_device_gdpr_prompt);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
