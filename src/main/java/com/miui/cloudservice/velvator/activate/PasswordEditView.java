/*
 * A horizontal row that pairs a text field with an eye button; the field takes all width left
 * over. The passwordVisible flag is the single state, and refreshStyle turns it into the input
 * type, the icon and the spoken description. Clicks on the button go to
 * PasswordVisibilityListener, while getText and clearText give the install page its password.
 */
package com.miui.cloudservice.velvator.activate;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.cloudservice.R;

/**
 * A password field with an eye button that shows or hides what was typed.
 */
public class PasswordEditView extends LinearLayout {
    final EditText input;
    final ImageView visibilityButton;
    boolean passwordVisible = false;

    public PasswordEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        input.setId(R.id.velvator_password_input);
        input.setHint(R.string.velvator_password_hint);
        // A width of 0 with weight 1 makes the field fill the space the button leaves.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        visibilityButton = new ImageView(context);
        visibilityButton.setId(R.id.velvator_password_visibility);
        visibilityButton.setContentDescription(context.getString(R.string.velvator_password_show));
        visibilityButton.setOnClickListener(new PasswordVisibilityListener(this, context));
        addView(visibilityButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refreshStyle(context);
    }

    void refreshStyle(Context context) {
        // The text class stays the same and only the variation changes, which switches between
        // masked and plain characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | (passwordVisible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        visibilityButton.setImageResource(passwordVisible
                ? R.drawable.velvator_password_visible : R.drawable.velvator_password_hidden);
        // The description names what a tap would do: "hide" while the text is visible, "show"
        // otherwise.
        visibilityButton.setContentDescription(context.getString(passwordVisible
                ? R.string.velvator_password_hide : R.string.velvator_password_show));
    }

    String getText() {
        return input.getText().toString();
    }

    void clearText() {
        input.setText("");
    }
}
