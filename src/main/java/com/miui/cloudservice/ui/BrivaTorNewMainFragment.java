/*
 * Builds the cloud-service main screen for one account as a preference list. The list gets three
 * header views and sync, sync-mode, data-protection and lab categories, and it is filled in two
 * deferred stages. onCreateView only inflates the layout. After the first frame,
 * loadContentFrameUI adds categories, headers and cached storage and banner data. After the
 * banner's first frame, loadContentUI adds the per-authority sync items and the notify bar and
 * starts the status queries. Lifecycle callbacks and broadcasts can arrive before either stage has
 * run, so every refresh method named IfCreated first checks its view for null. onStart/onStop own
 * the sync-state observer. onResume/onPause own the broadcast receiver and the background queries,
 * each started after cancelling its predecessor.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.cloudcontrol.CloudConfigManager;
import com.miui.cloudservice.model.AuthoritiesModel;
import com.miui.cloudservice.model.account.BackupStatus;
import com.miui.cloudservice.model.account.FindDeviceStatus;
import com.miui.cloudservice.model.account.QueryCloudBackupStatusTask;
import com.miui.cloudservice.model.account.QueryFindDeviceStatusTask;
import com.miui.cloudservice.notifybar.AbsNotifyBar;
import com.miui.cloudservice.notifybar.AddShortCutBar;
import com.miui.cloudservice.notifybar.AllSyncOffBar;
import com.miui.cloudservice.notifybar.CloudSpaceFullBar;
import com.miui.cloudservice.notifybar.CloudSpaceLowBar;
import com.miui.cloudservice.notifybar.MasterSyncOffBar;
import com.miui.cloudservice.notifybar.NotifyBarView;
import com.miui.cloudservice.push.data.PushWebUrlInfo;
import com.miui.cloudservice.stat.StatBasePreferenceFragment;
import com.miui.cloudservice.state.CommonStateUtil;
import com.miui.cloudservice.state.SyncStateChangeObserverProxy;
import com.miui.cloudservice.state.userinfo.CloudQuotaQueryTask;
import com.miui.cloudservice.state.userinfo.MemberInfoQueryTask;
import com.miui.cloudservice.state.userinfo.UserCloudInfoQueryHelper;
import com.miui.cloudservice.sync.SyncPreferenceCreator;
import com.miui.cloudservice.sync.banner.BannerInfo;
import com.miui.cloudservice.sync.banner.BannerInfoStorage;
import com.miui.cloudservice.sync.banner.BannerQueryTask;
import com.miui.cloudservice.sync.banner.BannerView;
import com.miui.cloudservice.ui.preference.CloudBackupPreference;
import com.miui.cloudservice.ui.preference.FindDevicePreference;
import com.miui.cloudservice.ui.preference.RecycleBinPreference;
import com.miui.cloudservice.ui.quotainfo.UIQuotaInfoHelper;
import com.miui.cloudservice.util.CloudConfigUtil;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.BrivaTorStorageHelper;
import com.miui.cloudservice.util.VipInfoUtil;

import java.util.List;

import miui.app.AlertDialog;
import miui.cloud.content.MiuiIntent;
import miui.cloud.sync.VipInfo;

public class BrivaTorNewMainFragment extends StatBasePreferenceFragment {
    /**
     * Read once per class load. It decides whether the sync-mode, cloud-backup and find-device
     * preferences exist; when false, mCloudBackupPreference and mFindDevicePreference stay null,
     * so their status queries become no-ops.
     */
    private static final boolean IS_MIUI = CloudHelper.isMiuiUi();

    /**
     * Registered only between onResume and onPause, so broadcasts while paused are missed;
     * onResume re-reads the same cached data to compensate.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED".equals(action)) {
                // A member-status change only redraws the storage/member header. A non-empty
                // warning string first refreshes the helper's cached quota and then redraws both
                // the header and the notify bar. If neither extra is set, the broadcast is
                // ignored.
                if (intent.getBooleanExtra("extra_brivator_member_status", false)) {
                    updateStorageAndMemberInfoViewIfCreated();
                } else if (!TextUtils.isEmpty(intent.getStringExtra("extra_brivator_status_info_warn"))) {
                    BrivaTorStorageHelper.refresh(context);
                    updateStorageAndMemberInfoViewIfCreated();
                    updateNotifyBarIfCreated();
                }
            } else if ("action_cloud_banner".equals(action)) {
                Log.v("BrivaTorNewMainFragment", "Broadcast receiver available banner, ready to refresh.");
                updateBannerInfoIfCreated();
            } else if (MiuiIntent.get_ACTION_ENABLE_FIND_DEVICE_COMPLETED().equals(action)) {
                startQueryFindDevicePreferenceStatusTaskIfCreated();
            } else if ("com.miui.cloudbackup.action.update".equals(action)) {
                startQueryBackupPreferenceStatusTaskIfCreated();
            }
        }
    };
    
    /**
     * Guards unregister so a pause without a matching registration does not unregister a receiver
     * that is not registered, which the platform rejects with an exception.
     */
    private boolean mIsReceiverRegistered = false;
    Context appContext = getContext();
    private List<String> mAllOrderedSyncAuthorities;
    private View mRootView;
    /**
     * Bound to the main looper; both deferred loading stages are posted here, and onDestroyView
     * clears it so a pending stage never runs against a destroyed view.
     */
    private Handler mHandler;

    private ListView mListView;
    private PreferenceCategory mUIDividerCategory;
    private PreferenceCategory mSyncItemCategory;
    private PreferenceCategory mSyncModeCategory;
    private PreferenceCategory mDataProtectCategory;
    private PreferenceCategory mCloudLabCategory;
    private Account mAccount;
    private CloudBackupPreference mCloudBackupPreference;
    private FindDevicePreference mFindDevicePreference;
    private CloudBackupStatusTask mBackupStatusTask;
    private FindDeviceStatusTask mFindDeviceStatusTask;
    private AlertDialog mFindDeviceErrorDialog;

    /**
     * Authority named by the launching intent's extra_show_authority; tryScrollToAuthority scrolls
     * to it at most once, and mAuthorityToScroll records that the attempt was made.
     */
    private String mAuthorityToShow;
    private boolean mAuthorityToScroll;

    private CloudQuotaQueryTask mCloudQuotaQueryTask;
    private MemberInfoQueryTask mMemberInfoQueryTask;
    private BannerView mBannerView;
    private BannerQueryTask mBannerQueryTask;
    private StorageAndMemberInfoView mStorageAndMemberInfoView;
    private PushWebUrlInfo.CheckWebPushEntranceTimeOutTask mCheckWebPushEntranceTimeOutTask;


    private CloudManageView mCloudManageView;


    private NotifyBarView mNotifyBarView;
    /**
     * Kept as final instances rather than rebuilt per update, because their isOperated state must
     * survive between notify-bar refreshes; the other bars are recreated each time.
     */
    private final CloudSpaceFullBar mCloudSpaceFullBar = new CloudSpaceFullBar();
    private final CloudSpaceLowBar mCloudSpaceLowBar = new CloudSpaceLowBar();



    private SyncStateChangeObserverProxy mSyncStateChangeObserverProxy;

    /**
     * The account travels in the arguments bundle under "account" so it is restored with the
     * fragment; onCreate reads it back into mAccount.
     */
    public static BrivaTorNewMainFragment newInstance(Account account) {
        BrivaTorNewMainFragment fragment = new BrivaTorNewMainFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trace.beginSection("FragmentCreate");
        this.mAccount = getArguments().getParcelable("account");
        // Later compared against each sync preference's authority in tryScrollToAuthority.
        this.mAuthorityToShow = mActivity.getIntent().getStringExtra("extra_show_authority");
        this.mAuthorityToScroll = false;
        this.mHandler = new Handler(Looper.getMainLooper());
        Trace.endSection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Trace.beginSection("FragmentCreateView");
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.brivator_main, container, false);
        // Defer building the content until the first frame has been drawn
        mRootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Posting rather than calling directly lets the current frame, with the progress
                // bar, finish drawing before the preference XML is parsed.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadContentFrameUI();
                    }
                });
                // Removing the listener makes this a one-shot; without it every later frame would
                // rebuild the preference screen. Returning true lets the frame draw.
                mRootView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        Trace.endSection();
        return mRootView;
    }


    /**
     * First loading stage. The category lookups must run before setupPreferenceAndCategories and
     * orderPreferenceCategory, which both dereference the category fields.
     */
    private void loadContentFrameUI() {
        addPreferencesFromResource(R.xml.brivator_main_preference);

        mListView = (ListView) mRootView.findViewById(android.R.id.list);

        mUIDividerCategory = (PreferenceCategory) findPreference("uiDivider");
        mSyncItemCategory = (PreferenceCategory) findPreference("syncItems");
        mSyncModeCategory = (PreferenceCategory) findPreference("syncMode");
        mDataProtectCategory = (PreferenceCategory) findPreference("dataProtect");
        mCloudLabCategory = (PreferenceCategory) findPreference("cloudLab");

        setupPreferenceAndCategories();

        orderPreferenceCategory();

        mBannerView = new BannerView(mActivity);
        mStorageAndMemberInfoView = new StorageAndMemberInfoView(mActivity);
        mCloudManageView = new CloudManageView(mActivity);

        // Header views appear in insertion order above the preferences: banner, then
        // storage/member info, then cloud management.
        mListView.addHeaderView(mBannerView);
        mListView.addHeaderView(mStorageAndMemberInfoView);
        mListView.addHeaderView(mCloudManageView);

        mRootView.findViewById(R.id.preview_progress_bar).setVisibility(View.GONE);
        


        // Shows whatever banner and quota data is already stored, so the headers are filled before
        // the network queries started in onResume return.
        updateBannerInfoIfCreated();
        updateStorageAndMemberInfoViewIfCreated();
        


        // Second stage waits for the banner header's first pre-draw, so the slower authority scan
        // in loadContentUI only starts once the headers are on screen.
        mBannerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadContentUI();
                    }
                });
                mBannerView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void setupPreferenceAndCategories() {
        // Added before the sync items that loadContentUI appends later, so this title comes ahead
        // of them; updateSyncItemPreferencesIfCreated skips it because it is not a
        // BrivaTorSettingPreference.
        mSyncItemCategory.addPreference(new PreferenceSyncItemTitle(mActivity));
        if (IS_MIUI) {
            mSyncModeCategory.addPreference(new BrivaTorSyncModePreference(mActivity));
        } else {
            getPreferenceScreen().removePreference(mSyncModeCategory);
        }

        if (IS_MIUI) {
            mCloudBackupPreference = new CloudBackupPreference(mActivity);
            mDataProtectCategory.addPreference(mCloudBackupPreference);
        }
        // Recycle bin is the only data-protection entry added on every UI; backup and find-device
        // depend on IS_MIUI.
        mDataProtectCategory.addPreference(new RecycleBinPreference(mActivity));

        if (IS_MIUI) {
            // The callback reports that find device cannot be controlled from this user; it opens
            // the shared error dialog.
            mFindDevicePreference = new FindDevicePreference(mActivity,
                    new FindDevicePreference.FindDeviceNotOwnerUserControlError() {
                @Override
                public void onFindDeviceNotOwnerUserControlError() {
                    showFindDeviceNotOwnerUserError();
                }
            });
            mDataProtectCategory.addPreference(mFindDevicePreference);
        }
        // Cloud config decides whether the lab category stays; it is removed from the screen
        // rather than hidden.
        if (!CloudConfigManager.getInstance().getConfig(mActivity).isShowCloudLab()) {
            getPreferenceScreen().removePreference(mCloudLabCategory);
        }
    }

    /**
     * The dialog is built lazily once and reused; the isShowing check keeps repeated errors from
     * stacking dialogs. The null button listener just dismisses it.
     */
    private void showFindDeviceNotOwnerUserError() {
        if (mFindDeviceErrorDialog == null) {
            mFindDeviceErrorDialog = new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.brivator_main_head_menu_finddevice_unavailable)
                    .setPositiveButton(R.string.brivator_alert_dialog_positive, null)
                    .setCancelable(true)
                    .create();
        }

        if (!mFindDeviceErrorDialog.isShowing()) {
            mFindDeviceErrorDialog.show();
        }
    }

    // A device-stable share of users, set by cloud config, gets the data protection category on top
    private void orderPreferenceCategory() {
        int dataProtectionOnTopPercent = CloudConfigManager.getInstance().getConfig(mActivity).getDataProtectionOnTopPercent();
        // Example: with a configured percent of 30, a device value of 17 gives 17 < 30, so data
        // protection goes on top; a value of 45 keeps the default order. A percent of 0 never
        // moves it for non-negative values.
        boolean shouldDataProtectionOnTop = CloudConfigUtil.getUniqueIntBetween0And99BasedOnAndroidID(mActivity) < dataProtectionOnTopPercent;
        if (shouldDataProtectionOnTop) {
            orderPreferenceCategoryByDataProtectionOnTop();
        } else {
            orderPreferenceCategoryByDefault();
        }
    }

    /**
     * Only the data-protection category moves, to order 1; the divider stays first and the lab
     * category last, as in the default order.
     */
    private void orderPreferenceCategoryByDataProtectionOnTop() {
        mUIDividerCategory.setOrder(0);
        mDataProtectCategory.setOrder(1);
        mSyncItemCategory.setOrder(2);
        mSyncModeCategory.setOrder(3);
        mCloudLabCategory.setOrder(4);
    }

    /**
     * Sync items come directly under the divider, with data protection after sync mode.
     */
    private void orderPreferenceCategoryByDefault() {
        mUIDividerCategory.setOrder(0);
        mSyncItemCategory.setOrder(1);
        mSyncModeCategory.setOrder(2);
        mDataProtectCategory.setOrder(3);
        mCloudLabCategory.setOrder(4);
    }

    /**
     * The filtered, priority-sorted authority list is kept in a field because
     * updateNotifyBarIfCreated passes it to the all-sync-off check. It is assigned before
     * mNotifyBarView, so the notify bar never updates with a null list.
     */
    private void loadContentUI() {
        AuthoritiesModel authoritiesModel = new AuthoritiesModel(mActivity, mAccount);
        authoritiesModel.getAllAuthorities();
        authoritiesModel.filterBy(AuthoritiesModel.UNAVAILABLE_AUTHORITIES_FILTER);
        authoritiesModel.sortBy(AuthoritiesModel.UI_PRIORITY_SORTER);
        mAllOrderedSyncAuthorities = authoritiesModel.toList();

        createSyncItemPreferences(mActivity, mAccount, mAllOrderedSyncAuthorities);

        // Looked up only here, so updateNotifyBarIfCreated is a no-op until this second stage has
        // run.
        mNotifyBarView = (NotifyBarView) mRootView.findViewById(R.id.notify_bar);
        
        updateSyncItemPreferencesIfCreated();
        updateNotifyBarIfCreated();

        startQueryDataProtectionPreferenceStatusIfCreated();

        scrollToRightPosition();
    }

    private void scrollToRightPosition() {
        Uri uri = mActivity.getIntent().getData();
        if (uri != null && "scrollto".equals(uri.getScheme())) {
            String targetPosition = uri.getAuthority();
            if (targetPosition != null) {
                int listCount = mListView.getCount();
                for (int i = 0; i < listCount; i++) {
                    Object item = mListView.getItemAtPosition(i);
                    if (item instanceof Preference) {
                        if (targetPosition.equals(((Preference) item).getKey())) {
                            mListView.setSelection(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Trace.beginSection("FragmentStart");
        // A new proxy is created on each start and unregistered in onStop, so sync-state callbacks
        // only arrive while the fragment is visible.
        registerSyncObserverProxy();
        // Refreshes sync rows whose state may have changed while stopped; before the first loading
        // stage the category is null and this returns at once.
        updateSyncItemPreferencesIfCreated();
        Trace.endSection();
    }

    @Override
    public void onStop() {
        super.onStop();
        unRegisterSyncObserverProxy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Trace.beginSection("FragmentResume");
        // Receiver first, so broadcasts sent while the queries below run are not lost.
        register();

        updateNotifyBarIfCreated();
        updateStorageAndMemberInfoViewIfCreated();
        updateBannerInfoIfCreated();

        
        // Each start call cancels its previous task first, so at most one task of each kind is in
        // flight; onPause cancels all of them.
        startQueryDataProtectionPreferenceStatusIfCreated();
        startQueryBanner();
        startQueryCloudQuota();
        startQueryMemberInfo();
        startCheckWebPushEntranceTimeOut();
        Trace.endSection();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregister();
        
        cancelQueryDataProtectionPreferenceStatus();
        cancelQueryBanner();
        cancelQueryCloudQuota();
        cancelQueryMemberInfo();
        cancelCheckWebPushEntranceTimeOut();
    }

    private void startQueryBanner() {
        cancelQueryBanner();
        // Keyed by account name; BannerInfoStorage is read with the same name in
        // updateBannerInfoIfCreated.
        mBannerQueryTask = new BannerQueryTask(mActivity, mAccount.name);
        mBannerQueryTask.executeOnExecutor(BannerQueryTask.SINGLE_EXECUTOR, new Void[0]);
    }

    private void cancelQueryBanner() {
        if (mBannerQueryTask != null) {
            // Passing false lets work already running finish uninterrupted; the reference is
            // dropped so a new query can start.
            mBannerQueryTask.cancel(false);
            mBannerQueryTask = null;
        }
    }

    private void startQueryCloudQuota() {
        cancelQueryCloudQuota();
        mCloudQuotaQueryTask = UserCloudInfoQueryHelper.executeCloudQuotaQueryTask(mActivity);
    }

    private void cancelQueryCloudQuota() {
        if (mCloudQuotaQueryTask != null) {
            mCloudQuotaQueryTask.cancel(false);
            mCloudQuotaQueryTask = null;
        }
    }

    private void startQueryMemberInfo() {
        cancelQueryMemberInfo();
        mMemberInfoQueryTask = UserCloudInfoQueryHelper.executeMemberInfoQueryTask(mActivity);
    }

    private void cancelQueryMemberInfo() {
        if (mMemberInfoQueryTask != null) {
            mMemberInfoQueryTask.cancel(false);
            mMemberInfoQueryTask = null;
        }
    }

    private void startCheckWebPushEntranceTimeOut() {
        cancelCheckWebPushEntranceTimeOut();
        mCheckWebPushEntranceTimeOutTask = PushWebUrlInfo.executeCheckWebPushEntranceTimeOutTask(mActivity);
    }

    private void cancelCheckWebPushEntranceTimeOut() {
        if (mCheckWebPushEntranceTimeOutTask != null) {
            mCheckWebPushEntranceTimeOutTask.cancel(false);
            mCheckWebPushEntranceTimeOutTask = null;
        }
    }

    /**
     * Both queries skip themselves when their preference was never created, which is the case on
     * every non-MIUI UI.
     */
    private void startQueryDataProtectionPreferenceStatusIfCreated() {
        
        startQueryBackupPreferenceStatusTaskIfCreated();
        startQueryFindDevicePreferenceStatusTaskIfCreated();
    }

    private void cancelQueryDataProtectionPreferenceStatus() {
        cancelQueryBackupStatusTask();
        cancelQueryFindDeviceStatusTask();
    }

    /**
     * Cancelling a pending task marks the preference as failed, and the next line immediately
     * replaces that with QUERYING. The thread pool executor lets this task run alongside the
     * find-device query.
     */
    private void startQueryBackupPreferenceStatusTaskIfCreated() {
        cancelQueryBackupStatusTask();
        if (mCloudBackupPreference != null) {
            mCloudBackupPreference.setStatus(BackupStatus.STATUS_QUERYING);
            mBackupStatusTask = new CloudBackupStatusTask(mActivity, mAccount);
            mBackupStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private void startQueryFindDevicePreferenceStatusTaskIfCreated() {
        cancelQueryFindDeviceStatusTask();
        if (this.mFindDevicePreference != null) {
            this.mFindDevicePreference.setStatus(FindDeviceStatus.STATUS_QUERYING);
            this.mFindDeviceStatusTask = new FindDeviceStatusTask(this.mActivity);
            this.mFindDeviceStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private class CloudBackupStatusTask extends QueryCloudBackupStatusTask {
        public CloudBackupStatusTask(Context context, Account account) {
            super(context, account);
        }

        @Override
        protected void onPostExecute(BackupStatus status) {
            super.onPostExecute(status);
            mCloudBackupPreference.setStatus(status);
            mBackupStatusTask = null;
        }
    }

    /**
     * Cancels with interruption and, only when a task was still pending, marks the preference as
     * load-failed so it does not stay in the querying state.
     */
    private void cancelQueryBackupStatusTask() {
        if (mBackupStatusTask != null) {
            mBackupStatusTask.cancel(true);
            mBackupStatusTask = null;
            if (mCloudBackupPreference != null) {
                mCloudBackupPreference.setStatus(BackupStatus.STATUS_LOAD_FAILED);
            }
        }
    }

    private class FindDeviceStatusTask extends QueryFindDeviceStatusTask {
        public FindDeviceStatusTask(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(FindDeviceStatus status) {
            super.onPostExecute(status);
            if (status == FindDeviceStatus.STATUS_LOAD_RPC_ERROR) {
                Toast.makeText(mActivity, R.string.find_device_operation_failure_rpc, Toast.LENGTH_LONG).show();
            }
            mFindDevicePreference.setStatus(status);
            mFindDeviceStatusTask = null;
        }
    }

    /**
     * Same pattern as the backup cancel, but the fallback status is STATUS_LOAD_OTHER_ERROR.
     */
    private void cancelQueryFindDeviceStatusTask() {
        if (mFindDeviceStatusTask != null) {
            mFindDeviceStatusTask.cancel(true);
            mFindDeviceStatusTask = null;
            if (mFindDevicePreference != null) {
                mFindDevicePreference.setStatus(FindDeviceStatus.STATUS_LOAD_OTHER_ERROR);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any deferred loading stage still queued, since it would touch mRootView and the
        // list after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also done in onPause; repeating it here is harmless because cancel only acts when a task
        // reference is still held.
        cancelQueryDataProtectionPreferenceStatus();
        if (mFindDeviceErrorDialog != null) {
            // Dismissing before the fragment goes away keeps the dialog's window from outliving
            // its activity.
            mFindDeviceErrorDialog.dismiss();
            mFindDeviceErrorDialog = null;
        }
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MiuiIntent.get_ACTION_ENABLE_FIND_DEVICE_COMPLETED());
        filter.addAction(MiuiIntent.get_ACTION_BRIVATOR_SIM_STATE_CHANGED());
        filter.addAction("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED");
        filter.addAction("action_cloud_banner");
        
        filter.addAction("com.miui.cloudbackup.action.update");
        // Every registration here is paired with unregister in onPause through
        // mIsReceiverRegistered.
        mActivity.registerReceiver(mReceiver, filter);
        mIsReceiverRegistered = true;
    }

    private void unregister() {
        if (mIsReceiverRegistered) {
            mActivity.unregisterReceiver(mReceiver);
            mIsReceiverRegistered = false;
        }
    }

    /**
     * One-shot: the flag is set after the first scan whether or not a match was found, so later
     * calls do nothing. It reads mListView, so it must only be called after loadContentFrameUI has
     * run.
     */
    public void tryScrollToAuthority() {
        if (!mAuthorityToScroll && !TextUtils.isEmpty(mAuthorityToShow)) {
            int count = mListView.getCount();
            for (int i = 0; i < count; i++) {
                Object object = mListView.getItemAtPosition(i);
                if (object instanceof BrivaTorSettingPreference) {
                    BrivaTorSettingPreference pref = (BrivaTorSettingPreference) object;
                    if (TextUtils.equals(pref.getAuthority(), mAuthorityToShow)) {
                        Log.d("BrivaTorNewMainFragment", "scrolled to authority: " + mAuthorityToShow);
                        mListView.smoothScrollToPosition(i);
                        break;
                    }
                }
            }
            mAuthorityToScroll = true;
        }
    }

    private void registerSyncObserverProxy() {
        mSyncStateChangeObserverProxy = new SyncStateChangeObserverProxy();
        mSyncStateChangeObserverProxy.register(mActivity);
        mSyncStateChangeObserverProxy.setStateChangeListener(mStateChangeListener);
    }

    private void unRegisterSyncObserverProxy() {
        // Assumes registerSyncObserverProxy ran in the matching onStart, since the proxy field is
        // only assigned there.
        mSyncStateChangeObserverProxy.unregister(mActivity);
        mSyncStateChangeObserverProxy.removeStateChangeListener();
    }

    /**
     * Shows only the first matching bar, in priority order: master sync off, all sync off, low
     * storage, full storage, add shortcut. Example: storage both low and full with the low bar not
     * yet operated shows the low bar; once it is operated, the full bar shows instead. If nothing
     * matches, the bar is hidden.
     */
    private void updateNotifyBarIfCreated() {
        if (mNotifyBarView == null) {
            return;
        }
        AbsNotifyBar notifyBar = null;
        if (CommonStateUtil.isMasterSyncOff()) {
            notifyBar = new MasterSyncOffBar();
        } else if (CommonStateUtil.isAllSyncOff(mAccount, mAllOrderedSyncAuthorities)
                && !CommonStateUtil.isMultiUserAccountSame(mActivity)) {
            notifyBar = new AllSyncOffBar();
        } else if (CommonStateUtil.isCloudStorageLow(mActivity) && !mCloudSpaceLowBar.isOperated()) {
            notifyBar = mCloudSpaceLowBar;
        } else if (CommonStateUtil.isCloudStorageFull(mActivity) && !mCloudSpaceFullBar.isOperated()) {
            notifyBar = mCloudSpaceFullBar;
        } else if (CommonStateUtil.isNeededAddShortCut(mActivity)) {
            notifyBar = new AddShortCutBar();
        }

        if (notifyBar != null) {
            mNotifyBarView.show(notifyBar);
        } else {
            mNotifyBarView.hide();
        }
    }

    private void updateStorageAndMemberInfoViewIfCreated() {
        if (mStorageAndMemberInfoView != null) {
            // Built from the quota cached in BrivaTorStorageHelper, not a fresh query; the
            // receiver calls refresh before this when a warning broadcast arrives.
            UIQuotaInfoHelper.UIQuotaInfo info = UIQuotaInfoHelper.buildUIQuotaInfo(mActivity, BrivaTorStorageHelper.getQuotaInfo(mActivity));
            mStorageAndMemberInfoView.setUIQuotaInfo(info);
            VipInfo vipInfo = VipInfoUtil.getVipInfo(mActivity, mAccount);
            mStorageAndMemberInfoView.setVipInfo(vipInfo);
        }
    }

    /**
     * Account changes are ignored here; only sync-state changes refresh the notify bar and the
     * sync rows.
     */
    private SyncStateChangeObserverProxy.OnStateChangeListener mStateChangeListener = new SyncStateChangeObserverProxy.OnStateChangeListener() {
        @Override
        public void onAccountChange() {
        }

        @Override
        public void onStateChange() {
            updateNotifyBarIfCreated();
            updateSyncItemPreferencesIfCreated();
        }
    };

    private void updateBannerInfoIfCreated() {
        if (mBannerView != null) {
            // Reads stored banner data for this account; the action_cloud_banner broadcast calls
            // this again once new data has been saved.
            BannerInfo availableBannerInfo = BannerInfoStorage.getAvailableBannerInfo(mActivity, mAccount.name);
            mBannerView.setBanners(availableBannerInfo);
        }
    }

    /**
     * Only BrivaTorSettingPreference children are refreshed, so the title row added in
     * setupPreferenceAndCategories is left alone.
     */
    public void updateSyncItemPreferencesIfCreated() {
        if (mSyncItemCategory == null) {
            return;
        }
        int preferenceCount = mSyncItemCategory.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            Preference preference = mSyncItemCategory.getPreference(i);
            if (preference instanceof BrivaTorSettingPreference) {
                ((BrivaTorSettingPreference) preference).updateViews();
            }
        }
    }

    /**
     * Rows follow the order of the given list; an authority for which the creator returns null
     * gets no row. It adds to mSyncItemCategory, so it needs the first loading stage to have run.
     */
    public void createSyncItemPreferences(Activity activity, Account account, List<String> allOrderedSyncAuthorities) {
        SyncPreferenceCreator preferenceCreator = SyncPreferenceCreator.create(activity, account);
        for (String authority : allOrderedSyncAuthorities) {
            Preference syncItemPref = preferenceCreator.createPreference(authority);
            if (syncItemPref != null) {
                mSyncItemCategory.addPreference(syncItemPref);
            }
        }
    }

    public String getSavedAccount() {
        // Reads the account stored in onCreate, so it must not be called before onCreate.
        return this.mAccount.name;
    }

    @Override
    protected String getFragmentName() {
        return "BrivaTorNewMainFragment_miui_11_ui";
    }
}
