/*
 * Shows the cloud storage management screen: a quota header, one row per storage category, a
 * family quota row or family-share button, an upgrade entry and a floating ad. Each onResume draws
 * the rows from the stored quota, registers a status receiver and starts the quota, member and ad
 * queries. Each onPause removes the receiver and cancels all three queries, so none of them is
 * left running while the screen is hidden. Row clicks go to onPreferenceClick, which maps each key
 * to an intent or helper call and shows an info dialog when no app can handle the intent.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ad.AdFloatingView;
import com.miui.cloudservice.ad.AdInfo;
import com.miui.cloudservice.ad.AdLoader;
import com.miui.cloudservice.ad.FetchFloatingAdTask;
import com.miui.cloudservice.state.userinfo.CloudQuotaQueryTask;
import com.miui.cloudservice.state.userinfo.QueryMemberInfoTask;
import com.miui.cloudservice.state.userinfo.UserInfoQueryLauncher;
import com.miui.cloudservice.stat.StatEvent;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.ui.preference.HeaderFooterWrapperPreference;
import com.miui.cloudservice.ui.quota.QuotaInfoHelper;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.MemberInfoProvider;
import com.miui.cloudservice.util.MiDriveHelper;
import com.miui.cloudservice.util.RegionUtils;
import com.miui.cloudservice.util.BrivaTorStorageHelper;
import com.miui.cloudservice.util.UiUtils;

import miui.cloud.sync.MiCloudStatusInfo;
import miui.cloud.sync.VipInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import miui.cloud.common.XLogger;
import miuix.appcompat.app.AlertDialog;
import miuix.preference.TextPreference;

public class StorageManageFragment extends StatPreferenceFragment implements Preference.OnPreferenceClickListener {
    private TextPreference familyQuotaPreference;
    private HeaderFooterWrapperPreference familySharePreference;
    private AdFloatingView adView;
    private AdTask adTask;
    private CloudQuotaQueryTask quotaTask;
    private QueryMemberInfoTask userInfoTask;
    private Account account;
    private StorageInfoView quotaInfoView;
    private PreferenceCategory familyCategory;
    private PreferenceCategory detailCategory;
    /**
     * Created once with the fragment and reused; registerStatusReceiver and
     * unregisterStatusReceiver add and remove this same instance on every resume and pause.
     */
    private BroadcastReceiver statusReceiver = new BrivaTorStatusReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance, because the arguments are read here
        // without a null check.
        this.account = getArguments().getParcelable("account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preference list built by the superclass is placed inside this layout's container, so
        // the list and the floating ad view share one layout.
        View fragmentView = inflater.inflate(R.layout.stroage_main_layout, container, false);
        ((FrameLayout) fragmentView.findViewById(R.id.storage_pref_container))
                .addView(super.onCreateView(inflater, container, savedInstanceState));
        this.adView = fragmentView.findViewById(R.id.storage_floating_view);
        // Runs after the superclass view is built, so findPreference can reach the rows loaded
        // from the preference XML in onCreatePreferences.
        this.initPreferences();
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume step for step, so no receiver or query outlives the visible screen.
        this.unregisterStatusReceiver();
        this.cancelQuotaTask();
        this.cancelUserInfoTask();
        this.cancelAdTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.registerStatusReceiver();
        // Rows are drawn from the stored quota first so the screen is filled at once; the
        // background queries start only after that.
        this.updateStorageInfo();
        this.startQuotaTask();
        this.loadUserInfo();
        // The ad is bound from what AdLoader already holds before the fetch starts; AdTask binds
        // it again when the fetch ends.
        this.bindAdInfo();
        this.startAdTask();
    }

    @Override
    public void onStart() {
        super.onStart();
        MiCloudStatusInfo.QuotaInfo info = BrivaTorStorageHelper.getQuotaInfo(this.hostActivity);
        // With no stored quota, no exposure event is sent.
        if (info == null) {
            return;
        }

        // Full is checked before low, so a space that is both full and low is reported as
        // space_full.
        String statType = info.isSpaceFull()
                ? "space_full" : info.isSpaceLowPercent()
                ? "space_almostfull" : "space_notfull";
        StatReporter.recordEventWithData("expose",
                new ManageStatCallback(this, statType), "600.2.0.1.16345");
    }

    public Account getAccount() {
        return this.account;
    }

    // whether the item for the given key reacts to clicks
    private boolean isPreferenceVisible(String key) {
        // For example, key Music gives true, while key Drive gives true only while
        // MiDriveHelper.isRestricted() returns true; otherwise the Drive row is shown without a
        // click listener.
        return !TextUtils.equals("Drive", key) || MiDriveHelper.isRestricted();
    }

    private void unregisterStatusReceiver() {
        this.hostActivity.unregisterReceiver(this.statusReceiver);
    }

    public static StorageManageFragment newInstance(Account account) {
        StorageManageFragment fragment = new StorageManageFragment();
        Bundle args = new Bundle();
        // The account goes into the arguments bundle so that it comes back with the fragment when
        // the system recreates it.
        args.putParcelable("account", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.storage_manage_preference, rootKey);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning true marks the click as handled, and unknown keys return false. AppList,
        // Recorder and Duokan show an info dialog when no app resolves their intent, while
        // GalleryImage and Music only log a warning.
        switch (preference.getKey()) {
            case "AppList":
                StatReporter.recordEvent("category_storage_manage_page", "key_item_cloudbackup_clicked");
                Intent backupIntent = new Intent("com.miui.cloudbackup.ui.CloudBackupManageSpaceActivity.MANAGE_SPACE");
                backupIntent.setPackage("com.miui.cloudbackup");
                if (!this.startIntentSafely(backupIntent, false)) {
                    this.showInfoDialog(R.string.brivator_main_head_menu_cloud_backup, R.string.brivator_space_applist_detail);
                }
                return true;
            case "GalleryImage":
                StatReporter.recordEvent("category_storage_manage_page", "key_item_album_clicked");
                Intent mgallery = new Intent("com.miui.gallery.intent.action.CLOUD_VIEW");
                mgallery.putExtra("just-manage-storage", true);
                mgallery.setPackage("com.miui.gallery");
                this.startIntentSafely(mgallery, true);
                return true;
            case "Recorder":
                Intent intent = new Intent();
                intent.setClassName("com.android.soundrecorder", "com.android.soundrecorder.RecordPreviewActivity");
                intent.setData(Uri.parse("cloudrec://"));
                if (!this.startIntentSafely(intent, true)) {
                    this.showInfoDialog(R.string.brivator_space_soundrecorder_title, R.string.brivator_space_soundrecorder_detail);
                }
                return true;
            case "Family":
                CloudHelper.openQuotaPage(this.getContext());
                return true;
            case "Duokan":
                if (!this.startIntentSafely(new Intent("android.intent.action.VIEW",
                        Uri.parse("duokan-reader://personal/purchased")), true)) {
                    this.showInfoDialog(R.string.brivator_space_duokan_title, R.string.brivator_space_duokan_detail);
                }
                return true;
            case "Music":
                Intent mplayerIntent = new Intent("com.miui.player.local_audio_view_entry");
                mplayerIntent.setPackage("com.miui.player");
                this.startIntentSafely(mplayerIntent, true);
                return true;
            case "pref_storage_upgrade":
                StatReporter.recordEventWithData("click", (StatEvent) null, "600.2.1.1.16347");
                this.onUpgradeClicked();
                return true;
            case "Drive":
                StatReporter.recordEvent("category_storage_manage_page", "key_item_midrive_clicked");
                MiDriveHelper.openMiDriveOrInstall(this.getContext());
                return true;
            default:
                return false;
        }
    }

    private boolean startIntentSafely(Intent intent, boolean newTask) {
        if (null != intent) {
            if (newTask) {
                // setFlags replaces any flags the intent already had rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Checking for a matching activity first keeps startActivity from failing when the
            // target app is not installed; the caller gets false and decides what to show.
            if (canResolveIntent(this.getContext(), intent)) {
                this.getContext().startActivity(intent);
                return true;
            } else {
                XLogger.warn("StorageManageFragment", "cannot startActivity from intent: " + intent.toString());
            }
        }
        return false;
    }

    private static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(intent, 32);
        // Either a null or an empty list means that no installed activity handles the intent.
        return resolveInfos != null && !resolveInfos.isEmpty();
    }

    private void showInfoDialog(int title, int description) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.getContext());
        dialog.setTitle(title);
        dialog.setMessage(description);
        // A null listener means the button only closes the dialog.
        dialog.setPositiveButton(R.string.i_know, null);
        dialog.show();
    }

    private void onUpgradeClicked() {
        StatReporter.recordEvent("category_storage_manage_page", "key_vip_info_clicked");
        CloudHelper.openMemberShip(this.getContext(), "_manage_list_upgrade");
    }

    private void initPreferences() {
        HeaderFooterWrapperPreference header = (HeaderFooterWrapperPreference) this.findPreference("pref_storage_manage_header");
        this.quotaInfoView = new StorageInfoView(this.hostActivity);
        this.quotaInfoView.setShowBorder(false);
        this.quotaInfoView.setShowUpgrade(false);
        header.addView(this.quotaInfoView);

        Preference upgradePref = this.findPreference("pref_storage_upgrade");
        // In special regions the upgrade row is hidden and gets no click listener, so the upgrade
        // flow can't be reached from this screen.
        if (!RegionUtils.isSpecialRegion()) {
            this.setPreferenceListener(upgradePref, this);
            upgradePref.setVisible(true);
        } else {
            upgradePref.setVisible(false);
        }

        this.familyCategory = (PreferenceCategory) this.findPreference("pref_storage_family");
        this.detailCategory = (PreferenceCategory) this.findPreference("pref_storage_detail");

        Preference manageCloud = this.findPreference("pref_storage_manage_cloud_data");
        // This row uses its own listener instead of onPreferenceClick.
        this.setPreferenceListener(manageCloud, new ViewMoreClickListener(this));
    }

    /**
     * Rebuilds both categories from scratch on each call; it is also called by
     * BrivaTorStatusReceiver.
     */
    final void updateStorageInfo() {
        MiCloudStatusInfo.QuotaInfo info = BrivaTorStorageHelper.getQuotaInfo(this.hostActivity);
        // The header is updated even when no quota is stored, in which case createQuotaInfo
        // receives null.
        QuotaInfoHelper.QuotaInfo quotaInfo = QuotaInfoHelper
                .createQuotaInfo(this.hostActivity, info);
        this.quotaInfoView.setUIQuotaInfo(quotaInfo);
        // Old detail rows are removed before the early return, so a missing quota leaves the
        // detail list empty instead of showing old sizes.
        this.detailCategory.removeAll();
        if (info == null) {
            return;
        }

        // update storage category preferences
        List<QuotaInfoHelper.QuotaInfo.QuotaItem> items = QuotaInfoHelper
                .createQuotaItems(this.hostActivity, info);
        QuotaInfoHelper.QuotaInfo.QuotaItem familyQuota = null;
        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        for (QuotaInfoHelper.QuotaInfo.QuotaItem item : items) {
            // The Family item is kept out of the detail list and shown in the family category
            // instead; if several items carry that key, the last one wins.
            if ("Family".equals(item.categoryKey)) {
                familyQuota = item;
            } else {
                // Items without an icon are skipped and get no row.
                if (null != item.icon) {
                    TextPreference preference = new TextPreference(this.hostActivity);
                    preference.setKey(item.categoryKey);
                    preference.setTitle(item.title);
                    preference.setIcon(UiUtils.getScaledIcon(this.hostActivity, item.icon));
                    String quota = BrivaTorStorageHelper.formatStorageSize(this.hostActivity, item.bytes, 1);
                    // unicodeWrap isolates the size text so its numbers and unit keep their order
                    // in right-to-left layouts.
                    quota = bidiFormatter.unicodeWrap(quota);
                    preference.setText(quota);

                    if (this.isPreferenceVisible(preference.getKey())) {
                        preference.setOnPreferenceClickListener(this);
                    }
                    this.detailCategory.addPreference(preference);
                }
            }
        }

        // update family category preferences
        this.familyCategory.removeAll();
        if (null != familyQuota) {
            // The share row was removed by removeAll above, so its reference is dropped here.
            this.familySharePreference = null;

            this.familyQuotaPreference = new TextPreference(this.hostActivity);
            this.familyQuotaPreference.setKey(familyQuota.categoryKey);
            this.familyQuotaPreference.setTitle(this.getString(R.string.brivator_storage_family_quota));
            String quota = BrivaTorStorageHelper.formatStorageSize(this.hostActivity, familyQuota.bytes, 1);
            quota = bidiFormatter.unicodeWrap(quota);
            this.familyQuotaPreference.setText(quota);
            if (this.isPreferenceVisible(this.familyQuotaPreference.getKey())) {
                this.familyQuotaPreference.setOnPreferenceClickListener(this);
            }
            this.familyCategory.addPreference(this.familyQuotaPreference);
        } else {
            this.familyQuotaPreference = null;
            // With no family quota, the share-family button is offered only at levels ThirdLevel
            // and SecondLevel; any other level leaves the family category empty.
            VipInfo levelInfo = MemberInfoProvider.getMemberInfo(this.hostActivity, this.account);
            if ("ThirdLevel".equals(levelInfo.level) || "SecondLevel".equals(levelInfo.level)) {
                View shareFamilyButton = LayoutInflater.from(this.hostActivity).inflate(R.layout.preference_share_family, null);
                shareFamilyButton.findViewById(R.id.tv_share_family).setOnClickListener(new ShareFamilyClickListener(this));
                this.familySharePreference = new HeaderFooterWrapperPreference(this.hostActivity);
                this.familySharePreference.addView(shareFamilyButton);
                this.familyCategory.addPreference(this.familySharePreference);
            } else {
                this.familySharePreference = null;
            }
        }
    }

    private void startQuotaTask() {
        // Any running query is cancelled before a new one starts, so at most one runs at a time;
        // the member and ad tasks follow the same pattern.
        this.cancelQuotaTask();
        this.quotaTask = UserInfoQueryLauncher.startQueryCloudQuota(this.hostActivity);
    }

    private void cancelQuotaTask() {
        if (null != this.quotaTask) {
            this.quotaTask.cancel(true);
            // Clearing the field lets later cancel calls find nothing to stop.
            this.quotaTask = null;
        }
    }

    private void loadUserInfo() {
        this.cancelUserInfoTask();
        this.userInfoTask = UserInfoQueryLauncher.startQueryMemberInfo(this.hostActivity);
    }

    private void cancelUserInfoTask() {
        if (null != this.userInfoTask) {
            this.userInfoTask.cancel(true);
            this.userInfoTask = null;
        }
    }

    private void bindAdInfo() {
        AdInfo adInfo = AdLoader.loadValid(this.hostActivity, "8692012980109824");
        this.adView.setAdInfo(adInfo);
    }

    private void startAdTask() {
        this.cancelAdTask();
        this.adTask = new AdTask(this.hostActivity, this);
        // Runs on the executor that FetchFloatingAdTask exposes.
        this.adTask.executeOnExecutor(FetchFloatingAdTask.executor, new Void[0]);
    }

    private void cancelAdTask() {
        if (null != this.adTask) {
            this.adTask.cancel(true);
            this.adTask = null;
        }
    }

    @Override
    protected String getStatPageName() {
        return "StorageManageFragment";
    }

    private static class AdTask extends FetchFloatingAdTask {
        /**
         * A weak reference lets the fragment be collected while a fetch is still pending, in which
         * case onPostExecute does nothing for it.
         */
        private WeakReference<StorageManageFragment> fragmentRef;

        public AdTask(Context context, StorageManageFragment fragment) {
            super(context, "8692012980109824");
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            StorageManageFragment fragment = this.fragmentRef.get();
            if (null != fragment) {
                // Rebinds the ad after the fetch and clears the fragment's task field, because
                // this task is finished and needs no cancel.
                fragment.bindAdInfo();
                fragment.adTask = null;
            }
        }
    }

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only this status action is delivered to the receiver.
        filter.addAction("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED");
        this.hostActivity.registerReceiver(this.statusReceiver, filter);
    }
}
