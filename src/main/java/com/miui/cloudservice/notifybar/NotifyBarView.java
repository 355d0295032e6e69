/*
 * Renders one AbsNotifyBar model as a coloured strip with a title, an action text and an optional
 * close icon. The layout is inflated into this view once, at construction; bind stores the model,
 * applies colours by bar type, sets both texts and shows the view. Tapping the strip forwards to
 * the model's click and tapping the close icon to its hideClick, and either then hides the bar.
 * Until bind has stored a model, clicks do nothing.
 */
package com.miui.cloudservice.notifybar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.cloudservice.R;

public class NotifyBarView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private LinearLayout container;
    private AbsNotifyBar model;

    private TextView titleText;
    private TextView actionText;
    private ImageView removeIcon;

    public NotifyBarView(Context context) {
        // Both shorter constructors chain to the three-argument one, so initViews runs exactly
        // once per instance.
        this(context, null);
    }

    public NotifyBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotifyBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_notify_bar, this);

        container = findViewById(R.id.ll_notify_bar);
        container.setOnClickListener(this);

        titleText = findViewById(R.id.warning_title_tv);
        // Selecting the text views lets them scroll as a marquee if the layout enables marquee
        // ellipsizing.
        titleText.setSelected(true);
        actionText = findViewById(R.id.warning_action_tv);
        actionText.setSelected(true);
        removeIcon = findViewById(R.id.warning_action_remove_iv);
        removeIcon.setOnClickListener(this);
    }

    private void setColorStyleByType(AbsNotifyBar.BarType type) {
        int mainColor;
        int bgColor;
        // This local shadows the removeIcon field; the last line uses this.removeIcon to reach the
        // ImageView.
        Drawable removeIcon;
        // ERROR and WARNING get their own palettes; every other bar type falls back to the hint
        // colours.
        switch (type) {
            case ERROR:
                mainColor = getContext().getColor(R.color.notify_bar_error_text);
                bgColor = getContext().getColor(R.color.notify_bar_error_bg);
                removeIcon = getContext().getDrawable(R.drawable.vector_bg_error_close);
                break;
            case WARNING:
                mainColor = getContext().getColor(R.color.notify_bar_warning_text);
                bgColor = getContext().getColor(R.color.notify_bar_warning_bg);
                removeIcon = getContext().getDrawable(R.drawable.vector_bg_warning_close);
                break;
            default:
                mainColor = getContext().getColor(R.color.notify_bar_hint_text);
                bgColor = getContext().getColor(R.color.notify_bar_hint_bg);
                removeIcon = getContext().getDrawable(R.drawable.vector_bg_hint_close);
                break;
        }
        titleText.setTextColor(mainColor);
        actionText.setTextColor(mainColor);

        // The cast requires bg_notify_bar to be a shape drawable; any other type throws
        // ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) getContext().getDrawable(R.drawable.bg_notify_bar);
        gradientDrawable.setColor(bgColor);
        container.setBackground(gradientDrawable);
        this.removeIcon.setImageDrawable(removeIcon);
    }

    public void bind(AbsNotifyBar notifyBarInfo) {
        this.model = notifyBarInfo;
        setColorStyleByType(model.getBarType());
        titleText.setText(model.getTitleId());
        actionText.setText(model.getActionTitleId());
        // GONE also removes the icon's space when the model cannot be closed.
        removeIcon.setVisibility(model.canBeClosed() ? View.VISIBLE : View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // One listener serves both the strip and the close icon, so the view id decides which
        // model callback runs.
        int id = view.getId();
        if (id == R.id.ll_notify_bar) {
            if (model != null) {
                model.click(context);
                hide();
            }
        } else if (id == R.id.warning_action_remove_iv) {
            if (model != null) {
                model.hideClick(context);
                hide();
            }
        }
    }
}
