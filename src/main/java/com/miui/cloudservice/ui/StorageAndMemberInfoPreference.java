/*
 * Renders a settings card with cloud storage quota, usage, a coloured usage bar and legend,
 * membership level, and an upgrade section. It also sends taps on the card either to storage
 * management or to upgrade click reporting. bindViews runs on each bind to a new item view: it
 * finds the child views, builds the upgrade config and click guard, then replays the last info
 * given to setStorageInfo. Before that first bind, setStorageInfo only stores its argument.
 * updateUpgradeUI passes a key-value map into the config and then picks the status texts, level
 * icon and upgrade layout visibility. Flags set by the setters or by setStorageInfo are read later
 * by the visibility checks and the click listener.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.R;

import upgrade.StorageUpgradeUIConfig;

import stats.AnalyticsEvent;
import stats.Analytics;
import stats.UpgradeStats;

import utils.StorageUtils;
import utils.ToastUtils;
import utils.DeviceUtils;
import utils.SyncInfoUtils;
import utils.AccountStateUtils;
import utils.PreferenceViewHelper;
import utils.AccessibilityUtils;
import utils.AppKeyJsonDecoder;

import storage.StorageUsage;

import logging.Logger;

import family.FamilyUtils;

import restriction.BuildVariantChecker;

import interaction.ClickGuard;

import miui.cloud.sync.SyncInfo;
import miui.cloud.sync.FamilyInfo;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.BidiFormatter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.ResStyleRes;

import itemstyle.ItemCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miuix.flexible.view.HyperCellLayout;

/**
 * Both ItemCallback methods return true, so the whole row counts as clickable and always visible.
 */
public class StorageAndMemberInfoPreference extends Preference implements ItemCallback {
    /**
     * Created fresh in each bindViews and consulted only for manage_button taps; a tap is dropped
     * while isBlocked returns true.
     */
    private ClickGuard storageQuota;
    /**
     * When false, updateManageButton hides the upgrade container and title, shouldHideLayout
     * returns true, and every tap takes the manage reporting branch.
     */
    private boolean showUpgrade;
    /**
     * Copied from the last non-null info; a null info leaves both flags at their previous values.
     */
    private boolean isFull;
    private boolean isAlmostFull;
    /**
     * Set only by the constructor that takes an Account; most methods here read this field rather
     * than getContext().
     */
    private Context context;
    private TextView capacityText;
    private TextView usedText;
    private TextView usageText;
    private TextView remainingText;
    private TextView upgradeTitleText;
    private PercentageBarChart usageChart;
    private TextView legendText;
    private TextView subtitleText;
    /**
     * Created in bindViews and replaced on every rebind; it is null until the first bind, which
     * updateUpgradeUI checks.
     */
    private StorageUpgradeUIConfig storageUpgradeUIConfig;
    private View upgradeContainer;
    private HyperCellLayout upgradeLayout;
    private TextView syncTimeText;
    private TextView capacityStatusText;
    private ImageView levelIcon;
    private TextView levelText;
    /**
     * Kept even when unbound so that bindViews can re-apply it to freshly found views.
     */
    private StorageUsage.Info storageInfo;
    private Account account;
    /**
     * True until the first updateUpgradeUI call that finds a config, so the first-show report is
     * sent at most once per instance.
     */
    private boolean firstBind = true;
    /**
     * Item view whose children are cached in the fields above; null means not yet bound, and
     * setStorageInfo and applyCardPadding then skip view work.
     */
    private View rootView;
    private View manageButton;
    private boolean hideCardInfo;

    public StorageAndMemberInfoPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public StorageAndMemberInfoPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr, ResStyleRes.PREFERENCE_STYLE);
    }

    /**
     * Supplies the context and account used by the sync-info, family and upgrade-config lookups
     * below.
     */
    public StorageAndMemberInfoPreference(Context context, Account account) {
        this(context, null);
        this.context = context;
        this.account = account;
    }

    /**
     * Formats the last sync time in the default locale and time zone and places it in the
     * date_text string; with no sync info the view is hidden instead.
     */
    private void updateSyncTime() {
        SyncInfo syncInfo = SyncInfoUtils.getSyncInfo(this.context, this.account);
        if (SyncInfoUtils.hasSyncInfo(syncInfo)) {
            long lastSyncTime = syncInfo.lastSyncTime;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = simpleDateFormat.format(new Date(lastSyncTime));
            this.syncTimeText.setText(this.context.getString(R.string.date_text, new Object[]{date}));
            this.syncTimeText.setVisibility(View.VISIBLE);
            return;
        }
        this.syncTimeText.setVisibility(View.GONE);
    }

    @Override
    public boolean isItemClickable() {
        return true;
    }

    /**
     * Uses one ActionClickListener for the manage button, the upgrade layout and the capacity
     * status text, and onClick tells them apart by view id.
     */
    private void bindViews(PreferenceViewHolder preferenceViewHolder) {
        ActionClickListener clickListener = new ActionClickListener();
        this.rootView = preferenceViewHolder.itemView;
        this.manageButton = preferenceViewHolder.findViewById(R.id.manage_button);
        this.manageButton.setOnClickListener(clickListener);
        this.capacityText = (TextView) preferenceViewHolder.findViewById(R.id.capacity_text);
        this.usedText = (TextView) preferenceViewHolder.findViewById(R.id.used_text);
        this.usageText = (TextView) preferenceViewHolder.findViewById(R.id.usage_text);
        this.remainingText = (TextView) preferenceViewHolder.findViewById(R.id.remaining_text);
        this.capacityText.setSelected(true);
        this.usageText.setSelected(true);
        // The view id depends on screen size, so large-screen layouts must contain
        // upgrade_title_large and the others upgrade_title.
        this.upgradeTitleText = (TextView) preferenceViewHolder.findViewById(DeviceUtils.isLargeScreen(this.context) ? R.id.upgrade_title_large : R.id.upgrade_title);
        this.upgradeTitleText.setSelected(true);
        this.usageChart = (PercentageBarChart) preferenceViewHolder.findViewById(R.id.usage_chart);
        this.legendText = (TextView) preferenceViewHolder.findViewById(R.id.legend_text);
        this.subtitleText = (TextView) preferenceViewHolder.findViewById(R.id.subtitle_text);
        // A new config object replaces any earlier one on each rebind, so upgrade state is rebuilt
        // from this call and later updateUpgradeUI calls.
        this.storageUpgradeUIConfig = StorageUpgradeUIConfig.create(this.context, this.account);
        this.upgradeContainer = preferenceViewHolder.findViewById(R.id.upgrade_container);
        this.upgradeLayout = (HyperCellLayout) preferenceViewHolder.findViewById(R.id.upgrade_layout);
        this.upgradeLayout.setOnClickListener(clickListener);
        this.syncTimeText = (TextView) preferenceViewHolder.findViewById(R.id.sync_time_text);
        this.syncTimeText.setSelected(true);
        this.levelText = (TextView) preferenceViewHolder.findViewById(R.id.level_text);
        this.capacityStatusText = (TextView) preferenceViewHolder.findViewById(R.id.capacity_status_text);
        this.capacityStatusText.setOnClickListener(clickListener);
        this.levelIcon = (ImageView) preferenceViewHolder.findViewById(R.id.level_icon);
        this.storageQuota = new ClickGuard();
        // rootView is set by now, so this call renders the stored info instead of returning early.
        setStorageInfo(this.storageInfo);
    }

    /**
     * Builds one spannable with a coloured dot span and label for each legend entry, separated by
     * four spaces. It wraps by legendText's current width, which is why setStorageInfo calls it
     * only after layout. An empty list shows legend_empty.
     */
    private void renderLegend(List<StorageUsage.Info.Legend> list) {
        if (list.size() == 0) {
            this.legendText.setText(R.string.legend_empty);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Paint paint = this.legendText.getPaint();
        int width = this.legendText.getWidth();
        StringBuilder lineBuilder = new StringBuilder();
        StringBuilder descriptionBuilder = new StringBuilder();
        int dotCount = 0;
        for (int i = 0; i < list.size(); i++) {
            dotCount++;
            // mutate keeps setColor on this dot from changing the drawable state shared with other
            // dots loaded from the same resource.
            Drawable drawable = getContext().getDrawable(R.drawable.dot).mutate();
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            int intrinsicWidth = drawable.getIntrinsicWidth();
            lineBuilder.append(" ");
            lineBuilder.append(list.get(i).label);
            // Collects labels only, with no dots or line breaks, to serve as the spoken content
            // description.
            descriptionBuilder.append(" ");
            descriptionBuilder.append(list.get(i).label);
            // Start a new line when the current line plus its dots no longer fits
            if (paint.measureText(lineBuilder.toString()) + intrinsicWidth * dotCount > width) {
                // Example: width 300, measured line text 280 and two dots 12 wide each gives 280 +
                // 24 = 304 > 300. A newline is inserted before this entry, and the line estimate
                // restarts with only this label and a count of 1.
                builder.append("\n");
                lineBuilder = new StringBuilder();
                lineBuilder.append(" ");
                lineBuilder.append(list.get(i).label);
                dotCount = 1;
            }
            ((GradientDrawable) drawable).setColor(list.get(i).color);
            // The placeholder characters are not drawn; DotSpan takes their place and draws the
            // dot in their space.
            builder.append("DotHolder", new DotSpan(drawable), 17);
            builder.append(" ").append(list.get(i).label);
            // The separator is skipped after the last entry so the text does not end in trailing
            // spaces.
            if (i != list.size() - 1) {
                builder.append("    ");
                lineBuilder.append("    ");
            }
        }
        this.legendText.setText(builder);
        this.legendText.setContentDescription(descriptionBuilder);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder);
        // Views are looked up again whenever the preference is bound to a different holder.
        if (this.rootView != preferenceViewHolder.itemView) {
            bindViews(preferenceViewHolder);
        }
    }

    /**
     * Returns true if any one holds: upgrades are not shown, the config says not needed, card info
     * is hidden, or the account is in a family. A null family info counts as not in a family.
     * Example: showUpgrade true, config needed, not hidden, familyInfo null gives false. The
     * config and account must be non-null here.
     */
    private boolean shouldHideLayout() {
        FamilyInfo familyInfo = FamilyUtils.getFamilyInfo(this.context, this.account.name);
        boolean hide = false;
        Logger.debug("Checking if layout should be hidden: mShowUpgrade - " + this.showUpgrade);
        Logger.debug("Checking if layout should be hidden: mStorageUpgradeUIConfig.isNeedShow() - " + this.storageUpgradeUIConfig.isNeedShow());
        Logger.debug("Checking if layout should be hidden: mIsNeedHideCardInfo - " + this.hideCardInfo);
        Logger.debug("Checking if layout should be hidden: familyInfo - " + (familyInfo != null && familyInfo.isInFamily()));
        if (!this.showUpgrade || !this.storageUpgradeUIConfig.isNeedShow() || this.hideCardInfo || (familyInfo != null && familyInfo.isInFamily())) {
            hide = true;
        }
        Logger.debug("Final result of shouldHideLayout: " + hide);
        return hide;
    }

    @Override
    public boolean isAlwaysVisible() {
        return true;
    }

    /**
     * Sends a click event whose space_status comes from the flags, then reports the channel suffix
     * through PreferenceViewHelper.
     */
    private void trackClick(String statKey, String channelRefer) {
        Analytics.track("click", new AnalyticsEvent.Filler() {
            @Override
            public void fill(AnalyticsEvent event) {
                // Full takes priority: isFull and isAlmostFull both true gives "space_full".
                event.putString("space_status",
                        StorageAndMemberInfoPreference.this.isFull ? "space_full"
                        : StorageAndMemberInfoPreference.this.isAlmostFull ? "space_almostfull"
                        : "space_notfull");
            }
        }, statKey);
        PreferenceViewHelper.reportClick(getContext(), channelRefer);
    }

    public StorageUpgradeUIConfig getUpgradeConfig() {
        return this.storageUpgradeUIConfig;
    }

    /**
     * A non-empty config subtitle replaces the sync date in syncTimeText; an empty one falls back
     * to updateSyncTime. Capacity status text and visibility come from the config, then the card
     * subtitle is refreshed.
     */
    private void updateSpaceCard() {
        String subtitle = this.storageUpgradeUIConfig.getSubtitle();
        if (TextUtils.isEmpty(subtitle)) {
            updateSyncTime();
        } else {
            this.syncTimeText.setText(subtitle);
            this.syncTimeText.setVisibility(View.VISIBLE);
        }
        this.capacityStatusText.setText(this.storageUpgradeUIConfig.getCapacityStatus());
        this.capacityStatusText.setVisibility(!this.storageUpgradeUIConfig.isCapacityStatusVisible() ? View.GONE : View.VISIBLE);
        updateSubtitle();
    }

    /**
     * Chooses a status and action text pair. Without sync info it branches on pending state, then
     * on plan. With sync info only "ThirdLevel" gets the top-level pair. Only text changes here;
     * visibility is left as it was.
     */
    private void updateSyncStatus() {
        SyncInfo syncInfo = SyncInfoUtils.getSyncInfo(this.context, this.account);
        if (!SyncInfoUtils.hasSyncInfo(syncInfo)) {
            if (SyncInfoUtils.isSyncPending(syncInfo)) {
                if (StorageUtils.isPremium(this.context)) {
                    this.syncTimeText.setText(R.string.premium_status_text);
                    this.capacityStatusText.setText(R.string.premium_action_text);
                } else if (StorageUtils.isBasic(this.context) || StorageUtils.isTrial(this.context)) {
                    this.syncTimeText.setText(this.context.getString(R.string.upgrade_status_text, new Object[]{2}));
                    this.capacityStatusText.setText(R.string.upgrade_action_text);
                } else {
                    this.syncTimeText.setText(R.string.top_level_status_text);
                    this.capacityStatusText.setText(R.string.premium_action_text);
                }
            } else if (StorageUtils.isPremium(this.context)) {
                this.syncTimeText.setText(R.string.premium_status_text);
                this.capacityStatusText.setText(R.string.premium_action_text);
            } else {
                this.syncTimeText.setText(this.context.getString(R.string.upgrade_status_text, new Object[]{2}));
                this.capacityStatusText.setText(R.string.upgrade_action_text);
            }
        } else if (syncInfo.level.equals("ThirdLevel")) {
            this.syncTimeText.setText(R.string.top_level_status_text);
            this.capacityStatusText.setText(R.string.premium_action_text);
        } else {
            this.syncTimeText.setText(this.context.getString(R.string.upgrade_status_text, new Object[]{2}));
            this.capacityStatusText.setText(R.string.upgrade_action_text);
        }
    }

    /**
     * The subtitle is hidden when its text is empty, the config marks it invisible, or
     * shouldHideLayout is true. Text is set only when shown, so a hidden view keeps its older
     * text.
     */
    private void updateSubtitle() {
        String cardSubtitle = this.storageUpgradeUIConfig.getCardSubtitle();
        int hideSubtitle = (TextUtils.isEmpty(cardSubtitle) || !this.storageUpgradeUIConfig.isCardSubtitleVisible() || shouldHideLayout()) ? 1 : 0;
        this.subtitleText.setVisibility(hideSubtitle != 0 ? View.GONE : View.VISIBLE);
        if (hideSubtitle == 0) {
            this.subtitleText.setText(cardSubtitle);
        }
        Logger.debug("Space card subtitle visibility: " + (hideSubtitle != 0 ? "GONE" : "VISIBLE"));
    }

    /**
     * An empty map or a config with upgrades disabled switches to the sync-status texts. In that
     * case visibility depends only on shouldHideLayout. Example: map non-empty, upgrades enabled,
     * shouldShowUpgrade false gives GONE even when shouldHideLayout is false.
     */
    private void updateUpgradeLayout(Map<String, String> map) {
        int useSyncTexts = (this.storageUpgradeUIConfig.isUpgradeDisabled() || map.isEmpty()) ? 1 : 0;
        if (useSyncTexts != 0) {
            updateSyncStatus();
        } else {
            updateSpaceCard();
        }
        updateLevelIcon();
        // With a usable config the layout also needs shouldShowUpgrade.
        int visibility = (shouldHideLayout() || (useSyncTexts == 0 && !this.storageUpgradeUIConfig.shouldShowUpgrade())) ? View.GONE : View.VISIBLE;
        // These two lines override the container visibility set by updateManageButton, so
        // whichever of the two runs last decides it.
        this.upgradeLayout.setVisibility(visibility);
        this.upgradeContainer.setVisibility(visibility);
        Logger.debug("Upgrade storage info layout visibility: " + (visibility == View.GONE ? "GONE" : "VISIBLE"));
    }

    /**
     * Called only from setStorageInfo with non-null info. The true branch restores the container
     * and title only; the manage button is left as it is.
     */
    private void updateManageButton() {
        if (!this.showUpgrade) {
            this.upgradeContainer.setVisibility(View.GONE);
            this.upgradeTitleText.setVisibility(View.GONE);
            AccessibilityUtils.hideView(this.manageButton);
            return;
        }
        this.upgradeContainer.setVisibility(View.VISIBLE);
        this.upgradeTitleText.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the three known level names to an icon and a localised name. Any other value, including
     * null, shows level_none and hides the icon, with -1 marking "no icon".
     */
    private void updateLevelIcon() {
        int iconRes;
        SyncInfo syncInfo = SyncInfoUtils.getSyncInfo(this.context, this.account);
        String levelName = syncInfo.level;
        if ("FirstLevel".equals(levelName)) {
            iconRes = R.drawable.level_first;
            levelName = this.context.getString(R.string.level_first_name);
        } else if ("SecondLevel".equals(levelName)) {
            iconRes = R.drawable.level_second;
            levelName = this.context.getString(R.string.level_second_name);
        } else if ("ThirdLevel".equals(levelName)) {
            iconRes = R.drawable.level_third;
            levelName = this.context.getString(R.string.level_third_name);
        } else {
            levelName = this.context.getString(R.string.level_none_name);
            iconRes = -1;
        }
        if (iconRes != -1) {
            this.levelIcon.setVisibility(View.VISIBLE);
            this.levelIcon.setImageDrawable(ContextCompat.getDrawable(this.context, iconRes));
        } else {
            this.levelIcon.setVisibility(View.GONE);
        }
        this.levelText.setText(levelName);
    }

    /**
     * Only changes visibility and no flags, so a later updateUpgradeUI can make these views
     * visible again.
     */
    public void hideUpgradeViews() {
        this.upgradeLayout.setVisibility(View.GONE);
        this.upgradeContainer.setVisibility(View.GONE);
        this.subtitleText.setVisibility(View.GONE);
    }

    /**
     * Stored only; it takes effect the next time shouldHideLayout runs from an update.
     */
    public void setHideCardInfo(boolean hide) {
        this.hideCardInfo = hide;
    }

    /**
     * Does nothing before the first bind. Padded mode gives the root a bottom padding and the
     * manage button the regular top and bottom padding. Compact mode zeroes the root padding and
     * uses the compact dimensions, keeping the button's start and end padding.
     */
    public void applyCardPadding(boolean padded) {
        View view = this.rootView;
        if (view == null) {
            return;
        }
        if (padded) {
            view.setPaddingRelative(0, this.rootView.getPaddingTop(), 0, getContext().getResources().getDimensionPixelOffset(R.dimen.card_padding_bottom));
            this.manageButton.setPaddingRelative(this.manageButton.getPaddingStart(), getContext().getResources().getDimensionPixelOffset(R.dimen.manage_padding_top), this.manageButton.getPaddingEnd(), getContext().getResources().getDimensionPixelOffset(R.dimen.manage_padding_bottom));
        } else {
            view.setPaddingRelative(0, 0, 0, 0);
            this.manageButton.setPaddingRelative(this.manageButton.getPaddingStart(), getContext().getResources().getDimensionPixelOffset(R.dimen.manage_padding_top_compact), this.manageButton.getPaddingEnd(), getContext().getResources().getDimensionPixelOffset(R.dimen.manage_padding_bottom_compact));
        }
    }

    /**
     * Stored only; the views follow on the next setStorageInfo or updateUpgradeUI call.
     */
    public void setShowUpgrade(boolean show) {
        this.showUpgrade = show;
    }

    /**
     * Always stores info but renders only once bound. A null info shows capacity_unknown and makes
     * the title and remaining text INVISIBLE, which still reserves their space. It also leaves the
     * full flags unchanged and renders an empty legend.
     */
    public void setStorageInfo(StorageUsage.Info info) {
        List<StorageUsage.Info.Legend> arrayList;
        this.storageInfo = info;
        if (this.rootView == null) {
            return;
        }
        if (info == null) {
            this.capacityText.setText(getContext().getString(R.string.capacity_unknown));
            this.upgradeTitleText.setVisibility(View.INVISIBLE);
            this.remainingText.setVisibility(View.INVISIBLE);
        } else {
            this.isFull = info.isFull;
            this.isAlmostFull = info.isAlmostFull;
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            // The pair holds a number text first and a pattern containing "%s" second. Example:
            // "50" and "%s GB" gives "50 GB" in one view for RTL. For LTR it gives "50" in
            // capacityText and " GB" in usedText.
            Pair<String, String> quotaParts = StorageUtils.formatQuota(getContext(), info.totalBytes, 1);
            // In right-to-left locales the whole quota is formatted into one bidi-wrapped
            // string in capacityText and usedText is left as it was. Otherwise the number and the
            // unit text, with its "%s" removed, go into two separate views.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                String quotaText = bidiFormatter.unicodeWrap(String.format(quotaParts.second, new Object[]{quotaParts.first}));
                SpannableString spannableString = new SpannableString(quotaText);
                this.capacityText.setText(spannableString);
            } else {
                this.capacityText.setText(quotaParts.first);
                this.usedText.setText(quotaParts.second.replace("%s", ""));
            }
            // unicodeWrap keeps the usage string's direction intact when shown among text of the
            // opposite direction.
            String usage = bidiFormatter.unicodeWrap(StorageUtils.formatUsage(getContext(), info.usedBytes, 0));
            this.usageText.setText(usage);
            updateManageButton();
        }
        if (info != null) {
            arrayList = info.legends;
        } else {
            arrayList = new ArrayList<>();
        }
        // The legend is hidden when storage is full or almost full; for a null info this uses the
        // flags left by the previous info.
        this.legendText.setVisibility((this.isFull || this.isAlmostFull) ? View.GONE : View.VISIBLE);
        // The legend wraps by the text view's width, so it is rendered after layout
        this.legendText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes each setStorageInfo call render the legend
                // once, on the first layout pass after it.
                StorageAndMemberInfoPreference.this.legendText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                StorageAndMemberInfoPreference.this.renderLegend(arrayList);
            }
        });
        // info may be null here; buildEntries receives it together with the empty legend list.
        List entries = PercentageBarChart.buildEntries(arrayList, info);
        this.usageChart.setEntries(entries);
    }

    /**
     * Before the first bind the config is null, and the map is dropped rather than stored, so
     * callers must call again after binding.
     */
    public void updateUpgradeUI(Map<String, String> map) {
        if (this.storageUpgradeUIConfig == null) {
            Logger.debug("Update storage upgrade UI by cloud config. ERROR! return.");
            return;
        }
        this.storageUpgradeUIConfig.update(map);
        updateUpgradeLayout(map);
        if (this.firstBind) {
            UpgradeStats.reportFirstShow(this.storageUpgradeUIConfig);
            this.firstBind = false;
        }
    }

    /**
     * Checks the network first and only shows a toast if it is down. With showUpgrade true, the
     * manage button opens StorageManageActivity unless the guard blocks it, and the upgrade views
     * report a click unless the account or build is restricted. With showUpgrade false, all three
     * views only report a manage click, under the same restriction check.
     */
    private class ActionClickListener implements View.OnClickListener {
        private ActionClickListener() {
        }

        @Override
        public void onClick(View view) {
            String channelRefer;
            if (AppKeyJsonDecoder.isNetworkUnavailable(StorageAndMemberInfoPreference.this.context)) {
                ToastUtils.Companion.show(StorageAndMemberInfoPreference.this.context, StorageAndMemberInfoPreference.this.context.getString(R.string.network_unavailable));
                return;
            }
            if (StorageAndMemberInfoPreference.this.showUpgrade) {
                int id = view.getId();
                if (id == R.id.manage_button) {
                    if (StorageAndMemberInfoPreference.this.storageQuota.isBlocked()) {
                        return;
                    }
                    UpgradeStats.reportEntryClick();
                    StorageAndMemberInfoPreference.this.context.startActivity(new Intent(StorageAndMemberInfoPreference.this.getContext(), StorageManageActivity.class));
                } else if ((id == R.id.upgrade_layout || id == R.id.capacity_status_text) && !AccountStateUtils.isAccountRestricted() && !BuildVariantChecker.isRestricted(StorageAndMemberInfoPreference.this.context, StorageAndMemberInfoPreference.this.account)) {
                    UpgradeStats.reportUpgradeClick(StorageAndMemberInfoPreference.this.context, StorageAndMemberInfoPreference.this.account, StorageAndMemberInfoPreference.this.storageUpgradeUIConfig);
                    // Example: isFull false and isAlmostFull true gives
                    // "_button_upgrade_almostfull".
                    if (StorageAndMemberInfoPreference.this.isFull) {
                        channelRefer = "_button_upgrade_full";
                    } else {
                        channelRefer = StorageAndMemberInfoPreference.this.isAlmostFull ? "_button_upgrade_almostfull" : "_button_upgrade_notfull";
                    }
                    PreferenceViewHelper.reportClick(StorageAndMemberInfoPreference.this.getContext(), channelRefer);
                }
            } else if (!AccountStateUtils.isAccountRestricted() && !BuildVariantChecker.isRestricted(StorageAndMemberInfoPreference.this.context, StorageAndMemberInfoPreference.this.account)) {
                if (StorageAndMemberInfoPreference.this.isFull) {
                    channelRefer = "_manage_button_full";
                } else {
                    channelRefer = StorageAndMemberInfoPreference.this.isAlmostFull ? "_manage_button_almostfull" : "_manage_button_notfull";
                }
                StorageAndMemberInfoPreference.this.trackClick("600.2.1.1.16346", channelRefer);
            }
        }
    }

    /**
     * Replaces its text range with the given drawable, centred vertically in the line, and takes
     * up the drawable's bounds width.
     */
    public class DotSpan extends ReplacementSpan {
        private Drawable drawable;

        DotSpan(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override // android.text.style.ReplacementSpan
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.save();
            // Integer halves are used: top 0, bottom 40, drawable bottom 12 shifts the canvas down
            // by 20 - 6 = 14.
            canvas.translate(x, ((top + bottom) / 2) - (this.drawable.getBounds().bottom / 2));
            this.drawable.draw(canvas);
            canvas.restore();
        }

        @Override // android.text.style.ReplacementSpan
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
            // Copying the paint's own metrics keeps the dot from changing the line height; the
            // casts truncate fractional values toward zero.
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            if (fontMetricsInt != null) {
                fontMetricsInt.ascent = (int) fontMetrics.ascent;
                fontMetricsInt.bottom = (int) fontMetrics.bottom;
                fontMetricsInt.descent = (int) fontMetrics.descent;
                fontMetricsInt.leading = (int) fontMetrics.leading;
                fontMetricsInt.top = (int) fontMetrics.top;
            }
            // renderLegend sets bounds from 0, so right equals the drawable's intrinsic width.
            return this.drawable.getBounds().right;
        }
    }
}
