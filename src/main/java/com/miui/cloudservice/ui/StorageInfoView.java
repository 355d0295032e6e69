/*
 * Shows cloud storage usage as a card, inflating its layout once in the constructor.
 * setUIQuotaInfo fills the used and total text, a row of coloured dot labels and a percentage bar
 * chart from a QuotaInfo, or placeholders when it is null. It then calls updateQuotaInfo, which
 * either shows a remaining-space tip or styles an upgrade button and records the full and
 * almost-full flags. Those flags are read by the two click listeners to pick the channel suffix
 * passed to recordClick. setShowUpgrade must run before setUIQuotaInfo, because the flag is read
 * only while quota info is applied.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.BidiFormatter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.ui.quota.QuotaInfoHelper;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.RegionUtils;
import com.miui.cloudservice.util.BrivaTorStorageHelper;

import java.util.ArrayList;
import java.util.List;

public class StorageInfoView extends LinearLayout {
    private View rootView;
    private View borderView;
    private View containerView;
    private TextView infoText;
    private TextView upgradeText;
    private TextView quotaText;
    private PercentageBarChart chart;
    private TextView itemNameText;

    /**
     * Read only inside updateQuotaInfo; changing it later has no effect until quota info is
     * applied again.
     */
    private boolean showUpgrade;
    /**
     * Package-private so the click listeners can read it. It and isAlmostFull start false and
     * change only when non-null quota info is applied.
     */
    boolean isFull;
    boolean isAlmostFull;

    public StorageInfoView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Relies on the views found in initViews. The border state changes only vertical padding; the
     * container's start and end padding are kept as they are.
     */
    public void setShowBorder(boolean isShow) {
        if (isShow) {
            rootView.setPaddingRelative(0, getResources().getDimensionPixelOffset(R.dimen.storage_card_view_margin_vertical), 0, getResources().getDimensionPixelOffset(R.dimen.storage_card_view_margin_vertical));
            containerView.setPaddingRelative(containerView.getPaddingStart(), getResources().getDimensionPixelOffset(R.dimen.storage_card_view_padding_top), containerView.getPaddingEnd(), getResources().getDimensionPixelOffset(R.dimen.storage_card_view_padding_bottom));
        } else {
            rootView.setPaddingRelative(0, 0, 0, 0);
            containerView.setPaddingRelative(containerView.getPaddingStart(), getResources().getDimensionPixelOffset(R.dimen.storage_card_view_padding_top_no_border), containerView.getPaddingEnd(), getResources().getDimensionPixelOffset(R.dimen.storage_card_view_padding_bottom_no_border));
        }

        borderView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setShowUpgrade(boolean showUpgrade) {
        this.showUpgrade = showUpgrade;
    }

    public void setUIQuotaInfo(QuotaInfoHelper.QuotaInfo quotaInfo) {
        List<QuotaInfoHelper.QuotaInfo.QuotaItem> quotaItems;
        // Null quota info hides both texts as INVISIBLE, so they keep their layout space. isFull
        // and isAlmostFull keep whatever values they last had.
        if (quotaInfo == null) {
            infoText.setText(getContext().getString(R.string.cloud_storage_default_title));
            upgradeText.setVisibility(View.INVISIBLE);
            quotaText.setVisibility(View.INVISIBLE);
        } else {
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            // The pair's second value is used as a format pattern and its first as the argument.
            // The first value's length also marks where the large "used" text size ends.
            Pair<String, String> storageSizeParts =
                BrivaTorStorageHelper.getStorageSizeParts(getContext(), quotaInfo.usedBytes, 1);
            String sizeText =
                bidiFormatter.unicodeWrap(String.format(storageSizeParts.second,
                    storageSizeParts.first)) + " | "
                    + bidiFormatter.unicodeWrap(BrivaTorStorageHelper.formatStorageSize(getContext(),
                    quotaInfo.totalBytes, 0));
            SpannableString spanString = new SpannableString(sizeText);
            // Example: if the text comes out as "3.5GB | 50GB", the used size covers "3.5" (0 to
            // 3) and the total size covers the rest (3 to 12). The secondary colour starts at the
            // " | " (index 5) and runs to the end.
            spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.storage_card_view_used_text_size)), 0,
                storageSizeParts.first.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.storage_card_view_total_text_size)),
                storageSizeParts.first.length(), sizeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_secondary_content_DayNight)),
                sizeText.indexOf(" | "), sizeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            infoText.setText(spanString);
            // hasPriority becomes the almost-full flag and hasAlert the full flag.
            updateQuotaInfo(quotaInfo.usedBytes, quotaInfo.totalBytes, quotaInfo.hasPriority, quotaInfo.hasAlert,
                bidiFormatter);
        }

        // An empty list stands in for null info, so the dot labels show the no-data string and the
        // chart receives entries built from no items.
        if (quotaInfo != null) {
            quotaItems = quotaInfo.quotaItems;
        } else {
            quotaItems = new ArrayList<>();
        }

        setItemDotTextWithSpan(quotaItems);

        List<PercentageBarChart.Entry> entries = PercentageBarChart.toEntries(quotaItems);

        chart.setEntries(entries);
    }

    /**
     * Builds one line where each item is a coloured dot followed by its title. The text
     * "DotHolder" is replaced on screen by DotSpan, so those characters are never drawn; the span
     * draws the dot in their place.
     */
    private void setItemDotTextWithSpan(List<QuotaInfoHelper.QuotaInfo.QuotaItem> itemList) {
        if (itemList.size() == 0) {
            itemNameText.setText(R.string.cloud_storage_no_data);
        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            for (int i = 0; i < itemList.size(); i++) {
                // mutate() gives each dot its own drawable state, so setting one item's colour
                // does not recolour other drawables loaded from the same resource.
                Drawable dotImage = getContext().getDrawable(R.drawable.bg_round_corner_dot).mutate();
                dotImage.setBounds(0, 0, dotImage.getIntrinsicWidth(), dotImage.getIntrinsicHeight());
                ((GradientDrawable) dotImage).setColor(itemList.get(i).color);
                spannableStringBuilder.append("DotHolder", new DotSpan(dotImage), 17);
                spannableStringBuilder.append(" ").append(itemList.get(i).title);
                // Two spaces go between items but none after the last. For example, items A and B
                // give "dot A  dot B".
                if (i != itemList.size() - 1) {
                    spannableStringBuilder.append(" ").append(" ");
                }
            }
            itemNameText.setText(spannableStringBuilder);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_user_storage_info, this);
        rootView = findViewById(R.id.root_view);
        borderView = findViewById(R.id.border);
        containerView = findViewById(R.id.container);
        infoText = findViewById(R.id.tv_cloud_storage_info);
        infoText.setSelected(true);
        upgradeText = findViewById(R.id.tv_upgrade_storage);
        quotaText = findViewById(R.id.tv_storage_quota);
        chart = findViewById(R.id.storage_bar_chart);
        itemNameText = findViewById(R.id.tv_item_name_with_dot);

        // In the special region neither text gets a click listener, so taps on them do nothing.
        if (!RegionUtils.isSpecialRegion()) {
            upgradeText.setOnClickListener(new UpgradeButtonClickListener(this));
            quotaText.setOnClickListener(new ManageButtonClickListener(this));
        }

        // Touch feedback is attached to the upgrade text in every region, whether or not it has a
        // click listener.
        miuix.animation.Folme.useAt(new View[]{upgradeText}).touch().handleTouchOf(upgradeText, new miuix.animation.base.AnimConfig[0]);
    }

    /**
     * Shared by both click listeners: it records a click event under the given key, then opens the
     * membership page with the channel suffix.
     */
    final void recordClick(String statKey, String channelRefer) {
        StatReporter.recordEventWithData("click", new StorageStatCallback(this), statKey);
        CloudHelper.openMemberShip(getContext(), channelRefer);
    }

    /**
     * Has three outcomes. Without upgrade, the quota tip is shown. With upgrade outside the
     * special region, the upgrade button is shown. With upgrade inside the special region, neither
     * branch runs and both texts keep their earlier visibility.
     */
    private void updateQuotaInfo(long used, long total, boolean almostFull, boolean isFull,
                                 BidiFormatter formatter) {
        isAlmostFull = almostFull;
        this.isFull = isFull;

        if (!showUpgrade) {
            upgradeText.setVisibility(View.GONE);
            quotaText.setVisibility(View.VISIBLE);
            if (isFull) {
                quotaText.setText(R.string.brivator_storage_full_tip);
                quotaText.setTextColor(getResources().getColor(R.color.storage_full_text_color));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_storage_full);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set from its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                quotaText.setCompoundDrawables(drawable, null, null, null);
                quotaText.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.storage_full_drawable_padding));
            } else {
                // The remaining space is total minus used. For example, 50 GB total with 3.5 GB
                // used formats 46.5 GB into the tip.
                quotaText.setText(String.format(getResources().getString(R.string.brivator_storage_normal_tip),
                    formatter.unicodeWrap(BrivaTorStorageHelper.formatStorageSize(getContext(), total - used, 1))));
                quotaText.setTextColor(getResources().getColor(R.color.text_color_secondary_content_DayNight));
                // Clears the full-state icon that an earlier call may have left, since the same
                // view is updated again.
                quotaText.setCompoundDrawables(null, null, null, null);
            }
        } else if (!RegionUtils.isSpecialRegion()) {
            quotaText.setVisibility(View.GONE);
            upgradeText.setVisibility(View.VISIBLE);
            if (isFull) {
                // Only the background and text colour change with the full state; the upgrade text
                // itself is not set here.
                upgradeText.setBackgroundResource(R.drawable.btn_abnormal_background);
                upgradeText.setTextColor(getResources().getColor(R.color.storage_full_text_color));
            } else {
                upgradeText.setBackgroundResource(R.drawable.btn_style_backgroud);
                upgradeText.setTextColor(getResources().getColor(R.color.storage_normal_text_color));
            }
        }
    }

    /**
     * Draws a drawable in place of the characters it spans. Its width comes from the drawable's
     * bounds and its height from the paint's font metrics.
     */
    public class DotSpan extends ReplacementSpan {
        private Drawable drawable;

        DotSpan(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            canvas.save();
            // Centres the dot vertically. For example, top 0, bottom 40 and a drawable 10 tall
            // translate by 20 - 5 = 15. This uses integer division, and bounds.bottom is the
            // height because setBounds started at 0.
            canvas.translate(x, (bottom + top) / 2 - drawable.getBounds().bottom / 2);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
            // Copying the paint's own metrics keeps the line as tall as plain text, so the dot
            // does not change line height.
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            if (fontMetricsInt != null) {
                fontMetricsInt.ascent = (int) fontMetrics.ascent;
                fontMetricsInt.bottom = (int) fontMetrics.bottom;
                fontMetricsInt.descent = (int) fontMetrics.descent;
                fontMetricsInt.leading = (int) fontMetrics.leading;
                fontMetricsInt.top = (int) fontMetrics.top;
            }
            // The span takes the drawable's width, since its bounds start at 0.
            return drawable.getBounds().right;
        }
    }
}
