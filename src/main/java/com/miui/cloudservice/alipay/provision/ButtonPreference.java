/*
 * A preference row whose layout holds a button; all four constructors apply the same layout
 * resource. Text given to setText is stored and pushed to the button on each bind. The button
 * forwards taps through ButtonClickForwarder, and setButtonClickListener also installs a
 * ButtonPreferenceClickListener on the row; both wrap this preference, whose listener field holds
 * the caller's listener.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;

public class ButtonPreference extends Preference {
    Button button;
    View.OnClickListener listener;
    private CharSequence text;

    public ButtonPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initLayout();
    }

    private void initLayout() {
        setLayoutResource(R.layout.ks_button_preference);
    }

    public void setText(CharSequence charSequence) {
        this.text = charSequence;
        // notifyChanged makes the list rebind this row so the new text reaches the button; text
        // set before any view exists is simply kept until the first bind.
        notifyChanged();
    }

    @Override // androidx.preference.Preference
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout must contain a Button with this id, or this line or the next one fails.
        Button button = (Button) holder.itemView.findViewById(R.id.button);
        this.button = button;
        button.setText(this.text);
        this.button.setOnClickListener(new ButtonClickForwarder(this));
    }

    public ButtonPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initLayout();
    }

    public ButtonPreference(Context context) {
        super(context);
        initLayout();
    }

    public ButtonPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initLayout();
    }

    public void setButtonClickListener(View.OnClickListener onClickListener) {
        this.listener = onClickListener;
        setOnPreferenceClickListener(new ButtonPreferenceClickListener(this));
    }
}
