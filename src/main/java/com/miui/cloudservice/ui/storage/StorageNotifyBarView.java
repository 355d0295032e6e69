/*
 * Renders a cloud-storage summary bar. setStorageInfo fills in used and total size and switches
 * every text color and the background between a full and a normal palette, or shows an empty
 * placeholder when no info is given. setVipInfo shows the membership name and picks the action
 * button's label. Child views are bound once in onFinishInflate, so both setters must only be
 * called after inflation. The action button's clicks go to an ActionClickListener built with this
 * view, with Folme touch feedback.
 */
package com.miui.cloudservice.ui.storage;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.StorageSizeUtils;
import com.miui.cloudservice.ui.space.StorageSpace.StorageInfo;

import vip.account.model.DefaultAppComponent;

public class StorageNotifyBarView extends FrameLayout {
    private TextView usedText;
    private TextView vipText;
    private TextView summaryText;
    private TextView actionButton;

    public StorageNotifyBarView(Context context) {
        super(context);
    }

    public StorageNotifyBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StorageNotifyBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both setters read these fields, so calling either before inflation finishes would hit
        // null views.
        usedText = findViewById(R.id.tv_storage_notify_bar_used);
        vipText = findViewById(R.id.tv_storage_notify_bar_vip);
        summaryText = findViewById(R.id.tv_storage_notify_bar_summary);
        actionButton = findViewById(R.id.tv_storage_notify_bar_action);
        actionButton.setOnClickListener(new ActionClickListener(StorageNotifyBarView.this));
        miuix.animation.Folme.useAt(new View[]{actionButton}).touch().handleTouchOf(actionButton, new miuix.animation.base.AnimConfig[0]);
    }

    public void setStorageInfo(StorageInfo storageInfo) {
        if (storageInfo == null) {
            // INVISIBLE rather than GONE keeps the content view's space in the layout while the
            // empty view is shown.
            findViewById(R.id.storage_notify_bar_content_view).setVisibility(INVISIBLE);
            findViewById(R.id.storage_notify_bar_empty_view).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.storage_notify_bar_content_view).setVisibility(VISIBLE);
            findViewById(R.id.storage_notify_bar_empty_view).setVisibility(INVISIBLE);
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            // The string resource receives used size, then total size; unicodeWrap isolates each
            // formatted size so its digits and unit keep their order inside right-to-left text.
            usedText.setText(String.format(getContext().getResources().getString(R.string.cloud_storage_already_used),
                    bidiFormatter.unicodeWrap(StorageSizeUtils.formatSize(getContext(), storageInfo.usedSize)),
                    bidiFormatter.unicodeWrap(StorageSizeUtils.formatSize(getContext(), storageInfo.totalSize))));
            // Full only when used strictly exceeds total: 5 GB used of 5 GB stays on the normal
            // palette, while 5.1 GB of 5 GB switches to the full one.
            boolean isFull = (storageInfo.usedSize > storageInfo.totalSize);
            usedText.setTextColor(isFull ? getContext().getColor(R.color.storage_notify_bar_full_title) : getContext().getColor(R.color.text_color_title_DayNight));
            summaryText.setText(isFull ? R.string.storage_manage_full_summary : R.string.storage_manage_normal_summary);
            summaryText.setTextColor(isFull ? getContext().getColor(R.color.storage_notify_bar_full_info) : getContext().getColor(R.color.storage_notify_bar_normal_info));
            vipText.setTextColor(isFull ? getContext().getColor(R.color.storage_notify_bar_full_info) : getContext().getColor(R.color.storage_notify_bar_normal_info));
            GradientDrawable drawable = (GradientDrawable) getContext().getDrawable(R.drawable.bg_storage_notify_bar);
            drawable.setColor(isFull ? getContext().getColor(R.color.storage_notify_bar_full_bg) : getContext().getColor(R.color.storage_notify_bar_normal_bg));
            setBackground(drawable);
        }
    }

    public void setVipInfo(DefaultAppComponent comp) {
        // With no component only the label hides; the action button keeps whatever text it had
        // before.
        if (comp == null) {
            vipText.setVisibility(GONE);
        } else {
            vipText.setVisibility(VISIBLE);
            vipText.setText(comp.name + " | ");
            // TextUtils.equals is null-safe, so a null level falls through to the upgrade label
            // like any level other than ThirdLevel.
            if (TextUtils.equals(comp.level, "ThirdLevel")) {
                actionButton.setText(R.string.storage_manage_renewal);
            } else {
                actionButton.setText(R.string.storage_manage_upgrade);
            }
        }
    }
}
