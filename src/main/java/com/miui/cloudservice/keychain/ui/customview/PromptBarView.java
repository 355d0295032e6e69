/*
 * Inflates a banner with text and an icon, colours it from a style attribute, and wires the icon
 * to collapse the banner. All of this happens once in the constructor: the text and style are read
 * from XML, the TypedArray is recycled, and then the inflated views are styled. Tapping the icon
 * hides the container and reveals the collapsed view, and nothing here shows the container again.
 */
package com.miui.cloudservice.keychain.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miui.cloudservice.R;

public class PromptBarView  extends FrameLayout {
    public PromptBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.prompt_bar_view, this);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.PromptBarView, 0, 0);

        String style = a.getString(R.styleable.PromptBarView_style);
        String text = a.getString(R.styleable.PromptBarView_text);
        a.recycle();

        View container = findViewById(R.id.prompt_bar_container);
        TextView textview = findViewById(R.id.prompt_bar_text);
        ImageView iconView = findViewById(R.id.prompt_bar_icon);

        textview.setText(text);
        // A null style becomes an empty string because switching on a null String throws; it and
        // any value other than "red" or "yellow" keep the layout's own background, text colour and
        // icon.
        switch (style == null ? "" : style) {
            case "red":
                container.setBackground(
                        ContextCompat.getDrawable(context, R.drawable.prompt_bar_bg_red));
                textview.setTextColor(
                        ContextCompat.getColor(context, com.miui.cloudservice.R.color.miuix_theme_red_text));
                iconView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.prompt_bar_icon_red));
                break;
            case "yellow":
                container.setBackground(
                        ContextCompat.getDrawable(context, R.drawable.prompt_bar_bg_yellow));
                textview.setTextColor(
                        ContextCompat.getColor(context, com.miui.cloudservice.R.color.miuix_theme_yellow_text));
                iconView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.prompt_bar_icon_yellow));
                break;
            default:
                break;
        }


        View clickListenerView = findViewById(R.id.prompt_bar_collapsed_view);
        // Looks up the same prompt_bar_icon view as iconView, so the styled icon also acts as the
        // close control.
        ImageView closeButton = findViewById(R.id.prompt_bar_icon);
        closeButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each target is null-checked on its own, so a missing container does not
                        // stop the collapsed view from being shown, and the other way round.
                        if (container != null) {
                            container.setVisibility(View.GONE);
                        }
                        if (clickListenerView != null) {
                            clickListenerView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
