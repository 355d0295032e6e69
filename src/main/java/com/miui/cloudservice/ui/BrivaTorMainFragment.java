/*
 * Builds and runs the main cloud-settings page for one account. The page has a header with banners
 * and storage quota, a set of feature cards, one toggle per sync authority, a sync-mode checkbox
 * and an optional lab category. onCreate checks the privacy policy and starts two startup queries
 * on a private two-thread executor, with a 3000 ms fallback posted on a main-thread handler.
 * onResume registers a broadcast receiver and starts the status, banner, quota, member, push-cache
 * and ad tasks, and onPause cancels them. Turning a sync toggle on runs applyAuthorityAction, a
 * chain of steps chosen by a bit mask; a step may open UI, and the flow then resumes from
 * onActivityResult or a dialog callback with a later step value.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ad.AdFloatingView;
import com.miui.cloudservice.ad.AdInfo;
import com.miui.cloudservice.ad.AdLoader;
import com.miui.cloudservice.ad.AdPopupActivity;
import com.miui.cloudservice.ad.FetchFloatingAdTask;
import com.miui.cloudservice.cloudcontrol.ConfigManager;
import com.miui.cloudservice.merge.DataMergeManager;
import com.miui.cloudservice.velvator.activate.VelvaTorActivator;
import com.miui.cloudservice.velvator.base.ErrorCode;
import com.miui.cloudservice.velvator.base.VelvaTorExecutors;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;
import com.miui.cloudservice.security.VelvaTorSupport;
import com.miui.cloudservice.security.task.VelvaTorSupportTask;
import com.miui.cloudservice.notify.FamilyRoleTask;
import com.miui.cloudservice.notify.NotifyHelper;
import com.miui.cloudservice.notify.QueryUpdateTask;
import com.miui.cloudservice.notify.UpdateHelper;
import com.miui.cloudservice.privacy.PrivacyHelper;
import com.miui.cloudservice.privacy.PrivacyPolicy;
import com.miui.cloudservice.privacy.PrivacyPolicyStore;
import com.miui.cloudservice.push.webpush.PushWebUrlInfo;
import com.miui.cloudservice.sharelocation.ShareLocationHelper;
import com.miui.cloudservice.sharing.ProviderPermissions;
import com.miui.cloudservice.sharing.SyncFilters;
import com.miui.cloudservice.sharing.status.AccountStatus;
import com.miui.cloudservice.sharing.status.AccountStatusTask;
import com.miui.cloudservice.sharing.status.FindDeviceStatus;
import com.miui.cloudservice.sharing.status.FindDeviceStatusTask;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.stat.SyncStateStatHelper;
import com.miui.cloudservice.state.userinfo.CloudQuotaQueryTask;
import com.miui.cloudservice.state.userinfo.PrivacyKeyCheckTask;
import com.miui.cloudservice.state.userinfo.QueryMemberInfoTask;
import com.miui.cloudservice.state.userinfo.UserInfoQueryLauncher;
import com.miui.cloudservice.sync.SyncPreferenceCreator;
import com.miui.cloudservice.sync.banner.BannerInfo;
import com.miui.cloudservice.sync.banner.BannerQueryTask;
import com.miui.cloudservice.sync.banner.BannerStorage;
import com.miui.cloudservice.sync.banner.BannerView;
import com.miui.cloudservice.sync2.SyncConditions;
import com.miui.cloudservice.sync2.SyncStateObserver;
import com.miui.cloudservice.ui.preference.HeaderFooterWrapperPreference;
import com.miui.cloudservice.ui.preference.SyncTitleView;
import com.miui.cloudservice.ui.quota.QuotaInfoHelper;
import com.miui.cloudservice.util.AccountStatusChecker;
import com.miui.cloudservice.util.AccountUtils;
import com.miui.cloudservice.util.BitMaskUtils;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.ConfusionAuthHelper;
import com.miui.cloudservice.util.MiDriveHelper;
import com.miui.cloudservice.util.NetworkUtils;
import com.miui.cloudservice.util.PackageWhitelist;
import com.miui.cloudservice.util.PermissionUtils;
import com.miui.cloudservice.util.PreferenceSyncUtil;
import com.miui.cloudservice.util.ResourceUtils;
import com.miui.cloudservice.util.ShortcutHelper;
import com.miui.cloudservice.util.BrivaTorStorageHelper;
import com.miui.cloudservice.util.SyncPolicyHelper;
import com.miui.cloudservice.util.SyncProvisionHelper;
import com.miui.cloudservice.util.SyncSettingsUtils;
import com.miui.cloudservice.util.UiUtils;
import com.miui.cloudservice.util.UnmergeDialogHelper;
import com.miui.cloudservice.wxapi.WXEntryActivity;
import app.sync.util.BuildInfo;
import app.sync.util.ProviderFilters;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.cloud.content.MiSyncPolicyResolver;
import miui.cloud.content.MiuiIntent;
import miui.cloud.sync.MiCloudStatusInfo;

import miuix.preference.TextPreference;

/**
 * Page fragment that listens to its own preferences: value changes go to onPreferenceChange and
 * card or toggle clicks go to onPreferenceClick.
 */
public class BrivaTorMainFragment extends StatPreferenceFragment
    implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
  /**
   * Preference keys from the inflated XML, looked up in initPreferences; the card keys further
   * down are set on preferences built in code.
   */
  private static final String KEY_CATEGORY_SPECIAL_FUNC = "category_special_function";
  private static final String KEY_CATEGORY_CLOUDLAB = "category_cloudlab";

  /**
   * Protected and returned by getSyncCategoryKey, so other code can find the category that holds
   * the sync toggles.
   */
  protected static final String KEY_CATEGORY_SYNC_ITEMS = "category_sync_items";
  private static final String KEY_CATEGORY_SYNC_MODE = "category_sync_mode";
  /**
   * Key of the sync-mode checkbox that setupPreferenceItems builds; onPreferenceChange tells it
   * apart from other preferences by this key.
   */
  private static final String KEY_PREF_SYNC_MODE = "pref_sync_mode";
  private static final String KEY_PREF_SYNC_ITEMS_HEADER = "pref_sync_items_header";

  private static final String KEY_PREF_MAIN_PAGE_HEADER = "pref_main_page_header";

  /**
   * Keys given to the cards built in code; handleSpecialCard maps each one to its click action.
   */
  private static final String KEY_CLOUD_BACKUP = "pref_cloud_backup";

  private static final String KEY_RECYCLE_BIN = "pref_recycle_bin";

  private static final String KEY_FIND_DEVICE = "pref_find_device";

  private static final String KEY_MI_DRIVE = "pref_mi_drive";

  /**
   * Category names passed to StatReporter.recordCountEvent. The recycle bin click is counted under
   * the storage category, and the other cards under the main-page category.
   */
  private static final String KEY_MAIN_PAGE_CATEGORY_NAME = "category_main_page";

  private static final String KEY_STORAGE_MANAGE_CATEGORY_NAME =
      "category_storage_manage_page";

  /**
   * Event names counted with the category names above, one for each card click.
   */
  private static final String KEY_CLOUD_BACKUP_CARD_CLICKED = "key_cloud_backup_card_clicked";

  private static final String KEY_LOCATION_CARD_CLICKED = "key_find_device_card_clicked";

  private static final String KEY_RECYCLE_BIN_CARD_CLICKED = "key_recycle_bin_card_clicked";

  private static final String KEY_MI_DRIVE_CARD_CLICKED = "key_midrive_card_clicked";

  /**
   * Passed to AccountStatusChecker.buildDetailIntent when the backup card is clicked.
   */
  private static final String BACKUP_POS_ON_TOP = "pos_on_top";

  /**
   * One of five actions registerStatusReceiver subscribes to.
   */
  private static final String ACTION_BRIVATOR_STATUS_INFO_CHANGED =
      "com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED";

  /**
   * Package-visible, and also one of the actions the status receiver listens for.
   */
  static final String ACTION_CLOUD_BANNER = "action_cloud_banner";

  private static final String ACTION_BACKUP = "com.miui.cloudbackup.action.update";

  // Request codes
  private static final int REQUESTCODE_ACTIVATE_MERGE_DATA = 1000;

  /**
   * Request code for velvator activation; onActivityResult reads the authority back from the
   * "request_context" bundle.
   */
  private static final int REQUESTCODE_ACTIVATE_VELVATOR = 1001;

  /**
   * Used by requestAuthorityPermission and checked in onRequestPermissionsResult.
   */
  private static final int REQUESTCODE_REQUEST_AUTHORITY_PERMISSION = 10000;

  /**
   * Set in onCreateView; the floating ad layout is inflated into it and initPreferences looks up
   * the progress bar in it.
   */
  View rootView;
  /**
   * Created in setupPreferenceItems and null before that, so refreshBanners checks for null.
   */
  BannerView bannerView;
  private HeaderFooterWrapperPreference mainPageHeader;
  private StorageInfoView storageInfoView;
  /**
   * Null when the backup app is not installed; updateAccountStatus and loadAutoSyncStatus then do
   * nothing.
   */
  private TextPreference cloudBackupPref;
  /**
   * Null when find-device is unsupported; updateFindDeviceStatus and loadFindDeviceStatus then do
   * nothing.
   */
  private TextPreference findDevicePref;
  private PreferenceCategory specialFunctionCategory;
  private PreferenceCategory syncItemsCategory;
  private HeaderFooterWrapperPreference syncItemsHeader;
  private PreferenceCategory syncModeCategory;
  private PreferenceCategory cloudLabCategory;
  /**
   * Read from the "account" argument in onCreate; most loaders and helpers need it from then on.
   */
  private Account account;
  /**
   * Set in onAttach only when the host activity implements the callback; notifyCardListener skips
   * it when null.
   */
  private UpdateHelper.UpdateResultCallback updateResultCallback;

  /**
   * True only for a manual refresh through refreshAll. It changes which tasks onLoadFinished waits
   * for, lets the update promo skip its notify check, and stops the notify from being recorded.
   */
  private boolean forceRefresh;

  /**
   * Holds the filtered and sorted authority list for this fragment, so later calls reuse the first
   * result.
   */
  private AuthorityCache authorityCache = new AuthorityCache();

  /**
   * Handles to running background work. Each has a cancel helper; most of the helpers set the
   * handle back to null.
   */
  private FindDeviceQueryTask findDeviceStatusTask;
  private SyncStatusTask syncStatusTask;
  private BannerQueryTask bannerTask;
  private RecommendTask recommendTask;
  private CloudQuotaQueryTask cloudQuotaTask;
  private UserInfoCheckTask userInfoCheckTask;
  private QueryMemberInfoTask memberInfoTask;
  private SyncCheckTask syncCheckTask;
  private PushWebUrlInfo.CacheClearTask cacheClearTask;
  private AdTask adTask;
  private VelvatorTask velvatorTask;
  /**
   * Created in setupAll and torn down in onDestroyView.
   */
  private SyncStateObserver accountStateMonitor;

  /**
   * Main-looper handler created in onCreate before loadAfterPrivacy, which posts delayedTask on
   * it.
   */
  Handler handler;

  /**
   * Shared by SyncCheckTask and RecommendTask; with two threads both startup queries run at the
   * same time. Shut down in onDestroy.
   */
  private final ExecutorService executor = Executors.newFixedThreadPool(2);

  /**
   * Tracks registration so unregisterStatusReceiver calls unregisterReceiver only after
   * registerReceiver; Android throws IllegalArgumentException for a receiver that is not
   * registered.
   */
  private boolean receiverRegistered = false;

  private BroadcastReceiver statusReceiver =
      new BrivatorStatusReceiver(this);

  /**
   * Dialogs kept in fields so the dismiss helpers and onDestroy can close them.
   */
  private miuix.appcompat.app.AlertDialog privacyUpdateDialog;
  private miuix.appcompat.app.AlertDialog privacyRejectDialog;
  private miuix.appcompat.app.AlertDialog permissionDialog;
  private miuix.appcompat.app.AlertDialog shortcutDialog;
  private miuix.appcompat.app.AlertDialog promoDialog;
  private miuix.appcompat.app.AlertDialog privacyRevokeDialog;
  private miuix.appcompat.app.AlertDialog authDialog;
  private miuix.appcompat.app.AlertDialog findDeviceUnavailableDialog;

  /**
   * Milliseconds between starting the startup queries and running delayedTask, unless
   * onLoadFinished cancels it first.
   */
  private static final int DELAY_MONITOR_TIME = 3000;

  /**
   * Package whose resources isFindDeviceSupported reads the FIND_DEVICE_SUPPORTED boolean from.
   */
  private static final String XIAOMI_ACCOUNT_PKG = "com.xiaomi.account";

  private static final String FIND_DEVICE_SUPPORTED =
      "support_find_device_in_cn_rom";

  private AdFloatingView floatingAdView;

  /**
   * Cancels the quota query with a false interrupt flag and clears the handle, so onResume can
   * start a new one.
   */
  private void cancelUserInfoLoad() {
    if (cloudQuotaTask != null) {
      cloudQuotaTask.cancel(false);
      cloudQuotaTask = null;
    }
  }

  /**
   * Shows the banners stored for the current account name. account must already be set, which
   * onCreate does.
   */
  final void refreshBanners() {
    if (bannerView != null) {
      BannerInfo bannerInfo =
          BannerStorage.loadBannerInfo(hostActivity, account.name);
      bannerView.setBanners(bannerInfo);
    }
  }

  /**
   * Cancels the family-role task but keeps the handle, so onLoadFinished and
   * showFamilyDialogIfNeeded can still call isFinished and getResult on it.
   */
  private void cancelCardLoader() {
    if (syncCheckTask != null) {
      syncCheckTask.cancel(true);
    }
  }

  /**
   * Rebuilds the quota header from the stored quota info; does nothing until setupPreferenceItems
   * has created storageInfoView.
   */
  final void refreshQuota() {
    if (storageInfoView != null) {
      miuix.appcompat.app.AppCompatActivity activity = hostActivity;
      QuotaInfoHelper.QuotaInfo quotaInfo =
          QuotaInfoHelper.createQuotaInfo(
              activity, BrivaTorStorageHelper.getQuotaInfo(activity));
      storageInfoView.setUIQuotaInfo(quotaInfo);
    }
  }

  /**
   * Runs only when a query is pending. The card is then set to the error status so its text does
   * not stay at "reading".
   */
  private void cancelFindDeviceStatus() {
    if (findDeviceStatusTask != null) {
      findDeviceStatusTask.cancel(true);
      findDeviceStatusTask = null;
      // STATUS_LOAD_OTHER_ERROR falls into the default branch of updateFindDeviceStatus, which
      // shows the failure text.
      updateFindDeviceStatus(FindDeviceStatus.STATUS_LOAD_OTHER_ERROR);
    }
  }

  private void cancelAdTask() {
    if (adTask != null) {
      adTask.cancel(true);
      adTask = null;
    }
  }

  private void cancelVelvatorTask() {
    if (velvatorTask != null) {
      velvatorTask.cancel(true);
      velvatorTask = null;
    }
  }

  private void cancelUserInfoState() {
    if (memberInfoTask != null) {
      memberInfoTask.cancel(false);
      memberInfoTask = null;
    }
  }

  private void cancelUserInfoCheck() {
    if (userInfoCheckTask != null) {
      userInfoCheckTask.cancel(false);
      userInfoCheckTask = null;
    }
  }

  /**
   * Both helpers push a failure status to their card when a query was still running.
   */
  private void cancelSyncLoaders() {
    cancelSyncStatus();
    cancelFindDeviceStatus();
  }

  /**
   * Like cancelCardLoader, keeps the handle so its result and isFinished stay readable.
   */
  private void cancelRecommendLoader() {
    if (recommendTask != null) {
      recommendTask.cancel(true);
    }
  }

  /**
   * Used when the remote key check fails: marks privacy as not granted and turns off all syncs.
   */
  private void clearPrivacyState() {
    PrivacyHelper.setPrivacyGranted(hostActivity, false);
    PrivacyHelper.closeAllSyncs(hostActivity);
  }

  /**
   * Given to the SyncStateObserver in startAccountStateMonitor and removed again in
   * stopAccountMonitor.
   */
  private final SyncStateObserver.SyncStateCallback syncStateCallback =
      new HostCallback(this);

  private void dismissAuthDialog() {
    if (authDialog != null) {
      authDialog.dismiss();
    }
  }

  private void dismissPermissionDialog() {
    if (permissionDialog != null) {
      permissionDialog.dismiss();
    }
  }

  private void dismissPrivacyRejectDialog() {
    if (privacyRejectDialog != null) {
      privacyRejectDialog.dismiss();
    }
  }

  private void dismissPrivacyRevokeDialog() {
    if (privacyRevokeDialog != null) {
      privacyRevokeDialog.dismiss();
    }
  }

  private void dismissPrivacyUpdateDialog() {
    if (privacyUpdateDialog != null) {
      privacyUpdateDialog.dismiss();
    }
  }

  private void dismissShortcutDialog() {
    if (shortcutDialog != null) {
      shortcutDialog.dismiss();
    }
  }

  /**
   * Posted DELAY_MONITOR_TIME after the startup queries begin. onLoadFinished and refreshAll
   * remove it, and onDestroyView clears every message on the handler.
   */
  private final Runnable delayedTask =
      new ContinueAfterPrivacyRunnable(this);

  /**
   * Shows at most one startup dialog, and none while promoDialog is already showing. The family
   * storage dialog wins when the role result is notifiable and storage notifications are allowed.
   * Otherwise an update dialog appears when the recommend result has info and either forceRefresh
   * is set or UpdateHelper allows a notify. Example: role result null and update info present with
   * forceRefresh true gives the update dialog.
   */
  final void showFamilyDialogIfNeeded() {
    if (canShowPromo()) {
      FamilyRoleTask.FamilyRoleResult familyRoleResult = null;
      if (syncCheckTask != null) {
        familyRoleResult = syncCheckTask.getResult();
      }
      if (familyRoleResult != null
          && NotifyHelper.isFamilyNotifiable(familyRoleResult.roleInfo)
          && NotifyHelper.canNotifyStorage(hostActivity)) {
        showFamilyRoleDialog(familyRoleResult);
      } else {
        QueryUpdateTask.UpdateResult updateResult = null;
        if (recommendTask != null) {
          updateResult = recommendTask.getResult();
        }
        if (updateResult != null && updateResult.info != null) {
          if (forceRefresh || UpdateHelper.canNotifyUpdate(hostActivity)) {
            showPromoCard(updateResult);
          }
        }
      }
    }
  }

  /**
   * inflate with a root attaches the layout to rootView and returns rootView, so the lookup below
   * searches the whole page.
   */
  private void initFloatingAd() {
    final View floatingAdView =
        hostActivity
            .getLayoutInflater()
            .inflate(R.layout.ad_floating_view, (ViewGroup)rootView);
    this.floatingAdView = floatingAdView.findViewById(R.id.main_floating_view);
  }

  /**
   * Needs rootView from onCreateView and the preferences from onCreatePreferences.
   * setupPreferenceItems must run before refreshBanners and before the pre-draw listener, because
   * it creates bannerView.
   */
  final void initPreferences() {
    mainPageHeader = (HeaderFooterWrapperPreference) findPreference(KEY_PREF_MAIN_PAGE_HEADER);
    specialFunctionCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_SPECIAL_FUNC);
    syncItemsCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_SYNC_ITEMS);
    syncItemsHeader = (HeaderFooterWrapperPreference) findPreference(KEY_PREF_SYNC_ITEMS_HEADER);
    syncModeCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_SYNC_MODE);
    cloudLabCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_CLOUDLAB);
    setupPreferenceItems();
    // Hides the loading indicator once the header and cards exist.
    rootView.findViewById(R.id.preview_progress_bar).setVisibility(View.GONE);
    refreshBanners();
    refreshQuota();
    bannerView.getViewTreeObserver().addOnPreDrawListener(new BannerPreDrawListener(this));
  }

  /**
   * The sync toggles are added before updateSyncStates so their state gets refreshed.
   * initFloatingAd runs before refreshFloatingAd and loadFloatingAd, which both return early while
   * floatingAdView is null.
   */
  final void initMainPage() {
    addSyncPreferences(getPreferenceManager().getContext(), account, authorityCache.getAuthorities(hostActivity, account));
    initFloatingAd();
    updateSyncStates();
    refreshFloatingAd();
    loadStatuses();
    loadFloatingAd();
    setupAll();
  }

  private void cancelPushTask() {
    if (cacheClearTask != null) {
      cacheClearTask.cancel(false);
      cacheClearTask = null;
    }
  }

  /**
   * Stops all observer registrations and drops the callback; safe to call before setupAll because
   * of the null check.
   */
  private void stopAccountMonitor() {
    if (accountStateMonitor != null) {
      accountStateMonitor.unregisterAll(hostActivity);
      accountStateMonitor.clearCallback();
    }
  }

  /**
   * Like cancelFindDeviceStatus: only a pending query is cancelled, and the backup card then shows
   * the failure text.
   */
  private void cancelSyncStatus() {
    if (syncStatusTask != null) {
      syncStatusTask.cancel(true);
      syncStatusTask = null;
      updateAccountStatus(AccountStatus.STATUS_LOAD_FAILED);
    }
  }

  /**
   * The flag is cleared here so a second onPause does not unregister again.
   */
  private void unregisterStatusReceiver() {
    if (receiverRegistered) {
      hostActivity.unregisterReceiver(statusReceiver);
      receiverRegistered = false;
    }
  }

  /**
   * Builds the provider list once. Later calls return the same list, even with a different account
   * argument.
   */
  private class AuthorityCache {
    private List<String> authorities;

    public List<String> getAuthorities(
        Context context, Account account) {
      if (authorities == null) {
        ProviderFilters filters =
            new ProviderFilters(context, account);
        // Loads the providers, then adds the default filter and the priority sorter, before
        // reading the result.
        filters.load();
        filters.addFilter(ProviderFilters.DEFAULT_FILTER);
        filters.addFilter(SyncFilters.prioritySorter);
        authorities = filters.getProviders();
      }
      return authorities;
    }
  }

  private void cancelBannerTask() {
    if (bannerTask != null) {
      bannerTask.cancel(false);
      bannerTask = null;
    }
  }

  /**
   * True when no promo dialog exists or the last one is no longer showing.
   */
  private boolean canShowPromo() {
    return promoDialog == null || !promoDialog.isShowing();
  }

  /**
   * Runs after the velvator support task and re-applies the enabled state to every whitelisted
   * preference that exists on this page.
   */
  private void updateAccountPreferences() {
    // Asks for support again after the task has finished, instead of taking a value from the task.
    boolean velvaTorSupported =
        VelvaTorSupport.isSupported(getActivity(), account);
    List<String> packages = PackageWhitelist.packages;
    for (String key : packages) {
      BrivaTorSettingPreference pref = (BrivaTorSettingPreference) findPreference(key);
      if (pref != null) {
        pref.setEnabled(velvaTorSupported);
      }
    }
  }

  /**
   * Shows the stored ad for the floating slot; a no-op until initFloatingAd has run.
   */
  private void refreshFloatingAd() {
    if (floatingAdView == null) {
      return;
    }
    AdInfo adInfo =
        AdLoader.loadValid(hostActivity, "8692073817440512");
    floatingAdView.setAdInfo(adInfo);
  }

  /**
   * Called when either startup task finishes. The ternary binds looser than ||. On a forced
   * refresh only recommendTask must be done; otherwise both syncCheckTask and recommendTask must
   * be. Example: in a normal load the first task to finish returns here and the second goes on.
   */
  private void onLoadFinished() {
    if (forceRefresh ? !recommendTask.isFinished() : !syncCheckTask.isFinished()
        || !recommendTask.isFinished()) {
      return;
    }
    // Both results are in, so the fallback runnable is no longer needed.
    cancelDelayedTask();
    showFamilyDialogIfNeeded();
  }

  /**
   * Without a network no queries start and no fallback is posted. The fallback is scheduled before
   * the tasks start, so onLoadFinished can always remove it.
   */
  private void loadAfterPrivacy() {
    if (!NetworkUtils.isNetworkConnected(hostActivity)) {
      return;
    }
    scheduleDelayedTask();
    startCardLoad();
    startRecommendLoad(false);
  }

  /**
   * The remote key check runs only on non-international builds.
   */
  private void checkUserInfo() {
    if (!BuildInfo.isInternationalBuild()) {
      checkUserInfoRemote();
    }
  }

  /**
   * Static with a weak reference, so a pending fetch does not hold the fragment.
   */
  private static class AdTask extends FetchFloatingAdTask {
    private WeakReference<BrivaTorMainFragment> parentRef;

    public AdTask(
        Context context, BrivaTorMainFragment parent) {
      super(
          context,
          "8692073817440512");
      // Nothing happens after the fetch once the fragment has been collected.
      this.parentRef = new WeakReference<>(parent);
    }

    @Override
    protected void onPostExecute(Void params) {
      super.onPostExecute(params);
      BrivaTorMainFragment parent = parentRef.get();
      if (parent == null) {
        return;
      }
      // Shows the freshly fetched ad, then clears the handle so cancelAdTask has nothing to
      // cancel.
      parent.refreshFloatingAd();
      parent.adTask = null;
    }
  }

  /**
   * Static with a weak reference; after its support check it re-applies the enabled state of the
   * whitelisted toggles.
   */
  private static class VelvatorTask extends VelvaTorSupportTask {
    private WeakReference<BrivaTorMainFragment> parentRef;

    public VelvatorTask(
        Context context, Account account, BrivaTorMainFragment parent) {
      super(context, account);
      this.parentRef = new WeakReference<>(parent);
    }

    @Override
    protected void onPostExecute(Void params) {
      super.onPostExecute(params);
      BrivaTorMainFragment parent = parentRef.get();
      if (parent != null) {
        parent.updateAccountPreferences();
      }
    }
  }

  /**
   * Static with a weak reference to the fragment.
   */
  private static class UserInfoCheckTask extends PrivacyKeyCheckTask {
    private final WeakReference<BrivaTorMainFragment> parentRef;

    public UserInfoCheckTask(BrivaTorMainFragment parent) {
      this.parentRef = new WeakReference<>(parent);
    }

    @Override
    protected void onPostExecute(Boolean pass) {
      BrivaTorMainFragment parent = parentRef.get();

      if (parent != null) {
        // A null result means no answer, so nothing is shown and super.onPostExecute is skipped.
        if (pass == null) {
          return;
        } else if (!pass) {
          parent.showPrivacyRevokeDialog();
          parent.clearPrivacyState();
        }
      }

      super.onPostExecute(pass);
    }
  }

  /**
   * Static with a weak reference. The recommendTask handle is not cleared, because onLoadFinished
   * reads isFinished from it.
   */
  private static class RecommendTask extends QueryUpdateTask {
    private final WeakReference<BrivaTorMainFragment> parentRef;

    public RecommendTask(
        Context context, BrivaTorMainFragment parent) {
      super(context);
      this.parentRef = new WeakReference<>(parent);
    }

    @Override
    protected void onPostExecute(QueryUpdateTask.UpdateResult updateResult) {
      super.onPostExecute(updateResult);

      BrivaTorMainFragment parent = parentRef.get();
      if (parent == null) {
        return;
      }

      // Saves the new version first, then tells the host activity, then checks whether both
      // startup results are ready.
      parent.applyCardResult(updateResult);

      parent.notifyCardListener(updateResult);
      parent.onLoadFinished();
    }
  }

  /**
   * Static with a weak reference; it only reports completion through onLoadFinished.
   */
  private static class SyncCheckTask extends FamilyRoleTask {
    private final WeakReference<BrivaTorMainFragment> parentRef;

    public SyncCheckTask(
        Context context, BrivaTorMainFragment parent) {
      super(context);
      this.parentRef = new WeakReference<>(parent);
    }

    @Override
    protected void onPostExecute(FamilyRoleTask.FamilyRoleResult familyRoleResult) {
      super.onPostExecute(familyRoleResult);

      BrivaTorMainFragment parent = parentRef.get();
      if (parent == null) {
        return;
      }
      parent.onLoadFinished();
    }
  }

  /**
   * Inner class, so it reads hostActivity and writes findDeviceStatusTask on the fragment
   * directly.
   */
  private class FindDeviceQueryTask extends FindDeviceStatusTask {
    public FindDeviceQueryTask(Context context) {
      super(context);
    }

    @Override
    protected void onPostExecute(FindDeviceStatus status) {
      super.onPostExecute(status);
      // An RPC error gets a toast as well as the failure text, which updateFindDeviceStatus shows
      // through its default branch.
      if (status == FindDeviceStatus.STATUS_LOAD_RPC_ERROR) {
        Toast.makeText(
            hostActivity,
            R.string.find_device_operation_failure_rpc,
            Toast.LENGTH_LONG)
            .show();
      }
      updateFindDeviceStatus(status);
      // Cleared after the update so cancelFindDeviceStatus does not overwrite the result with an
      // error.
      findDeviceStatusTask = null;
    }
  }

  /**
   * Inner class that writes the result to the backup card and then clears its own handle.
   */
  private class SyncStatusTask extends AccountStatusTask {
    public SyncStatusTask(Context context, Account account) {
      super(context, account);
    }

    @Override
    protected void onPostExecute(AccountStatus status) {
      super.onPostExecute(status);
      updateAccountStatus(status);
      syncStatusTask = null;
    }
  }

  /**
   * Subscribes to five actions. onResume registers and onPause unregisters, so the receiver is
   * active only while the page is resumed.
   */
  private void registerStatusReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(MiuiIntent.get_ACTION_ENABLE_FIND_DEVICE_COMPLETED());
    filter.addAction(MiuiIntent.get_ACTION_BRIVATOR_SIM_STATE_CHANGED());
    filter.addAction(ACTION_BRIVATOR_STATUS_INFO_CHANGED);
    filter.addAction(ACTION_CLOUD_BANNER);
    filter.addAction(ACTION_BACKUP);
    hostActivity.registerReceiver(statusReceiver, filter);
    receiverRegistered = true;
  }

  /**
   * Builds a new observer on each call, registers it and then attaches the callback.
   */
  private void startAccountStateMonitor() {
    accountStateMonitor = new SyncStateObserver();
    accountStateMonitor.registerAll(hostActivity);
    accountStateMonitor.setCallback(syncStateCallback);
  }

  private void cancelDelayedTask() {
    handler.removeCallbacks(delayedTask);
  }

  private void scheduleDelayedTask() {
    handler.postDelayed(delayedTask, DELAY_MONITOR_TIME);
  }

  /**
   * Builds the header views and the cards. Cards are added in order backup, find device, drive and
   * recycle bin; the first three are conditional and the recycle bin card is always added. All the
   * cards route clicks to onPreferenceClick.
   */
  private void setupPreferenceItems() {
    bannerView = new BannerView(hostActivity);
    storageInfoView = new StorageInfoView(hostActivity);
    storageInfoView.setShowBorder(true);
    storageInfoView.setShowUpgrade(true);
    mainPageHeader.addView(bannerView);
    mainPageHeader.addView(storageInfoView);
    // The manage-space preference gets its own listener instead of this fragment.
    setPreferenceListener("pref_manage_space", new StorageManageClickListener(this));

    if(AccountStatusChecker.isCloudBackupInstalled(hostActivity)){
      cloudBackupPref = new TextPreference(hostActivity);
      cloudBackupPref.setKey(KEY_CLOUD_BACKUP);
      cloudBackupPref.setTitle(R.string.brivator_main_head_menu_cloud_backup);
      cloudBackupPref.setIcon(
          UiUtils.getScaledDrawableById(hostActivity, R.drawable.pref_icon_cloud_backup));
      cloudBackupPref.setOnPreferenceClickListener(this);
      specialFunctionCategory.addPreference(cloudBackupPref);
    }

    if (isFindDeviceSupported()) {
      findDevicePref = new TextPreference(hostActivity);
      findDevicePref.setKey(KEY_FIND_DEVICE);
      // International builds use the generic find-device title; other builds use the
      // share-location title.
      findDevicePref.setTitle(BuildInfo.isInternationalBuild()?R.string.cloud_find_device:R.string.share_location_app_name);

      setupTextIntentPreference(findDevicePref, R.drawable.pref_icon_find_device);
      specialFunctionCategory.addPreference(findDevicePref);
    }

    if (MiDriveHelper.isSupported()) {
      TextPreference miDrivePref = new TextPreference(hostActivity);
      miDrivePref.setKey(KEY_MI_DRIVE);
      miDrivePref.setTitle(R.string.mi_drive_title);

      setupTextIntentPreference(miDrivePref, R.drawable.pref_icon_mi_drive);
      specialFunctionCategory.addPreference(miDrivePref);
    }

    TextPreference recycleBinPref = new TextPreference(hostActivity);
    recycleBinPref.setKey(KEY_RECYCLE_BIN);
    recycleBinPref.setTitle(R.string.brivator_main_head_menu_recycle_bin_title);

    setupTextIntentPreference(recycleBinPref, R.drawable.pref_icon_recycle_bin);
    specialFunctionCategory.addPreference(recycleBinPref);

    SyncTitleView syncTitleView = new SyncTitleView(getContext());
    syncItemsHeader.addView(syncTitleView);

    CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getContext());
    checkBoxPreference.setTitle(R.string.brivator_main_sync_mode_title);
    checkBoxPreference.setSummary(R.string.brivator_main_sync_mode_summary);
    checkBoxPreference.setKey(KEY_PREF_SYNC_MODE);
    checkBoxPreference.setOnPreferenceChangeListener(this);
    // Disabled when the same account is also on a secondary user, so the strategy cannot be
    // changed there.
    checkBoxPreference.setEnabled(!AccountUtils.isSameAccountOnSecondaryUser(getContext()));
    // Checked only when the account's strategy equals the official strategy value.
    checkBoxPreference.setChecked(
        MiSyncPolicyResolver.getMiSyncStrategy(account)
            == MiSyncPolicyResolver.MI_SYNC_STRATEGY_OFFICIAL());
    syncModeCategory.addPreference(checkBoxPreference);

    // Removes the whole lab category when the loaded config says not to show it.
    if (!ConfigManager.getInstance().loadConfig(hostActivity).shouldShowCloudLab()) {
      getPreferenceScreen().removePreference(cloudLabCategory);
    }
  }

  /**
   * Three checks come first, each logging and returning when it fails: the compliance permission
   * flag, network, and a valid ad for the popup slot. The ad is recorded as shown only after the
   * popup activity starts.
   */
  private void showPopupAd() {
    if (!PermissionUtils.isPermissionFlagSet(
        hostActivity,
        "key_user_agree_sync_compliance_permission")) {
      miui.cloud.common.XLogger.error(
          "BrivaTorNewMainFragment", "User disagree system compliance permission");
      return;
    }
    if (!NetworkUtils.isNetworkConnected(hostActivity)) {
      miui.cloud.common.XLogger.error("BrivaTorNewMainFragment", "No network connected");
      return;
    }
    AdInfo adInfo =
        AdLoader.loadValid(hostActivity, "5703280925606912");

    if (adInfo == null) {
      miui.cloud.common.XLogger.error("BrivaTorNewMainFragment", "No available popup adInfo");
      return;
    }
    AdPopupActivity.start(hostActivity, adInfo);
    AdLoader.recordAdShown(hostActivity, "5703280925606912");
  }

  /**
   * Sets a scaled icon and routes clicks to onPreferenceClick.
   */
  private void setupTextIntentPreference(TextPreference pref, int iconDrawableId) {
    pref.setIcon(UiUtils.getScaledDrawableById(hostActivity, iconDrawableId));
    pref.setOnPreferenceClickListener(this);
  }

  /**
   * International builds always return true. Other builds read a boolean resource by name from the
   * account package. If that package is missing, the exception is logged and the result stays
   * false.
   */
  private boolean isFindDeviceSupported() {
    if (BuildInfo.isInternationalBuild()) {
      return true;
    }
    boolean findDeviceSupported = false;
    try {
      Context pkgContext =
          hostActivity.createPackageContext(XIAOMI_ACCOUNT_PKG, 0);
      findDeviceSupported =
          ResourceUtils.getBooleanByName(pkgContext, FIND_DEVICE_SUPPORTED);
    } catch (PackageManager.NameNotFoundException e) {
      miui.cloud.common.XLogger.loge("No account packages!");
    }
    return findDeviceSupported;
  }

  /**
   * Builds the dialog once and reuses it; it is not shown again while already visible.
   */
  private void showFindDeviceUnavailable() {
    if (findDeviceUnavailableDialog == null) {
      miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(hostActivity);
      builder.setMessage(R.string.brivator_main_head_menu_finddevice_unavailable);
      builder.setPositiveButton(R.string.brivator_alert_dialog_positive, null);
      builder.setCancelable(true);
      findDeviceUnavailableDialog = builder.create();
    }
    if (!findDeviceUnavailableDialog.isShowing()) {
      findDeviceUnavailableDialog.show();
    }
  }

  /**
   * Returns if a revoke dialog is already showing. The dialog cannot be cancelled, so the user
   * must press the return button.
   */
  private void showPrivacyRevokeDialog() {
    if (privacyRevokeDialog != null && privacyRevokeDialog.isShowing()) {
      miui.cloud.common.XLogger.log("privacy policy revoke dialog is showing");
      return;
    }
    miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(hostActivity);
    builder.setTitle(R.string.dialog_title_prompt);
    builder.setMessage(R.string.privacy_policy_revoked_msg);
    builder.setPositiveButton(R.string.btn_return, new FinishOnClickListener(this));
    builder.setCancelable(false);
    privacyRevokeDialog = builder.show();
  }

  /**
   * Only non-international builds show an update dialog, and only when a new cloud-service policy
   * is stored.
   */
  private void checkPrivacyPolicy() {
    if (!BuildInfo.isInternationalBuild() && PrivacyPolicyStore.hasNewPolicy(hostActivity, PrivacyPolicyStore.PolicyType.CLOUD_SERVICE)) {
      showPrivacyUpdateDialog(PrivacyPolicyStore.loadPolicy(hostActivity, PrivacyPolicyStore.PolicyType.CLOUD_SERVICE));
    }
  }

  /**
   * Cancels any earlier cache-clear task before starting a new one, so only one runs.
   */
  private void initPushStatus() {
    cancelPushTask();
    cacheClearTask = PushWebUrlInfo.clearExpiredCacheAsync(hostActivity);
  }

  private void cancelLoaders() {
    cancelCardLoader();
    cancelRecommendLoader();
  }

  /**
   * Offers the shortcut once. It does so only on non-international builds, when neither a pinned
   * shortcut nor the stored mark exists. The mark is set before showing, so later clicks go
   * straight to openShareLocation.
   */
  private void showLocationShortcutDialog() {
    if (!BuildInfo.isInternationalBuild() && !ShortcutHelper.hasShortcut(hostActivity, "share_location_shortcut_id")&& !ShareLocationHelper.isShortcutAdded(hostActivity)) {
      ShareLocationHelper.markShortcutAdded(hostActivity);

      miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(hostActivity);
      View view = View.inflate(hostActivity,R.layout.find_location_shortcut_dialog,null);
      builder.setView(view);
      builder.setPositiveButton(R.string.share_location_dialog_confirm, new DialogOkListener(this));
      builder.setCancelable(false);
      shortcutDialog = builder.create();
      shortcutDialog.show();
    } else {
      openShareLocation();
    }
  }

  final void openShareLocation() {
    ShareLocationProxyActivity.startEntrance(hostActivity, "card");
  }

  /**
   * Restarts the banner query for the current account on the executor that BannerQueryTask
   * provides.
   */
  private void loadSyncBanners() {
    cancelBannerTask();
    bannerTask = new BannerQueryTask(hostActivity, account.name);
    bannerTask.executeOnExecutor(BannerQueryTask.executor, new Void[0]);
  }

  /**
   * Queries the backup status only when the backup card exists; the card shows "reading" until the
   * task finishes.
   */
  final void loadAutoSyncStatus() {
    cancelSyncStatus();
    if (cloudBackupPref != null) {
      updateAccountStatus(AccountStatus.STATUS_QUERYING);
      syncStatusTask = new SyncStatusTask(hostActivity, account);
      syncStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
  }

  private void loadUserInfo() {
    cancelUserInfoLoad();
    cloudQuotaTask = UserInfoQueryLauncher.startQueryCloudQuota(hostActivity);
  }

  /**
   * Runs on the fragment's two-thread executor next to the recommend task.
   */
  private void startCardLoad() {
    cancelCardLoader();
    syncCheckTask = new SyncCheckTask(hostActivity, this);
    syncCheckTask.executeOnExecutor(executor, new Void[0]);
  }

  /**
   * Same pattern as loadAutoSyncStatus, for the find-device card.
   */
  final void loadFindDeviceStatus() {
    cancelFindDeviceStatus();
    if (findDevicePref != null) {
      updateFindDeviceStatus(FindDeviceStatus.STATUS_QUERYING);
      findDeviceStatusTask = new FindDeviceQueryTask(hostActivity);
      findDeviceStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
  }

  /**
   * Cancels any running fetch first, so at most one ad task is in flight.
   */
  private void loadFloatingAd() {
    cancelAdTask();
    if (floatingAdView == null) {
      return;
    }
    adTask = new AdTask(hostActivity, this);
    adTask.executeOnExecutor(FetchFloatingAdTask.executor, new Void[0]);
  }

  /**
   * The velvator check runs only when at least one listed authority is on the package whitelist.
   */
  private void loadVelvatorStatus() {
    if (!PackageWhitelist.containsAny(
        authorityCache.getAuthorities(hostActivity, account))) {
      return;
    }
    // A running check is cancelled before the new one starts.
    cancelVelvatorTask();
    velvatorTask = new VelvatorTask(getActivity(), account, this);
    velvatorTask.executeOnExecutor(VelvaTorExecutors.getExecutor(), new Void[0]);
  }

  private void loadUserInfoState() {
    cancelUserInfoState();
    memberInfoTask = UserInfoQueryLauncher.startQueryMemberInfo(hostActivity);
  }

  private void checkUserInfoRemote() {
    cancelUserInfoCheck();
    userInfoCheckTask = new UserInfoCheckTask(this);
    userInfoCheckTask.executeOnExecutor(PrivacyKeyCheckTask.executor, new Void[0]);
  }

  /**
   * Starts the backup and find-device status queries; each skips when its card is absent.
   */
  private void loadStatuses() {
    loadAutoSyncStatus();
    loadFindDeviceStatus();
  }

  /**
   * Public, so code outside the fragment can close the promo dialog.
   */
  public void dismissPromoDialog() {
    if (promoDialog != null) {
      promoDialog.dismiss();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Merge screen result: code 101 carries the authorities that hold data, and the first one is
    // used. The authority leaves the no-merge set, and the chain resumes at step 8, which skips
    // the permission and merge steps.
    if (requestCode == REQUESTCODE_ACTIVATE_MERGE_DATA) {
      if (resultCode == 101) {
        ArrayList<String> result =
            data.getStringArrayListExtra("result_has_data_authorities");
        String authority = result.get(0);
        BrivaTorSettingPreference pref = (BrivaTorSettingPreference) findPreference(authority);
        DataMergeManager.getInstance().removeNoMergeAuthority(hostActivity, authority);
        applyAuthorityAction(pref, true, 8);
      }
    } else if (requestCode == REQUESTCODE_ACTIVATE_VELVATOR) {
      if (resultCode == Activity.RESULT_OK) {
        BrivaTorSettingPreference pref =
            (BrivaTorSettingPreference)
                findPreference(data.getBundleExtra("request_context")
                    .getString("enable_velvator_authority"));
        applyAuthorityAction(pref, true, 32);
      } else if (resultCode == 2) {
        data.getIntExtra("code", ErrorCode.ERROR_UNKNOWN.code);
        String message = data.getStringExtra("message");
        Toast.makeText(hostActivity.getApplicationContext(), message, Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Keeps the activity as the update callback only when it implements the interface.
    if (activity instanceof UpdateHelper.UpdateResultCallback) {
      updateResultCallback = (UpdateHelper.UpdateResultCallback)activity;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Trace.beginSection("FragmentCreate");
    // The account must be in the arguments; newInstance puts it there.
    account = (Account) getArguments().getParcelable("account");
    // Created before loadAfterPrivacy, because scheduleDelayedTask posts on it.
    handler = new Handler(Looper.getMainLooper());

    checkPrivacyPolicy();

    loadAfterPrivacy();

    checkUserInfo();

    Trace.endSection();
  }

  /**
   * Starts the account state observer, refreshes the toggles and checks velvator support. The
   * provisioning prompt appears only when the account is not shared with a secondary user and none
   * of the listed authorities auto-syncs.
   */
  protected void setupAll() {
    startAccountStateMonitor();
    updateSyncStates();
    loadVelvatorStatus();
    if (!AccountUtils.isSameAccountOnSecondaryUser(hostActivity)
        && SyncConditions.hasNoAutoSync(account,
        authorityCache.getAuthorities(hostActivity, account))) {
      SyncProvisionHelper.showProvisionIfNeeded(hostActivity, account);
    }
    fixBrowserSync(account);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Trace.beginSection("FragmentCreateView");
    // The preference list from super.onCreateView is placed inside the custom layout's container,
    // so the page can add views around it.
    rootView  = inflater.inflate(R.layout.brivator_main, container, false);
    ((FrameLayout)rootView.findViewById(
        R.id.fl_main_pref_container)).addView(super.onCreateView(inflater, container, savedInstanceState));
    // The pre-draw listener is attached to the root view before it is returned.
    rootView.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
    Trace.endSection();
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels the running loaders and closes every dialog. Also shuts down the executor, so no new
    // startup task can be started after this.
    cancelSyncLoaders();
    if (findDeviceUnavailableDialog != null) {
      findDeviceUnavailableDialog.dismiss();
      findDeviceUnavailableDialog = null;
    }
    cancelLoaders();
    executor.shutdown();
    dismissPrivacyUpdateDialog();
    dismissPrivacyRejectDialog();
    dismissPermissionDialog();
    dismissShortcutDialog();
    dismissPromoDialog();
    dismissPrivacyRevokeDialog();
    dismissAuthDialog();
    cancelVelvatorTask();
    cancelUserInfoCheck();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Passing null removes every callback and message on this handler, including delayedTask.
    handler.removeCallbacksAndMessages(null);
    stopAccountMonitor();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Undoes the work started in onResume, so onResume can start it again cleanly.
    unregisterStatusReceiver();
    cancelSyncLoaders();
    cancelBannerTask();
    cancelUserInfoLoad();
    cancelUserInfoState();
    cancelPushTask();
    cancelAdTask();
    cancelLoaders();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the authority permission request is handled. If some permissions are still denied, a
    // dialog lists their labels; the toggle chain is not resumed here.
    if (requestCode == REQUESTCODE_REQUEST_AUTHORITY_PERMISSION) {
      boolean denied = PermissionUtils.shouldRequestPermissions(hostActivity, permissions);
      if (denied) {
        showPermissionDialog(PermissionUtils.getPermissionLabels(hostActivity, permissions));
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Trace.beginSection("FragmentResume");
    // Registers the receiver, refreshes the header and ad from stored data, then starts the
    // network loaders.
    registerStatusReceiver();
    refreshQuota();
    refreshBanners();
    refreshFloatingAd();
    showPopupAd();
    loadStatuses();
    loadSyncBanners();
    loadUserInfo();
    loadUserInfoState();
    initPushStatus();
    loadFloatingAd();

    Trace.endSection();
  }

  @Override
  public void onStart() {
    super.onStart();

    // The exposure event is recorded only when stored quota info exists; ItemCallback receives
    // that info.
    MiCloudStatusInfo.QuotaInfo info = BrivaTorStorageHelper.getQuotaInfo(hostActivity);
    if (info == null) {
      return;
    }
    StatReporter.recordEventWithData(
        "expose",
        new ItemCallback(this, info),
        "600.1.0.1.16323");
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String root) {
    // Inflates the page preferences that initPreferences later looks up by key.
    setPreferencesFromResource(R.xml.brivator_main_preference, root);
  }

  private void showPermissionDialog(String message) {
    // The helper may return null, and then no dialog is shown.
    permissionDialog = PermissionUtils.createManualPermissionDialog(hostActivity, message);
    if (permissionDialog != null) {
      permissionDialog.show();
    }
  }

  /**
   * A null result or a result without info is ignored; otherwise the new version code is stored if
   * it changed.
   */
  private void applyCardResult(QueryUpdateTask.UpdateResult updateResult) {
    if (updateResult == null) {
      return;
    }
    QueryUpdateTask.UpdateInfo updateInfo = updateResult.info;
    if (updateInfo != null) {
      UpdateHelper.saveNewVersionIfChanged(
          hostActivity, updateInfo.versionCode);
    }
  }

  /**
   * Maps the backup status to the card text. STATUS_UNAVAILABLE hides the card. Any other status,
   * such as STATUS_LOAD_FAILED, shows the failure text.
   */
  public void updateAccountStatus(AccountStatus status) {
    if (cloudBackupPref == null) {
      return;
    }
    switch (status) {
      case STATUS_OPEN:
        cloudBackupPref.setText(R.string.sync_on);
        break;
      case STATUS_CLOSE:
        cloudBackupPref.setText(R.string.sync_off);
        break;
      case STATUS_QUERYING:
        cloudBackupPref.setText(R.string.reading_status);
        break;
      case STATUS_UNAVAILABLE:
        cloudBackupPref.setVisible(false);
        break;
      default:
        cloudBackupPref.setText(R.string.reading_status_failure);
        break;
    }
  }

  /**
   * Maps the status to a string resource. There is no hide case, so both error statuses show the
   * failure text.
   */
  private void updateFindDeviceStatus(FindDeviceStatus status) {
    if (findDevicePref == null) {
      return;
    }
    int titleRes = 0;
    switch (status) {
      case STATUS_OPEN:
        titleRes = R.string.sync_on;
        break;
      case STATUS_CLOSE:
        titleRes = R.string.sync_off;
        break;
      case STATUS_QUERYING:
        titleRes = R.string.reading_status;
        break;
      default:
        titleRes = R.string.reading_status_failure;
        break;
    }
    findDevicePref.setText(titleRes);
  }

  /**
   * Shows the update dialog and records its exposure. The notify is recorded only when not forced,
   * so a manual refresh does not use up the automatic notify.
   */
  private void showPromoCard(QueryUpdateTask.UpdateResult updateResult) {
    promoDialog =
        UpdateHelper.createUpdateDialog(
            hostActivity,
            updateResult.info.versionName,
            updateResult.info.description);
    promoDialog.show();
    StatReporter.recordEventWithData(
        "expose", null, "600.1.3.1.17228");
    if (!forceRefresh) {
      UpdateHelper.recordUpdateNotified(hostActivity);
    }
  }

  /**
   * Passes the result and whether it came from a forced refresh to the host activity, if it
   * implements the callback.
   */
  private void notifyCardListener(QueryUpdateTask.UpdateResult updateResult) {
    if (updateResultCallback != null) {
      updateResultCallback.onResult(updateResult, forceRefresh);
    }
  }

  /**
   * Always false, so the disable branch of applyAuthorityAction never stops at step 64.
   */
  private boolean isUnsupported() {
    return false;
  }

  /**
   * Adds one preference per authority that the creator supports, and skips authorities that give
   * null. Whitelisted authorities stay disabled until velvator support is confirmed, and
   * updateAccountPreferences updates them later.
   */
  public void addSyncPreferences(
      Context context, Account account, List<String> authorities) {
    boolean isVelvaTorSupported =
        VelvaTorSupport.isSupported(
            context, account);
    SyncPreferenceCreator creator =
        SyncPreferenceCreator.of(context, account);
    for (String authority : authorities) {
      // The activity's launch intent is passed to each created preference.
      Preference preference = creator.createPreference(authority, getActivity().getIntent());
      if (preference == null) {
        continue;
      }
      // Each toggle gets this fragment as change and click listener, so its changes go through
      // applyAuthorityAction.
      preference.setOnPreferenceChangeListener(this);
      preference.setOnPreferenceClickListener(this);
      // Example: with support false, a whitelisted authority is disabled and an authority not on
      // the list stays enabled.
      preference.setEnabled(isVelvaTorSupported || !PackageWhitelist.contains(authority));
      syncItemsCategory.addPreference(preference);
    }
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    if (preference instanceof BrivaTorSettingPreference) {
      // Unauthorized accounts cannot change a toggle; onPreferenceClick starts the credential
      // check for them.
      if (!ConfusionAuthHelper.isConfusionAuthorized(hostActivity, account)) {
        miui.cloud.common.XLogger.logd("confusion unAuthorized");
        return false;
      }
      // Toggles that carry an intent are not switched here.
      if (preference.getIntent() != null) {
        return false;
      }
      boolean checked = (Boolean) newValue;
      // Step value 1 starts the chain from its first step.
      applyAuthorityAction((BrivaTorSettingPreference) preference, checked, 1);
    } else {
      if (TextUtils.equals(preference.getKey(), KEY_PREF_SYNC_MODE)) {
        boolean checked = (Boolean) newValue;
        // Writes the chosen strategy and sets the box by hand, because this method returns false.
        MiSyncPolicyResolver.setMiSyncStrategy(account,
            checked ? MiSyncPolicyResolver.MI_SYNC_STRATEGY_OFFICIAL() : MiSyncPolicyResolver.MI_SYNC_STRATEGY_MI_OPTIMIZED());
        ((CheckBoxPreference) preference).setChecked(checked);
        // Turning the official strategy on asks for a sync of one fixed provider authority.
        if (checked) {
          Context context = getContext();
          SyncPolicyHelper.requestSync(context, account, "com.miui.gallery.cloud.provider");
        }
      }
    }
    // False for every path, so the framework never stores the value; the state shown comes from
    // setChecked or updateState.
    return false;
  }

  /**
   * Runs the enable or disable pipeline for one sync authority. BitMaskUtils.getBitsAfterStep
   * turns the step value into the set of steps still to run. A first toggle passes 1; a return
   * from data merge passes 8, and a return from velvator activation passes 32, so the steps already
   * done are not repeated.
   */
  void applyAuthorityAction(
      BrivaTorSettingPreference pref, boolean checked, int actions) {
    // The remaining steps come from the step value, so a resumed call sees only the later bits.
    int action = BitMaskUtils.getBitsAfterStep(actions);
    String authority = pref.getAuthority();
    // When enabling, each gate (permission 2, merge 4, unmerge dialog 8, privacy activation 16,
    // velvator 32) may start its own UI and return true. That ends this call, and the flow resumes
    // later from a callback or an activity result with a later step value.
    if (checked) {
      if (BitMaskUtils.hasFlag(action, 2)
          && requestAuthorityPermission(authority)) {
        return;
      }
      if (BitMaskUtils.hasFlag(action, 4)
          && handleDataMerge(pref)) {
        return;
      }
      if (BitMaskUtils.hasFlag(action, 8)&& showAuthDialog(pref)) {
        return;
      }
      if (BitMaskUtils.hasFlag(action, 16)
          && handlePermission(pref)) {
        return;
      }
      if (BitMaskUtils.hasFlag(action, 32)
          && requireVelvatorAuth(pref)) {
        return;
      }
    } else {
      if (BitMaskUtils.hasFlag(action, 64)
          && isUnsupported()) {
        return;
      }
    }
    // Step 128 writes the new sync state once no step has stopped the chain.
    if (BitMaskUtils.hasFlag(action, 128)) {
      setAuthorityEnabled(pref, checked);
    }
  }

  /**
   * Returns true to consume clicks on the cards and on toggles of unauthorized accounts. Other
   * clicks return false so the default handling runs.
   */
  @Override
  public boolean onPreferenceClick(Preference preference) {
    if (preference instanceof BrivaTorSettingPreference) {
      if (!ConfusionAuthHelper.isConfusionAuthorized(hostActivity, account)) {
        // Starts the credential check instead of handling the click.
        ConfusionAuthHelper.checkAccountCredentials(hostActivity, account);
        return true;
      }
    } else if (preference instanceof TextPreference) {
      handleSpecialCard((TextPreference) preference);
      return true;
    }
    return false;
  }

  /**
   * Maps the card key to a position, then runs that card's action. An unknown key leaves the
   * position at -1 and throws.
   */
  private void handleSpecialCard(TextPreference preference) {
    String key = preference.getKey();
    int position = -1;
    switch (key) {
      case KEY_CLOUD_BACKUP:
        position = 0;
        break;
      case KEY_FIND_DEVICE:
        position = 1;
        break;
      case KEY_RECYCLE_BIN:
        position = 2;
        break;
      case KEY_MI_DRIVE:
        position = 3;
        break;
      default:
    }
    switch (position) {
      case 0: // KEY_CLOUD_BACKUP
        StatReporter.recordCountEvent(
            KEY_MAIN_PAGE_CATEGORY_NAME, KEY_CLOUD_BACKUP_CARD_CLICKED);
        startActivity(AccountStatusChecker.buildDetailIntent(BACKUP_POS_ON_TOP));
        break;
      case 1: // KEY_FIND_DEVICE
        StatReporter.recordCountEvent(
            KEY_MAIN_PAGE_CATEGORY_NAME, KEY_LOCATION_CARD_CLICKED);
        // Only the main user can open find-device; other users get the unavailable dialog.
        if (!AccountUtils.isMainUser()) {
          showFindDeviceUnavailable();
        } else {
          showLocationShortcutDialog();
        }
        break;
      case 2: // KEY_RECYCLE_BIN
        StatReporter.recordCountEvent(
            KEY_STORAGE_MANAGE_CATEGORY_NAME, KEY_RECYCLE_BIN_CARD_CLICKED);
        // The recycle-bin page opens as a URL inside WXEntryActivity through the hybrid URL extra.
        String url = CloudHelper.getTrashUrl(getContext());
        Intent hybridIntent = new Intent(getContext(), WXEntryActivity.class);
        hybridIntent.putExtra("com.miui.sdk.hybrid.extra.URL", url);
        startActivity(hybridIntent);
        break;
      case 3: // KEY_MI_DRIVE
        StatReporter.recordCountEvent(
            KEY_MAIN_PAGE_CATEGORY_NAME, KEY_MI_DRIVE_CARD_CLICKED);
        MiDriveHelper.open(getContext());
        break;
      default:
        throw new IllegalStateException("Invalid special card type!");
    }
  }

  /**
   * Returns true and requests the provider's permissions when they are not granted and need
   * checking; the chain then stops until the user acts again.
   */
  private boolean requestAuthorityPermission(String authority) {
    boolean needsPermission = !PermissionUtils.isPermissionGrantedOrNeedNotCheck((Context) hostActivity, authority);
    String[] permissions = ProviderPermissions.getProviderPermissions(authority);
    if (needsPermission) {
      PermissionUtils.requestRuntimePermissions(
          this, permissions, REQUESTCODE_REQUEST_AUTHORITY_PERMISSION);
      return true;
    }
    return false;
  }

  /**
   * Only whitelisted authorities need an activated velvator. The authority goes into the extras so
   * onActivityResult can find the preference again.
   */
  private boolean requireVelvatorAuth(BrivaTorSettingPreference pref) {
    VelvaTorFactory.VelvaTor blankVelvaTor = VelvaTorFactory.create(hostActivity, account);
    // Example: a whitelisted authority whose velvator reports not available starts activation; an
    // authority not on the list passes.
    boolean needsActive =
        PackageWhitelist.contains(pref.getAuthority())
            && !blankVelvaTor.isAvailable();
    if (needsActive) {
      Bundle extras = new Bundle();
      extras.putString("enable_velvator_authority", pref.getAuthority());
      VelvaTorActivator.getInstance().startActivateVelvaTor(
          this, account, REQUESTCODE_ACTIVATE_VELVATOR, extras);
      return true;
    }
    return false;
  }

  /**
   * Shows the merge alert only when the helper asks for it. SyncDialogClickListener receives the
   * preference so the click can continue with it.
   */
  private boolean showAuthDialog(BrivaTorSettingPreference pref) {
    String authority = pref.getAuthority();
    if (UnmergeDialogHelper.needShowAlertSyncDataMergeDialog(hostActivity, authority)) {
      authDialog =
          UnmergeDialogHelper.buildAlertSyncDataMergeDialog(
              hostActivity, authority, new SyncDialogClickListener(this, pref));
      authDialog.show();
      return true;
    }
    return false;
  }

  /**
   * An authority in the no-merge set opens the merge screen, and the result returns to
   * onActivityResult with code 1000.
   */
  private boolean handleDataMerge(BrivaTorSettingPreference pref) {
    DataMergeManager mm = DataMergeManager.getInstance();
    boolean needsActive = mm.isNoMerge(hostActivity, pref.getAuthority());
    if (needsActive) {
      DataMergeAlertActivity.start(
          this, account, pref.getAuthority(), REQUESTCODE_ACTIVATE_MERGE_DATA);
      return true;
    }
    return false;
  }

  private boolean handlePermission(BrivaTorSettingPreference pref) {
    // Sync type -1 needs no activation; any other type needs it until PreferenceSyncUtil reports
    // it activated.
    boolean needsPrivacyActivation = pref.getSyncType() != -1 && !PreferenceSyncUtil.isActivated(pref.getSyncType());
    if (needsPrivacyActivation) {
      requestPermission(pref);
      return true;
    }
    return false;
  }

  /**
   * ActivateResponseStub receives the preference so the toggle can continue after the activation
   * prompt.
   */
  private void requestPermission(BrivaTorSettingPreference pref) {
    PreferenceSyncUtil.promptActivate(
        hostActivity,
        pref.getAuthority(),
        pref.getSyncType(),
        new ActivateResponseStub(
            this, pref),
        "BrivaTorNewMainFragment");
  }

  /**
   * Writes the new state, refreshes the toggle from it, then reports the click together with the
   * launch intent.
   */
  private void setAuthorityEnabled(BrivaTorSettingPreference pref, boolean checked) {
    String authority = pref.getAuthority();
    PreferenceSyncUtil.enableSync(
        hostActivity,
        account,
        pref.getAuthority(),
        checked,
        pref.getSyncType(),
        "BrivaTorNewMainFragment");
    pref.updateState();
    SyncStateStatHelper.reportSyncItemClick(authority, checked, getActivity().getIntent());
  }

  /**
   * Rebuilds the reject confirmation with the policy URL in its HTML message. The dialog cannot be
   * cancelled, so the user must agree or quit.
   */
  void showPrivacyRejectDialog(PrivacyPolicy policy) {
    dismissPrivacyRejectDialog();
    if (privacyRejectDialog == null || !privacyRejectDialog.isShowing()) {
      miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(hostActivity);
      builder.setTitle(R.string.privacy_policy_reject_confirm_title);
      builder.setMessage(
          Html.fromHtml(
                  getString(
                          R.string.privacy_policy_reject_confirm_msg,
                          PrivacyPolicyStore.getPolicyUrl())));
      builder.setPositiveButton(R.string.button_agree, new CloudServicePrivacyConfirmListener(this, policy));
      builder.setNegativeButton(R.string.button_quit, new DeclinePrivacyClickListener(this));
      builder.setCancelable(false);
      privacyRejectDialog = builder.show();
      // The message view is taken from the shown dialog, and LinkMovementMethod makes the links in
      // it clickable.
      privacyRejectDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  /**
   * Sharers see the storage-full dialog and others the storage-low dialog. Each has its own
   * exposure event, and the notify is recorded in both cases.
   */
  private void showFamilyRoleDialog(FamilyRoleTask.FamilyRoleResult roleResult) {
    boolean locationSharer = roleResult.sharer;
    promoDialog =
        locationSharer
            ? NotifyHelper.createStorageFullDialog(hostActivity)
            : NotifyHelper.createStorageLowDialog(hostActivity);
    promoDialog.show();
    StatReporter.recordEventWithData(
        "expose", null,
        locationSharer ? "600.1.3.1.16338" : "600.1.3.1.16335");
    NotifyHelper.recordStorageNotified(hostActivity);
  }

  private void showPrivacyUpdateDialog(PrivacyPolicy info) {
    dismissPrivacyUpdateDialog();
    if (privacyUpdateDialog == null || !privacyUpdateDialog.isShowing()) {
      miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(hostActivity);
      builder.setTitle(R.string.privacy_policy_update_title);
      // The policy text is looked up by the default locale's string form, such as "en_US", and
      // inserted with the policy URL.
      builder.setMessage(
          Html.fromHtml(
                  getString(
                      R.string.privacy_policy_update_msg,
                      info.translations.get(Locale.getDefault().toString()),
                      PrivacyPolicyStore.getPolicyUrl())));
      builder.setPositiveButton(R.string.button_agree, new CloudServicePrivacyClickListener(this, info));
      builder.setNegativeButton(R.string.button_cancel, new PrivacyDialogAgreeListener(this, info));
      builder.setCancelable(false);
      // Kept in the field so dismissPrivacyUpdateDialog and onDestroy can close it.
      privacyUpdateDialog = builder.show();
      privacyUpdateDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  /**
   * The flag is set before the task starts, so onLoadFinished and the promo logic see the right
   * mode.
   */
  private void startRecommendLoad(boolean force) {
    forceRefresh = force;
    cancelRecommendLoader();
    recommendTask = new RecommendTask(hostActivity, this);
    recommendTask.executeOnExecutor(executor, new Void[0]);
  }

  @Override
  protected String getStatPageName() {
    return "BrivaTorNewMainFragment_miui_11_ui";
  }

  public String getAccountName() {
    return account.name;
  }

  /**
   * Cancels the fallback and both startup loaders, then restarts only the recommend query in
   * forced mode. onLoadFinished then waits for that one task alone.
   */
  public void refreshAll() {
    cancelDelayedTask();
    cancelLoaders();
    startRecommendLoad(true);
  }

  protected String getSyncCategoryKey() {
    return KEY_CATEGORY_SYNC_ITEMS;
  }

  /**
   * Refreshes every sync toggle in the category from its stored state; does nothing before
   * initPreferences.
   */
  public void updateSyncStates() {
    if (syncItemsCategory ==null) {
      return;
    }
    int count = syncItemsCategory.getPreferenceCount();
    for (int i = 0; i < count; i++) {
      Preference pref = syncItemsCategory.getPreference(i);
      if (pref instanceof BrivaTorSettingPreference) {
        BrivaTorSettingPreference cloudPref = (BrivaTorSettingPreference) pref;
        cloudPref.updateState();
      }
    }
  }

  private void fixBrowserSync(Account account) {
    // Loads the providers with no filter added, unlike AuthorityCache.
    ProviderFilters providerFilters = new ProviderFilters(hostActivity, this.account);
    providerFilters.load();
    List<String> nonSyncedAuthorities = providerFilters.getProviders();
    // On international builds, when both browser authorities are listed and the old one
    // auto-syncs, auto sync moves to the global authority. After the first move the old one no
    // longer auto-syncs, so later calls change nothing.
    if (BuildInfo.isInternationalBuild()) {
      if (nonSyncedAuthorities.contains("com.miui.browser")
          && nonSyncedAuthorities.contains("com.miui.browser.global")
          && ContentResolver.getSyncAutomatically(account, "com.miui.browser")) {
        ContentResolver.setSyncAutomatically(account, "com.miui.browser.global", true);
        ContentResolver.setSyncAutomatically(account, "com.miui.browser", false);
      }
    }
  }

  /**
   * Puts the account under the "account" key that onCreate reads.
   */
  public static BrivaTorMainFragment newInstance(Account account) {
    BrivaTorMainFragment fragment = new BrivaTorMainFragment();
    Bundle args = new Bundle();
    args.putParcelable("account", account);
    fragment.setArguments(args);
    return fragment;
  }
}
