/*
 * Shows a preference screen of manual-sync rows, one per available authority of the account passed
 * in the arguments, under a header animation view and a single operation button. onCreate builds
 * the authority list and a per-authority SyncStateRecord map; onCreateView builds a row for each
 * authority from the same list, so both maps share one key set. The observer proxy and onResume
 * compare fresh sync states with the records, and the handler runs the coalesced view refresh and
 * the per-authority timeout messages on one thread. The timeouts move a manual request through
 * WAITING_FOR_SYNC_COMPLETE, WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING,
 * WAITING_FOR_SYNC_COMPLETE_TIMEOUT_HOLD and WAITING_FOR_SYNC_COMPLETE_TIMEOUT, and each move
 * triggers a refresh.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.model.AuthoritiesModel;
import com.miui.cloudservice.stat.StatBasePreferenceFragment;
import com.miui.cloudservice.state.CommonStateUtil;
import com.miui.cloudservice.state.StateAndTime;
import com.miui.cloudservice.state.SyncErrorUtil;
import com.miui.cloudservice.state.SyncState;
import com.miui.cloudservice.state.SyncStateChangeObserverProxy;
import com.miui.cloudservice.state.SyncStateProcessor;
import com.miui.cloudservice.state.SyncStateRecord;
import com.miui.cloudservice.state.SyncStateUIUtil;
import com.miui.cloudservice.sync.SyncPreferenceCreator;
import com.miui.cloudservice.ui.manualsync.AbsManualSyncStateUI;
import com.miui.cloudservice.ui.manualsync.AllSyncOffStateUI;
import com.miui.cloudservice.ui.manualsync.CloudStorageFullStateUI;
import com.miui.cloudservice.ui.manualsync.CloudStorageLowStateUI;
import com.miui.cloudservice.ui.manualsync.LocalStorageLowStateUI;
import com.miui.cloudservice.ui.manualsync.MasterSyncOffStateUI;
import com.miui.cloudservice.ui.manualsync.NoNetWorkStateUI;
import com.miui.cloudservice.ui.manualsync.NormalStateUI;
import com.miui.cloudservice.ui.manualsync.PausingStateUI;
import com.miui.cloudservice.ui.manualsync.SyncSuccessStateUI;
import com.miui.cloudservice.ui.manualsync.SyncingStateUI;
import com.miui.cloudservice.util.AuthorizeSimIdHelper;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.NetworkUtils;
import com.miui.cloudservice.util.SimRelatedAuthorityUIUtil;
import com.miui.cloudservice.util.SimRelatedAuthorityUtil;
import com.miui.cloudservice.util.SimStateUtil;
import com.miui.cloudservice.util.SyncProcessUtil;
import com.miui.cloudservice.util.SyncSettingUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.cloud.content.MiuiIntent;
import miui.util.Log;

/**
 * Acts as the button listener of every row, so a row click comes back here with its authority and
 * is resolved against that authority's record.
 */
public class BrivaTorManualFragment extends StatBasePreferenceFragment implements
        BrivaTorManualSyncPreference.IHandleBtnClickListener {
    /**
     * what value of the per-authority timeout message; the message obj carries the authority so
     * one authority's timeout can be removed or re-armed without touching the others.
     */
    private static final int  MSG_ID_WAITING_FOR_SYNC_COMPLETE_TIMEOUT = 1;
    /**
     * Wait of 6000 ms after a manual sync request; it is armed again in full whenever an active
     * sync is seen when it expires.
     */
    private static final long TIME_WAITING_FOR_SYNC_COMPLETE_TIMEOUT   = 6 * 1000;
    /**
     * Extra 2000 ms hold, used once when the wait ends with no sync seen, before the row is
     * switched to the timeout state.
     */
    private static final long TIME_WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING_FIX_TIMEOUT = 2 * 1000;

    /**
     * Filled from the preference XML in onCreateView; it holds one row per authority.
     */
    private PreferenceCategory mSyncItemsCategory;
    private TextView           mOperationBtn;
    private SyncAnimationFrameView mSyncAnimFrameView;

    private SyncPreferenceCreator mPreferenceCreator;
    // key: authority, value: BrivaTorManualSyncPreference
    private HashMap<String, BrivaTorManualSyncPreference> mPreferenceMap;

    /**
     * Built once in onCreate from mAuthorities and never re-keyed, so lookups by any authority
     * from that list or from mPreferenceMap find a record. The action field of each record's
     * syncState is changed in place by the click, request and timeout code and read by the
     * refresh.
     */
    private Map<String, SyncStateRecord> mSyncStateRecordMap;

    /**
     * Authorities left after the unavailable filter, in UI priority order; this order is the order
     * of the rows.
     */
    private List<String> mAuthorities;
    private Account      mAccount;
    private SyncStateChangeObserverProxy mSyncStateChangeObserverProxy;

    /**
     * Created in onCreate on the main thread, so refresh runnables and timeout messages run one
     * after another there, never at the same time.
     */
    private MainHandler mHandler;

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_ID_WAITING_FOR_SYNC_COMPLETE_TIMEOUT) {
                // The authority set as obj in reScheduleWaitingForSyncCompleteTimeout.
                String authority = (String) msg.obj;
                handleWaitingForSyncCompleteTimeout(authority);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account argument is read under the key "account"; every state query, sync request
        // and preference below uses it.
        mAccount = getArguments().getParcelable("account");

        // The list is built in three steps: load all authorities, drop the ones the filter marks
        // unavailable, then sort by UI priority.
        AuthoritiesModel authoritiesModel = new AuthoritiesModel(mActivity, mAccount);
        authoritiesModel.getAllAuthorities();
        authoritiesModel.filterBy(AuthoritiesModel.UNAVAILABLE_AUTHORITIES_FILTER);
        authoritiesModel.sortBy(AuthoritiesModel.UI_PRIORITY_SORTER);
        mAuthorities = authoritiesModel.toList();

        mPreferenceMap = new HashMap<>();
        mHandler = new MainHandler();
        mSyncStateChangeObserverProxy = new SyncStateChangeObserverProxy();

        // Records have to exist before any sync request below, since the request writes the
        // WAITING_FOR_SYNC_COMPLETE action into them.
        initSyncStateRecords();
        //request manual sync all if necessary
        if (savedInstanceState == null) {
            requestManualSyncAllIfNoSyncingAndSyncOn();
        }
    }

    /**
     * Stores the current state of each authority as the baseline; later changes are found by
     * comparing fresh stateAndTime values with these records.
     */
    private void initSyncStateRecords() {
        mSyncStateRecordMap = new HashMap<>();
        Map<String, SyncState> curSyncStateMap = SyncStateProcessor
                .getSyncState(mActivity, mAccount, mAuthorities);
        for (String authority : mAuthorities) {
            mSyncStateRecordMap.put(authority,
                    new SyncStateRecord(curSyncStateMap.get(authority)));
        }
    }

    @Override
    protected String getFragmentName() {
        return "BrivaTorManualFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Rows go into the category from the preference XML, and the layout's android.R.id.list is
        // the list the preferences are bound to, so the header added below sits above the rows.
        addPreferencesFromResource(R.xml.brivator_manual_preference);
        mSyncItemsCategory = (PreferenceCategory) findPreference("sync_items");
        createManualSyncPreferences();

        View root = inflater.inflate(R.layout.brivator_manual_fragment, container, false);
        ListView listViewContainer = (ListView) root.findViewById(android.R.id.list);
        mOperationBtn = (TextView) root.findViewById(R.id.operation_btn);

        mSyncAnimFrameView = new SyncAnimationFrameView(mActivity);
        ListViewHeaderFooterWrapper headerWrapper = new ListViewHeaderFooterWrapper(
                mActivity, mSyncAnimFrameView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        listViewContainer.addHeaderView(headerWrapper);

        // NormalStateUI is only the first look; the refresh posted from onResume puts in the real
        // state.
        AbsManualSyncStateUI stateUi = new NormalStateUI();
        mSyncAnimFrameView.setUI(stateUi);
        setButtonByStateUI(stateUi);

        return root;
    }

    @Override 
    public void onResume() {
        super.onResume();
        // Changes made while paused were not observed, so resume re-registers, posts a refresh and
        // compares states at once.
        registerSyncStateChangeListener();
        reScheduleUpdateSyncStatusViews();
        updateSyncStateRecordAndUpdateViewIfSyncStateChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending handler messages survive the pause and can still fire; they are cleared only in
        // onDestroy.
        unregisterSyncStateChangeListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending refresh and all timeout messages, so none of them run after the
        // fragment is destroyed.
        removeAllMessageInHandler();
    }

    private void registerSyncStateChangeListener() {
        mSyncStateChangeObserverProxy.register(mActivity);
        mSyncStateChangeObserverProxy.setStateChangeListener(mOnSyncStateChangeListener);
    }

    private void unregisterSyncStateChangeListener() {
        mSyncStateChangeObserverProxy.unregister(mActivity);
        mSyncStateChangeObserverProxy.removeStateChangeListener();
    }

    private SyncStateChangeObserverProxy.OnStateChangeListener mOnSyncStateChangeListener
            = new SyncStateChangeObserverProxy.OnStateChangeListener() {
        // Account changes need no handling on this screen.
        @Override
        public void onAccountChange() {
        }

        @Override
        public void onStateChange() {
            // The refresh is posted first; the comparison that follows may post again, and the
            // second post replaces the first, so only one refresh runs.
            reScheduleUpdateSyncStatusViews();
            updateSyncStateRecordAndUpdateViewIfSyncStateChanged();
        }
    };

    /**
     * Clears both the map and the category first, so calling this again rebuilds the rows without
     * duplicates; the creator is also made again each time.
     */
    private void createManualSyncPreferences() {
        if (!mPreferenceMap.isEmpty()) {
            mPreferenceMap.clear();
        }
        if (mSyncItemsCategory.getPreferenceCount() > 0) {
            mSyncItemsCategory.removeAll();
        }
        mPreferenceCreator = SyncPreferenceCreator.create(mActivity, mAccount);
        BrivaTorManualSyncPreference preference;
        for (String authority : mAuthorities) {
            preference = mPreferenceCreator.getManualPreference(authority);
            preference.setBtnClickListener(this);
            mPreferenceMap.put(authority, preference);
            mSyncItemsCategory.addPreference(preference);
        }
    }

    /**
     * Gets the current state of every authority, adjusts stored actions for syncing and SIM
     * conditions, and replaces any record whose stateAndTime differs; one refresh covers all
     * changes.
     */
    private void updateSyncStateRecordAndUpdateViewIfSyncStateChanged() {
        boolean needUpdateView = false;
        // True when hasInsertedUnActivatedSim returns false; in that case any REACTIVATE_SIM
        // action is put back to SYNC below.
        boolean hasNoActvSim = !SimStateUtil.hasInsertedUnActivatedSim();
        Map<String, SyncState> curSyncStateMap = SyncStateProcessor
                .getSyncState(mActivity, mAccount, mAuthorities);
        for (Map.Entry<String, SyncStateRecord> entry : mSyncStateRecordMap.entrySet()) {
            String authority = entry.getKey();
            SyncState curSyncState = curSyncStateMap.get(authority);
            SyncState lastSyncState = entry.getValue().syncState;

            // An active sync seen during the wait moves WAITING_FOR_SYNC_COMPLETE to the
            // detected-syncing action, so the row shows syncing before the timeout fires.
            if (CommonStateUtil.isSyncing(mActivity, mAccount, authority)) {
                needUpdateView |= onSyncingDetected(authority);
            }
            if (hasNoActvSim) {
                needUpdateView |= onNoInsertedUnActivatedSimDetected(authority);
            }

            // if state is BUG_FIX_MI_CANCELED or BUG_FIX_CANCELED, do not update.
            if (bugFixForMiCanceledStateAndCanceledState(curSyncState)) {
                // The stored record keeps its previous state and its pending timeout stays armed.
                continue;
            }

            // remove WAITING_FOR_SYNC_COMPLETE_TIMEOUT msg
            // if curSyncState doesn't equal to lastSyncState
            if (!curSyncState.stateAndTime.equals(lastSyncState.stateAndTime)) {
                // A real state change ends the wait, so the authority's pending timeout is dropped
                // before the record takes the new state.
                removeWaitingForSyncCompleteTimeoutDelayMsg(authority);
                entry.getValue().updateSyncState(curSyncState);
                needUpdateView = true;
            }
        }
        if (needUpdateView) {
            reScheduleUpdateSyncStatusViews();
        }
    }

    /**
     * Returns true only when it changed the action, so the caller ORs the results to decide
     * whether a refresh is needed.
     */
    private boolean onSyncingDetected(String authority) {
        if (mSyncStateRecordMap.get(authority).syncState.action == SyncState.Action.WAITING_FOR_SYNC_COMPLETE) {
            mSyncStateRecordMap.get(authority).syncState.action = SyncState.Action.WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING;
            return true;
        }
        return false;
    }

    /**
     * Same pattern: true only when a REACTIVATE_SIM action was reset to SYNC.
     */
    private boolean onNoInsertedUnActivatedSimDetected(String authority) {
        if (mSyncStateRecordMap.get(authority).syncState.action ==
                SyncState.Action.REACTIVATE_SIM) {
            mSyncStateRecordMap.get(authority).syncState.action = SyncState.Action.SYNC;
            return true;
        }
        return false;
    }

    /**
     * True for either of the two BUG_FIX states, and for no other state.
     */
    private boolean bugFixForMiCanceledStateAndCanceledState(SyncState state) {
        if (state.stateAndTime.state == StateAndTime.State.BUG_FIX_MI_CANCELED
                || state.stateAndTime.state == StateAndTime.State.BUG_FIX_CANCELED) {
            return true;
        }
        return false;
    }

    private void reScheduleUpdateSyncStatusViews() {
        // A zero delay still posts, so the refresh runs on a later pass of the handler loop, not
        // inline.
        reScheduleUpdateSyncStatusViewsDelay(0);
    }

    private void reScheduleUpdateSyncStatusViewsDelay(long delayMillis) {
        // Removing before posting keeps at most one refresh pending, and the newest delay wins.
        // Example: while paused a 120000 ms refresh is pending; a state change posts a 0 ms one in
        // its place, and that run arms the two-minute refresh again if the sync is still paused.
        mHandler.removeCallbacks(mUpdateSyncStatusViewsRunnable);
        mHandler.postDelayed(mUpdateSyncStatusViewsRunnable, delayMillis);
    }

    private final Runnable mUpdateSyncStatusViewsRunnable = new Runnable() {
        @Override
        public void run() {
            updateSyncStatusViewsInternal();
        }
    };

    /**
     * First pass renders each row from its record and live checks and gathers flags; second pass
     * picks one header state from those flags and the global checks.
     */
    private void updateSyncStatusViewsInternal() {
        boolean masterSyncOff = CommonStateUtil.isMasterSyncOff();
        boolean netConn = NetworkUtils.isNetworkConnected(mActivity);
        boolean localStorageLow = CommonStateUtil.isLocalStorageLow(mActivity);
        boolean pausingStat = CommonStateUtil.isSyncPaused(mAccount);
        boolean cloudStorageFull = CommonStateUtil.isCloudStorageFull(mActivity);

        boolean noNetConn = !netConn;
        boolean cloudStorageLow = CommonStateUtil.isCloudStorageLow(mActivity);

        // AND-flags start true and OR-flags start false. With no rows, isAllSyncOff stays true, so
        // the header shows AllSyncOffStateUI unless master sync is off.
        boolean isAllSyncOff = true;
        boolean isAllIdle = true;
        boolean isAnySyncing = false;
        boolean hasFailedSync = false;
        BrivaTorManualSyncPreference preference;
        SyncStateRecord syncStateRecord;
        for (Map.Entry<String, BrivaTorManualSyncPreference> entry : mPreferenceMap.entrySet()) {
            String authority = entry.getKey();
            preference = entry.getValue();
            syncStateRecord = mSyncStateRecordMap.get(authority);
            SyncState syncState = syncStateRecord.syncState;
            StateAndTime.State state = syncState.stateAndTime.state;
            SyncState.Action action = syncState.action;

            boolean isSimActivating = false;
            boolean isSimNotInserted = false;
            boolean isAuthoritySyncOff = false;
            boolean isAuthoritySyncing = false;
            boolean isActionWaitingForSyncComplete = false;
            boolean isActionWaitingForSyncCompleteSyncing = false;
            boolean isActionWaitingForSyncCompleteTimeoutHold = false;
            boolean isActionWaitingForSyncTimeout = false;
            boolean isActionReActivateSim = false;
            boolean isActionGrantCTAPermission = false;
            boolean isActionBuyVip = false;

            isSimActivating = SimRelatedAuthorityUtil.isSimRelatedAuthority(authority)
                    && SimStateUtil.hasActivatingSim();
            isSimNotInserted = SimRelatedAuthorityUtil.isSimRelatedAuthority(authority)
                    && !SimStateUtil.hasInsertedSim();
            // For SIM-related authorities "off" means the availability helper says sync is not
            // available; for the rest it means auto-sync is disabled in ContentResolver.
            if (SimRelatedAuthorityUtil.isSimRelatedAuthority(authority)) {
                isAuthoritySyncOff =
                        !SimRelatedAuthorityUIUtil.isAuthoritySyncAvailable(mActivity, mAccount, authority);
            } else {
                isAuthoritySyncOff = !ContentResolver.getSyncAutomatically(mAccount, authority);
            }
            isAuthoritySyncing = CommonStateUtil.isSyncing(mActivity, mAccount, authority);

            // INIT counts as neither success nor failure, so it gets no retry label; its summary
            // still comes from the state-to-message path.
            boolean success = state == StateAndTime.State.SUCCESS;
            boolean failed = state != StateAndTime.State.SUCCESS
                    && state != StateAndTime.State.INIT;
            isActionWaitingForSyncComplete = action == SyncState.Action.WAITING_FOR_SYNC_COMPLETE;
            isActionWaitingForSyncCompleteSyncing
                    = action == SyncState.Action.WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING;
            isActionWaitingForSyncCompleteTimeoutHold
                    = action == SyncState.Action.WAITING_FOR_SYNC_COMPLETE_TIMEOUT_HOLD;
            isActionWaitingForSyncTimeout
                    = action == SyncState.Action.WAITING_FOR_SYNC_COMPLETE_TIMEOUT;
            isActionReActivateSim = action == SyncState.Action.REACTIVATE_SIM;
            isActionGrantCTAPermission = action == SyncState.Action.GRANT_CTA_PERMISSION;
            isActionBuyVip = action == SyncState.Action.BUY_VIP;

            isAllSyncOff = isAllSyncOff & isAuthoritySyncOff;
            // Stays true only while no record has its changed flag set; any changed record stops
            // the idle NormalStateUI choice in the header.
            isAllIdle = isAllIdle & !syncStateRecord.changed;
            isAnySyncing = isAnySyncing | isAuthoritySyncing;
            // Failures of authorities whose sync is off do not count as failed syncs.
            hasFailedSync |= failed & !isAuthoritySyncOff;

            String summary;
            CharSequence msg;
            // A success shows the formatted sync time as plain text; any other state shows its
            // message in error colours.
            if (success) {
                summary = SyncStateUIUtil.formatSyncTime(mActivity,
                        syncStateRecord.syncState.stateAndTime.time);
                msg = summary;
            } else {
                summary = SyncStateUIUtil.transformSyncStateToMessage(mActivity, state);
                msg = SyncStateUIUtil.createErrorColoredSpannableString(mActivity, summary);
            }
            Log.d("BrivaTorManualFragment", String.format("authority=%s, stateRecord=%s, msg=%s", authority, syncStateRecord.toString(), msg));

            // The checks below run in a fixed order and the first match wins, the continue
            // skipping the rest. Example: an authority that is syncing while sync is paused shows
            // the paused view, not the syncing view.
            if (isSimActivating) {
                preference.setSummary(R.string.sync_detail_summary_off);
                preference.setPausedViewVisibility(View.GONE);
                preference.setSyncingViewVisibility(View.GONE);
                preference.setSyncBtnAttrs(R.string.brivator_manual_activating, 0, false);
                continue;
            }
            if (isSimNotInserted) {
                preference.setSummary(R.string.no_sim);
                preference.setPausedViewVisibility(View.GONE);
                preference.setSyncingViewVisibility(View.GONE);
                preference.setSyncBtnAttrs(View.GONE, false);
                continue;
            }
            if (isAuthoritySyncOff) {
                preference.setSummary(R.string.sync_detail_summary_off);
                preference.setPausedViewVisibility(View.GONE);
                preference.setSyncingViewVisibility(View.GONE);
                preference.setSyncBtnAttrs(View.GONE, false);
                continue;
            }
            if (masterSyncOff) {
                preference.setSummary(R.string.sync_detail_summary_master_sync_off);
                preference.setPausedViewVisibility(View.GONE);
                preference.setSyncingViewVisibility(View.GONE);
                preference.setSyncBtnAttrs(View.GONE, false);
                continue;
            }
            // Cloud storage full or low does not change the rows; those flags only affect the
            // header.
            if (!netConn || localStorageLow) {
                preference.setSummary(msg);
                preference.setPausedViewVisibility(View.GONE);
                preference.setSyncingViewVisibility(View.GONE);
                preference.setSyncBtnAttrs(View.GONE, false);
                continue;
            }
            if (pausingStat) {
                preference.setSummary(msg);
                preference.setPausedViewVisibility(View.VISIBLE);
                preference.setSyncingViewVisibility(View.GONE);
                preference.setSyncBtnAttrs(View.GONE, false);
                continue;
            }
            // The detected-syncing action shows the syncing view even on a refresh that no longer
            // sees the sync as active.
            if (isAuthoritySyncing || isActionWaitingForSyncCompleteSyncing) {
                preference.setSummary(R.string.brivator_preference_syncing);
                preference.setPausedViewVisibility(View.GONE);
                preference.setSyncingViewVisibility(View.VISIBLE);
                preference.setSyncBtnAttrs(View.GONE, false);
                continue;
            }
            // Both the plain wait and the 2-second hold look the same: empty summary and the
            // waiting label passed with false, as other rows without an action do.
            if (isActionWaitingForSyncComplete || isActionWaitingForSyncCompleteTimeoutHold) {
                preference.setSummary("");
                preference.setPausedViewVisibility(View.GONE);
                preference.setSyncingViewVisibility(View.GONE);
                preference.setSyncBtnAttrs(R.string.waiting_for_sync, 0, false);
                continue;
            }
            // After the timeout the row shows the timeout message and a retry label passed with
            // true; a click re-requests the sync.
            if (isActionWaitingForSyncTimeout) {
                preference.setSummary(SyncStateUIUtil
                        .getErrorColoredWaitingForSyncTimeoutMsg(mActivity));
                preference.setPausedViewVisibility(View.GONE);
                preference.setSyncingViewVisibility(View.GONE);
                preference.setSyncBtnAttrs(R.string.brivator_manual_sync_now_retry, 0, true);
                continue;
            }

            // Only rows with no blocking condition get here; the label follows the pending action,
            // then the failed flag, then the default sync-now.
            preference.setSummary(msg);
            preference.setPausedViewVisibility(View.GONE);
            preference.setSyncingViewVisibility(View.GONE);
            if (isActionReActivateSim) {
                preference.setSyncBtnAttrs(R.string.brivator_manual_reactivate, 0, true);
            } else if (isActionGrantCTAPermission) {
                preference.setSyncBtnAttrs(R.string.brivator_manual_grant_permission, 0, true);
            } else if (isActionBuyVip) {
                preference.setSyncBtnAttrs(R.string.brivator_manual_buy_vip, 0, true);
            } else if (failed) {
                preference.setSyncBtnAttrs(R.string.brivator_manual_sync_now_retry, 0, true);
            } else {
                preference.setSyncBtnAttrs(R.string.brivator_manual_sync_now, 0, true);
            }
        }

        // Header states are chosen by priority, first match wins. Example: master sync off with no
        // network shows MasterSyncOffStateUI. Idle and failed-sync cases both give NormalStateUI,
        // so CloudStorageLowStateUI and SyncSuccessStateUI show only when some record changed and
        // no enabled authority failed.
        AbsManualSyncStateUI stateUi = null;
        if (masterSyncOff) {
            stateUi = new MasterSyncOffStateUI();
        } else if (isAllSyncOff) {
            stateUi = new AllSyncOffStateUI();
        } else if (noNetConn) {
            stateUi = new NoNetWorkStateUI();
        } else if (localStorageLow) {
            stateUi = new LocalStorageLowStateUI();
        } else if (cloudStorageFull) {
            stateUi = new CloudStorageFullStateUI();
        } else if (pausingStat) {
            int minute =  CommonStateUtil.getSyncResumeTimeInMinute(mAccount);
            stateUi = new PausingStateUI(minute);
        } else if (isAnySyncing) {
            stateUi = new SyncingStateUI();
        } else if (isAllIdle) {
            stateUi = new NormalStateUI();
        } else if (hasFailedSync) {
            stateUi = new NormalStateUI();
        } else if (cloudStorageLow) {
            stateUi = new CloudStorageLowStateUI();
        } else {
            stateUi = new SyncSuccessStateUI();
        }
        mSyncAnimFrameView.setUI(stateUi);
        setButtonByStateUI(stateUi);
        // The paused header shows the remaining minutes, so the refresh is run again every 120000
        // ms while the pause lasts.
        if (stateUi instanceof PausingStateUI) {
            //refresh pausing time
            reScheduleUpdateSyncStatusViewsDelay(60 * 2 * 1000);
        }
    }

    /**
     * The listener keeps the state it was built with, so a click acts on the header shown at that
     * moment until the next refresh replaces the listener.
     */
    private void setButtonByStateUI(final AbsManualSyncStateUI stateUi) {
        mOperationBtn.setVisibility(stateUi.getButtonVisibility());
        mOperationBtn.setText(stateUi.getButtonText(mActivity));
        mOperationBtn.setTextColor(mActivity.getColor(stateUi.getBtnTextColorResId()));
        mOperationBtn.setBackground(mActivity.getDrawable(stateUi.getBtnBackgroundResId()));
        mOperationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClickByStateUI(stateUi);
            }
        });
    }

    /**
     * Each header state maps to one action; only the branches that request syncs refresh the view
     * here, and the others rely on later state-change callbacks.
     */
    public void performClickByStateUI(AbsManualSyncStateUI stateUi) {
        if (stateUi instanceof MasterSyncOffStateUI) {
            ContentResolver.setMasterSyncAutomatically(true);
            requestManualSyncAllIfNoSyncingAndSyncOnWithUpdateViewIfNecessary();
        } else if (stateUi instanceof AllSyncOffStateUI) {
            // Sync is turned on for all authorities only when the SIM authorization check passes;
            // otherwise nothing changes.
            if (AuthorizeSimIdHelper.checkSimAuthorited(mActivity, mAccount)) {
                SyncSettingUtil.enableSyncForAll(mActivity, mAccount, "AllSyncOffStateUI");
                requestManualSyncAllIfNoSyncingAndSyncOnWithUpdateViewIfNecessary();
            }
        } else if (stateUi instanceof NoNetWorkStateUI) {
            NetworkUtils.startWifiSettings(mActivity);
        } else if (stateUi instanceof LocalStorageLowStateUI) {
            mActivity.startActivity(new Intent(MiuiIntent.get_ACTION_GARBAGE_CLEANUP()));
        } else if (stateUi instanceof CloudStorageFullStateUI) {
            CloudHelper.visitMemberShipSite(mActivity);
        } else if (stateUi instanceof PausingStateUI) {
            SyncProcessUtil.resumeSync(mActivity, mAccount);
        } else if (stateUi instanceof SyncingStateUI) {
            SyncProcessUtil.pauseSync(mActivity, mAccount);
        } else if (stateUi instanceof NormalStateUI) {
            requestManualSyncAllIfNoSyncingAndSyncOnWithUpdateViewIfNecessary();
        } else if (stateUi instanceof CloudStorageLowStateUI) {
            CloudHelper.visitMemberShipSite(mActivity);
        } else if (stateUi instanceof SyncSuccessStateUI) {
            mActivity.startActivity(new Intent(mActivity, StorageManageActivity.class));
        }
    }

    /**
     * Refreshes only when at least one sync was requested, since otherwise no action changed.
     */
    private void requestManualSyncAllIfNoSyncingAndSyncOnWithUpdateViewIfNecessary() {
        if (requestManualSyncAllIfNoSyncingAndSyncOn()) {
            reScheduleUpdateSyncStatusViews();
        }
    }

    /**
     * Requests a manual sync for each authority that has no active sync and has auto-sync on, arms
     * its 6-second timeout and marks it waiting. Example: three authorities, one already syncing
     * and one with auto-sync off, give one request and return true.
     */
    private boolean requestManualSyncAllIfNoSyncingAndSyncOn() {
        boolean requestSync = false;
        for (String authority : mAuthorities) {
            if (!ContentResolver.isSyncActive(mAccount, authority)
                    && ContentResolver.getSyncAutomatically(mAccount, authority)) {
                SyncProcessUtil.manualSync(mActivity, mAccount, authority);
                reScheduleWaitingForSyncCompleteTimeout(authority, TIME_WAITING_FOR_SYNC_COMPLETE_TIMEOUT);
                mSyncStateRecordMap.get(authority).syncState.action =
                        SyncState.Action.WAITING_FOR_SYNC_COMPLETE;
                requestSync = true;
            }
        }
        return requestSync;
    }

    @Override
    public void onPreferenceBtnClicked(String authority) {
        performActionAndUpdateViewIfSyncStateChanged(authority);
    }

    /**
     * Works from the authority's stored action. SYNC and timeout re-request the sync;
     * REACTIVATE_SIM changes no action and relies on a later state change; any action with no case
     * here does nothing.
     */
    private void performActionAndUpdateViewIfSyncStateChanged(String authority) {
        boolean updateView = false;
        switch (mSyncStateRecordMap.get(authority).syncState.action) {
            case SYNC:
            case WAITING_FOR_SYNC_COMPLETE_TIMEOUT:
                SyncProcessUtil.manualSync(mActivity, mAccount, authority);
                reScheduleWaitingForSyncCompleteTimeout(authority, TIME_WAITING_FOR_SYNC_COMPLETE_TIMEOUT);
                mSyncStateRecordMap.get(authority).syncState.action =
                        SyncState.Action.WAITING_FOR_SYNC_COMPLETE;
                updateView = true;
                break;
            case REACTIVATE_SIM:
                SyncErrorUtil.reActivateOrSyncOnceIfActivated(mActivity, mAccount);
                break;
            case GRANT_CTA_PERMISSION: {
                SyncErrorUtil.grantCTAPermission(mActivity, authority);
                // Reset to SYNC so the next refresh shows the sync-now button in place of the
                // permission button.
                mSyncStateRecordMap.get(authority).syncState.action = SyncState.Action.SYNC;
                updateView = true;
                break;
            }
            case BUY_VIP:
                SyncErrorUtil.buyCloudServiceVip(mActivity);
                mSyncStateRecordMap.get(authority).syncState.action = SyncState.Action.SYNC;
                updateView = true;
                break;
        }
        if (updateView) {
            reScheduleUpdateSyncStatusViews();
        }
    }

    /**
     * Removing first keeps a single pending timeout per authority, so a new request restarts the
     * full wait.
     */
    private void reScheduleWaitingForSyncCompleteTimeout(String authority, long delayMillis) {
        removeWaitingForSyncCompleteTimeoutDelayMsg(authority);
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_ID_WAITING_FOR_SYNC_COMPLETE_TIMEOUT;
        msg.obj = authority;
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    private void removeWaitingForSyncCompleteTimeoutDelayMsg(String authority) {
        mHandler.removeMessages(MSG_ID_WAITING_FOR_SYNC_COMPLETE_TIMEOUT, authority);
    }

    private void handleWaitingForSyncCompleteTimeout(String authority) {
        // Only the three wait actions react; a timeout that reaches any other action is ignored.
        // Trace with no sync ever starting: request at 0 ms, WAITING becomes TIMEOUT_HOLD at 6000
        // ms, then TIMEOUT at 8000 ms and the row shows retry. A sync seen at any expiry gives
        // DETECTED_SYNCING with a new 6000 ms wait.
        if (mSyncStateRecordMap.get(authority).syncState.action ==
                SyncState.Action.WAITING_FOR_SYNC_COMPLETE
                || mSyncStateRecordMap.get(authority).syncState.action ==
                SyncState.Action.WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING
                || mSyncStateRecordMap.get(authority).syncState.action ==
                SyncState.Action.WAITING_FOR_SYNC_COMPLETE_TIMEOUT_HOLD) {
            if (CommonStateUtil.isSyncing(mActivity, mAccount, authority)) {
                reScheduleWaitingForSyncCompleteTimeout(authority, TIME_WAITING_FOR_SYNC_COMPLETE_TIMEOUT);
                mSyncStateRecordMap.get(authority).syncState.action =
                        SyncState.Action.WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING;
            } else {
                // hold once more before reporting the timeout
                if (mSyncStateRecordMap.get(authority).syncState.action ==
                        SyncState.Action.WAITING_FOR_SYNC_COMPLETE
                        || mSyncStateRecordMap.get(authority).syncState.action ==
                        SyncState.Action.WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING) {
                    reScheduleWaitingForSyncCompleteTimeout(authority,
                            TIME_WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING_FIX_TIMEOUT);
                    mSyncStateRecordMap.get(authority).syncState.action =
                            SyncState.Action.WAITING_FOR_SYNC_COMPLETE_TIMEOUT_HOLD;
                } else {
                    mSyncStateRecordMap.get(authority).syncState.action =
                            SyncState.Action.WAITING_FOR_SYNC_COMPLETE_TIMEOUT;
                }
            }
            // Every branch changed the action, so the rows and header are refreshed.
            reScheduleUpdateSyncStatusViews();
        }
    }

    private void removeAllMessageInHandler() {
        // A null token removes every pending callback and message of this handler, the refresh
        // runnable included.
        mHandler.removeCallbacksAndMessages(null);
    }
}
