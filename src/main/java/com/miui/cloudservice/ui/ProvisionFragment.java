/*
 * Provision-flow page where the user turns cloud sync on or off and sees which items will sync.
 * Items first come from the local policy, then an async task fetches server settings and replaces
 * them; while that task is pending, the count row shows a spinner and the switch row does not
 * toggle. defaultSyncItems holds the source states and the adapter holds the display items derived
 * from them by buildSyncItems after loads and permission results. Finishing applies the enabled
 * authorities, stores the provision flag, reports stats and closes the activity with the given
 * result.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.cloudcontrol.AuthorityState;
import com.miui.cloudservice.cloudcontrol.FetchServerSyncSettingsTask;
import com.miui.cloudservice.cloudcontrol.InitialGDPRPrivacyCheckAndEnableSyncService;
import com.miui.cloudservice.cloudcontrol.SyncItemProcessor;
import com.miui.cloudservice.cloudcontrol.SyncSettingPolicyHelper;
import com.miui.cloudservice.privacy.AgreePolicyTask;
import com.miui.cloudservice.privacy.PrivacyPolicyStore;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.stat.SyncStateStatHelper;
import com.miui.cloudservice.sharing.ProviderPermissions;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.PermissionUtils;
import com.miui.cloudservice.util.RegionUtils;
import com.miui.cloudservice.util.SyncProvisionHelper;
import com.miui.cloudservice.util.TelephonyUtils;
import com.miui.cloudservice.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.sync.util.FindDeviceSupport;
import miui.accounts.ExtraAccountManager;
import miui.os.Build;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.appcompat.app.AlertDialog;
import miuix.slidingwidget.widget.SlidingButton;

public class ProvisionFragment extends CloudServiceProvisionBaseFragment {
    /**
     * Starting switch state passed to the result report; while it is false, an OK result also
     * records the no-expand-list event.
     */
    boolean initialChecked = false;

    /** Default sync items. */
    private List<AuthorityState> defaultSyncItems = new ArrayList<AuthorityState>();

    /** Items customized for adapter */
    AuthorityListAdapter syncItemsAdapter;

    /**
     * Loaded in onCreate, then used for the local policy lookup and for the server fetch task.
     */
    private Account xiaomiAccount;

    private TextView dsptTextView;
    private TextView privacyPolicyTextView;
    private TextView detailedPrivacyTextView;

    /**
     * Non-null only while a server fetch is running; it is cleared on completion or cancel, and
     * the status row and canToggleSwitch read it.
     */
    private SyncItemsLoadTask loadTask;
    private AlertDialog confirmDialog;
    private AlertDialog permissionDialog;

    /// Action not finished, it can be performed later.
    Runnable pendingAction;

    /**
     * Tappable count row that is disabled while loading; it hosts the spinner, the arrow and the
     * title that refreshSyncItemsStatus updates.
     */
    private View itemsCountContainer;
    private ProgressBar uploadCloudServiceAgreement;
    private ImageView indicatorImage;

    private TextView itemsCountTitle;
    /// Global switch for all sync items.

    private View switchContainer;
    /**
     * Starts checked in initViews and is turned off after a fetch that leaves no item on. Its
     * state picks the next-button label and gates the agreement upload and the sync applied at
     * finish.
     */
    SlidingButton provisionSwitch;

    private ListView syncItemsListView;
    private View footerView;

    public ProvisionFragment() {
    }

    @Override
    protected String getPageName() {
        return "ProvisionFragment";
    }

    /**
     * Feature-enabled builds show the global policy links instead and send no agreement from here;
     * on other builds agreement is recorded only while the switch is on.
     */
    final void uploadAgreement() {
        if (!CloudHelper.isFeatureEnabled() && provisionSwitch.isChecked()) {
            AgreePolicyTask providePolicyTask = new AgreePolicyTask(activity, null, PrivacyPolicyStore.PolicyType.CLOUD_SERVICE, "12.1.0.40");
            providePolicyTask.execute();
        }
    }

    final void updateNextButtonLabel() {
        // nextButton comes from the base class; when it is null the label is simply left alone.
        if (nextButton != null) {
            if (provisionSwitch.isChecked()) {
                nextButton.setText(R.string.agree_and_continue);
            } else {
                nextButton.setText(R.string.brivator_proceed);
            }
        }
    }

    /**
     * Redraws the count row from loadTask and the adapter. While loading, the row is disabled and
     * shows a spinner and loading text; otherwise it shows the arrow and a plural title of the
     * on-item count, so 3 items on uses the quantity string for 3 with 3 substituted. The arrow
     * points up when the list is expanded, and the next label follows the switch.
     */
    final void refreshSyncItemsStatus() {
        if (loadTask != null) {
            itemsCountContainer.setEnabled(false);
            uploadCloudServiceAgreement.setVisibility(View.VISIBLE);
            indicatorImage.setVisibility(View.GONE);
            itemsCountTitle.setText(R.string.provision_sync_items_loading);
        } else {
            itemsCountContainer.setEnabled(true);
            uploadCloudServiceAgreement.setVisibility(View.GONE);
            indicatorImage.setVisibility(View.VISIBLE);

            int count = SyncItemProcessor.getSyncOnItemCount(syncItemsAdapter.getItems());
            String title = activity.getResources().getQuantityString(R.plurals.provision_sync_items_status_title, count, count);
            itemsCountTitle.setText(title);
        }

        indicatorImage.setImageResource(
            syncItemsAdapter.isExpanded()
                ? R.drawable.arrow_up_support_rtl
                : R.drawable.arrow_down_support_rtl
        );

        updateNextButtonLabel();
    }

    /**
     * The switch row toggles the switch only once the items have loaded.
     */
    final boolean canToggleSwitch() {
        return loadTask == null;
    }

    /**
     * cancel(false) lets a running background fetch finish, but AsyncTask then skips
     * onPostExecute, so the adapter is not touched after destroy; the reference is dropped either
     * way.
     */
    private void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
    }

    /**
     * Clears and then copies, so later changes to the passed list do not reach defaultSyncItems;
     * passing null throws at addAll.
     */
    private void setSyncItems(List<AuthorityState> items) {
        defaultSyncItems.clear();
        defaultSyncItems.addAll(items);
    }

    /**
     * Each source item becomes a new state that has its authority and a flag that is true only
     * when the source was enabled and needsPermission returns true for that authority. So an
     * enabled item with needsPermission false yields false. The list is then reordered by
     * sortItemsDepEnableStatus.
     */
    private List<AuthorityState> buildSyncItems() {
        List<AuthorityState> items = new ArrayList<AuthorityState>();
        for (AuthorityState item : defaultSyncItems) {
            boolean enablePermissionRequest = item.enabled && PermissionUtils.needsPermission(activity, item.authority);
            items.add(new AuthorityState(item.authority, enablePermissionRequest));
        }
        SyncItemProcessor.sortItemsDepEnableStatus(items);
        return items;
    }

    /**
     * Reads the source states, not the adapter items, so a source on-count of 0 gives
     * gallery_sync_off whatever the rows show.
     */
    final Map<String, String> buildStatParams() {
        Map<String, String> stats = new ArrayMap<String, String>();
        boolean cloudServiceStatus = SyncItemProcessor.getSyncOnItemCount(defaultSyncItems) > 0;
        stats.put("gallery_sync_status", cloudServiceStatus ? "gallery_sync_on" : "gallery_sync_off");
        return stats;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The permission dialog is shown at once unless, in the Korea region, the permission
        // activity starts for request 1000; in that case onActivityResult shows the dialog when
        // that activity returns.
        if (!RegionUtils.isKoreaRegion() ||
                !PermissionUtils.startPermissionActivityForFragment(this, 1000)) {
            showPermissionDialogIfNeeded();
        }

        // Runs in onCreate, so the account is ready when onCreateView loads the local policy and
        // starts the fetch.
        loadXiaomiAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup actualContainer = (ViewGroup) v.findViewById(R.id.provision_container);
        View bodyView = inflater.inflate(R.layout.enable_sync_data_settings, actualContainer, true);
        // initViews creates the adapter, so it has to run before loadSyncItems fills it.
        initViews(bodyView);

        // A fresh start shows local-policy items at once and fetches server settings in the
        // background. A recreated fragment restores the source items here and the adapter items in
        // onViewCreated, and starts no fetch.
        if (savedInstanceState == null) {
            loadSyncItems();
            startLoadTask();
        } else {
            restoreState(savedInstanceState);
        }
        return v;
    }

    private void loadXiaomiAccount() {
        xiaomiAccount = ExtraAccountManager.getXiaomiAccount(activity);
        // The page is marked as shown for this account as soon as it is created, before the user
        // makes any choice.
        SyncProvisionHelper.setProvisionShowed(activity, xiaomiAccount);
    }

    private void loadSyncItems() {
        setSyncItems(SyncSettingPolicyHelper.getOrderedConfigFromLocalPolicy(activity, xiaomiAccount));
        List<AuthorityState> items = buildSyncItems();
        syncItemsAdapter.setItems(items);
    }

    private void startLoadTask() {
        loadTask = new SyncItemsLoadTask(activity, xiaomiAccount);
        // Uses the thread pool so the fetch does not wait behind other AsyncTasks on the default
        // serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void restoreState(Bundle state) {
        // Reads the key written by onSaveInstanceState; the adapter's own items come back from a
        // separate key in restoreAdapterState.
        List<AuthorityState> items = state.getParcelableArrayList("default_sync_setting_config");
        setSyncItems(items);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // Adapter restore happens here, once onCreateView has created the adapter; the expand
            // flag is set before the items.
            restoreAdapterState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSyncItemsStatus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Wraps the lists in ArrayList because putParcelableArrayList needs one, and saves the
        // adapter items and expand flag separately so a restore shows exactly what the user had.
        outState.putParcelableArrayList("default_sync_setting_config", new ArrayList<AuthorityState>(defaultSyncItems));
        outState.putParcelableArrayList("adapter_sync_items", new ArrayList<AuthorityState>(syncItemsAdapter.getItems()));
        outState.putBoolean("adapter_expand_status", syncItemsAdapter.isExpanded());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the fetch and closes either dialog so nothing outlives the fragment.
        cancelLoadTask();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 100 is the code given to the Korea permission dialog, and the display items are
        // rebuilt because grants change which ones buildSyncItems marks. Request 101 comes from
        // requestPermission, and a toast follows when shouldRequestPermissions is true for the
        // asked permissions.
        if (requestCode == 100) {
            List<AuthorityState> items = buildSyncItems();
            syncItemsAdapter.setItems(items);
        } else if (requestCode == 101) {
            if (PermissionUtils.shouldRequestPermissions(activity, permissions)) {
                Toast.makeText(activity, R.string.brivator_manual_request_permission_content_on_provision,
                    Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the Korea permission activity started in onCreate; the dialog check runs
        // once that activity returns, whatever its result.
        if (requestCode == 1000) {
            showPermissionDialogIfNeeded();
        }
    }

    private void showPermissionDialogIfNeeded() {
        // The dialog is kept so onDestroy can dismiss it; when creation returns null, nothing is
        // shown.
        if (PermissionUtils.shouldRequestKoreaPermissions(activity)) {
            permissionDialog = PermissionUtils.createPermissionDialog(this, 100);
            if (permissionDialog != null) {
                permissionDialog.show();
            }
        }
    }

    private void initViews(View v) {
        setTitleResId(R.string.app_name);
        setSubTitle("");
        setPreviewImage(getResources().getDrawable(R.drawable.provision_cloudservice_preview));
        setPrimaryClickListener(new ProvisionRetryClickListener(this));
        setSecondaryClickListener(new SkipClickListener(this));

        switchContainer = v.findViewById(R.id.provision_sw_container);
        provisionSwitch = (SlidingButton) v.findViewById(R.id.provision_sw);

        syncItemsListView = (ListView) v.findViewById(R.id.provision_sync_item_lv);
        itemsCountContainer = v.findViewById(R.id.authority_count);
        itemsCountTitle = (TextView) itemsCountContainer.findViewById(R.id.items_count_title_tv);
        uploadCloudServiceAgreement = (ProgressBar) itemsCountContainer.findViewById(R.id.items_count_progress_indicator_pb);
        indicatorImage = (ImageView) itemsCountContainer.findViewById(R.id.items_count_indicator_iv);

        footerView = LayoutInflater.from(activity).inflate(R.layout.provision_desc_footer, syncItemsListView, false);
        dsptTextView = (TextView) footerView.findViewById(R.id.tv_dspt);
        privacyPolicyTextView = (TextView) footerView.findViewById(R.id.privacy_policy);
        detailedPrivacyTextView = (TextView) footerView.findViewById(R.id.sync_detailed_privacy_desc_tv);

        // Feature builds show the global policy links. Other builds pick a detailed text by
        // whether contacts are installed and by telephony support.
        if (CloudHelper.isFeatureEnabled()) {
            dsptTextView.setVisibility(View.VISIBLE);
            privacyPolicyTextView.setVisibility(View.VISIBLE);

            UiUtils.setDsptProvisionText(getActivity(), dsptTextView);
            String privacyPolicy = getString(
                R.string.privacy_doc_cloudservice_global,
                getString(R.string.user_agreement_url),
                getString(R.string.privacy_policy_url)
            );
            privacyPolicyTextView.setText(Html.fromHtml(privacyPolicy));
            privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

            detailedPrivacyTextView.setVisibility(View.GONE);
        } else {
            dsptTextView.setVisibility(View.GONE);
            privacyPolicyTextView.setVisibility(View.GONE);

            detailedPrivacyTextView.setVisibility(View.VISIBLE);

            String dynamicText = null;
            boolean supportContactInSync = TelephonyUtils.isContactsInstalled(activity);
            boolean supportOnlineLock = FindDeviceSupport.isSupported(activity);
            // Starts from the text for no online lock and no contacts; the two checks then pick
            // one of four texts: lock with contacts, lock only, contacts only, or neither.
            int cnDetailedPrivacyText = R.string.privacy_doc_cloudservice_pad_without_sim_or_contact;
            if (supportOnlineLock) {
                if (supportContactInSync) {
                    cnDetailedPrivacyText = R.string.privacy_doc_cloudservice_pad;
                }else {
                    cnDetailedPrivacyText = R.string.privacy_doc_cloudservice_pad_without_contact_but_sim;
                }
            }else {
                if (supportContactInSync) {
                    cnDetailedPrivacyText = R.string.privacy_doc_cloudservice_pad_without_sim_but_contact;
                }
            }

            // Only tablets use the text picked above, and other devices use a China text chosen by
            // note version. Each format gets 1 and the agreement and policy URLs as arguments.
            if (Build.IS_TABLET) {
                dynamicText = getString(cnDetailedPrivacyText, 1, getString(R.string.user_agreement_url), getString(R.string.privacy_policy_url));
            } else {
                dynamicText = getString(
                    UiUtils.pickResIdForNoteVersion(activity,
                        R.string.privacy_doc_cloudservice_china_with_charge_hint,
                        R.string.privacy_doc_cloudservice_china_v2_with_charge_hint),
                    1,
                    getString(R.string.user_agreement_url),
                    getString(R.string.privacy_policy_url)
                );
            }


            detailedPrivacyTextView.setText(Html.fromHtml(dynamicText));
            detailedPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Set before the check listener is attached, so this initial state fires no listener.
        provisionSwitch.setChecked(true);

        syncItemsAdapter = new AuthorityListAdapter(activity);
        syncItemsListView.setAdapter(syncItemsAdapter);
        syncItemsListView.addFooterView(footerView);

        switchContainer.setOnClickListener(new SwitchClickListener(this));
        provisionSwitch.setOnCheckedChangeListener(new ProvisionCheckListener(this));
        itemsCountContainer.setOnClickListener(new ProvisionExpandClickListener(this));
        syncItemsAdapter.setListener(new CloudControlCheckListener(this));
    }

    /**
     * Sync is applied only when the switch is on and the result is RESULT_OK: the adapter's on
     * authorities start InitialGDPRPrivacyCheckAndEnableSyncService and the provision flag is
     * saved. In every case the result is reported, set on the activity, and the activity finishes.
     */
    final void onProvisionFinish(int result) {
        boolean userChecked = provisionSwitch.isChecked();
        List<AuthorityState> items = syncItemsAdapter.getItems();

        if (userChecked && result == Activity.RESULT_OK) {
            List<String> enabledAuthorities =  SyncItemProcessor.getSyncOnItemAuthorities(items);
            InitialGDPRPrivacyCheckAndEnableSyncService.start(activity, enabledAuthorities);
            saveProvisionState(true);
        }

        reportProvisionResult(userChecked, initialChecked, result, items);
        activity.setResult(result);
        activity.finish();
    }

    private void saveProvisionState(boolean enabled) {
        // Writes the global provision flag as 1 or 0 and sets the matching compliance permission
        // flag; this class only calls it with true.
        Settings.Global.putInt(activity.getContentResolver(), "provision_cloudService_enabled", enabled ? 1 : 0);
        PermissionUtils.setPermissionFlag(activity, "key_user_agree_sync_compliance_permission", enabled);
    }

    private void updateSwitchStatus(List<AuthorityState> items) {
        // This only turns the switch off, never on. The tag is set before setChecked, so it is
        // already in place when the check listener runs.
        if (SyncItemProcessor.getSyncOnItemCount(items) == 0) {
            provisionSwitch.setTag("all sync items status off");
            provisionSwitch.setChecked(false);
        }
    }

    final void showProvisionConfirmDialog() {
        // The dialog appears only while the switch is off; with the switch on, the method does
        // nothing. Tablets get fixed text and other devices pick by note version.
        if (!provisionSwitch.isChecked()) {
            final int contentId;
            if (Build.IS_TABLET) {
                contentId = R.string.sync_dspt_entrance_provision_confirm_content_pad;
            } else {
                contentId = UiUtils.pickResIdForNoteVersion(
                    activity,
                    R.string.sync_dspt_entrance_provision_confirm_content,
                    R.string.sync_dspt_entrance_provision_confirm_content_v2
                );
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setTitle(getString(R.string.sync_dspt_entrance_provision_confirm_title));
            dialogBuilder.setMessage(contentId);
            dialogBuilder.setNegativeButton(R.string.sync_dspt_entrance_provision_confirm_close, new ProvisionDialogClickListener(this));
            dialogBuilder.setOnDismissListener(new DismissListener(this));
            dialogBuilder.setOnCancelListener(new CancelListener(this));
            dialogBuilder.setPositiveButton(R.string.sync_dspt_entrance_provision_confirm_open, new PositiveClickListener(this));
            // Kept so onDestroy can dismiss it.
            confirmDialog = dialogBuilder.show();
        }
    }

    /**
     * Returns false without asking when needsPermission is true for the authority. Otherwise it
     * requests that provider's runtime permissions with code 101 and returns true, and the outcome
     * arrives in onRequestPermissionsResult.
     */
    final boolean requestPermission(String authority) {
        if (PermissionUtils.needsPermission(activity, authority)) {
            return false;
        }

        PermissionUtils.requestRuntimePermissions(
            this, ProviderPermissions.getProviderPermissions(authority), 101);
        return true;
    }

    private void reportSyncOn(List<AuthorityState> items) {
        List<String> enabledAuthorities = SyncItemProcessor.getSyncOnItemAuthorities(items);
        Map<String, String> params = new ArrayMap<String, String>();
        // Each on authority is sent as its own event using one reused map whose single key is
        // overwritten each time, so two on items give two events with one authority each.
        for (String authority : enabledAuthorities) {
            params.put("param_provision_item_sync_on", authority);
            StatReporter.recordEventWithParams("category_provision", "key_provision_sync_on", params);
        }
    }

    private void reportProvisionResult(boolean newChecked, boolean initialChecked, int result, List<AuthorityState> items) {
        // Reported for any result, while the detail events below need RESULT_OK.
        SyncStateStatHelper.reportProvisionEnableSync(newChecked);

        Map<String, String> params = buildStatParams();
        if (result == Activity.RESULT_OK) {
            if (newChecked) {
                reportSyncOn(items);
            } else {
                StatReporter.recordEventWithParams("category_provision", "key_provision_sync_off", params);
            }

            // With initialChecked false, this event is added on every OK result, whether the
            // switch ends on or off.
            if (!initialChecked) {
                StatReporter.recordEventWithParams("category_provision", "key_provision_sync_on_without_expand_list", params);
            }
        }
        StatReporter.recordEventWithParams("category_provision", "key_provision_page_pv_uv", params);
    }

    private void reportLoadTime(long startTime, long endTime) {
        StatReporter.recordEventWithStat(
            "category_provision",
            "key_provision_load_data_time_consume",
            new ProvisionTimeCallback(this, endTime - startTime)
        );
    }

    private void restoreAdapterState(Bundle state) {
        List<AuthorityState> items = state.getParcelableArrayList("adapter_sync_items");
        boolean expandStatus = state.getBoolean("adapter_expand_status");
        syncItemsAdapter.setExpanded(expandStatus);
        syncItemsAdapter.setItems(items);
    }

    /**
     * Turns the switch on and rebuilds the display items from the source states only when none is
     * on, so rows the user already set are otherwise kept; it ends by redrawing the count row.
     */
    final void enableAllSyncItems() {
        provisionSwitch.setChecked(true);
        List<AuthorityState> items = syncItemsAdapter.getItems();
        if (SyncItemProcessor.getSyncOnItemCount(items) == 0) {
            items = buildSyncItems();
            syncItemsAdapter.setItems(items);
        }
        refreshSyncItemsStatus();
    }

    /**
     * Clears the action after running it, so a pending action does not run twice.
     */
    final void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * The positive button goes to handleGoNext and any other to handleGoBack, each given the
     * set-sync runnable; when the chosen handler returns false, the runnable runs here at once.
     */
    final void onConfirmResult(final int buttonId) {
        final Runnable setSync = new ProvisionSetSyncRunnable(this, buttonId);
        if (!(buttonId == DialogInterface.BUTTON_POSITIVE
            ? handleGoNext(setSync)
            : handleGoBack(setSync))) {
            setSync.run();
        }
    }

    /**
     * Inner task, so onPostExecute can update this fragment's fields on the main thread; it times
     * the fetch from onPreExecute to onPostExecute.
     */
    private class SyncItemsLoadTask extends FetchServerSyncSettingsTask {
        private long startTime;

        public SyncItemsLoadTask(Context context, Account account) {
            super(context, account);
        }

        @Override
        protected List<AuthorityState> doInBackground(Void... unused) {
            return super.doInBackground(unused);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onPostExecute(List<AuthorityState> items) {
            super.onPostExecute(items);

            long endTime = System.currentTimeMillis();
            reportLoadTime(startTime, endTime);

            // A null result keeps the local-policy items; either way loadTask is cleared before
            // the redraw so the row leaves its loading state.
            if (items != null) {
                setSyncItems(items);
                List<AuthorityState> updatedItems = buildSyncItems();
                syncItemsAdapter.setItems(updatedItems);
                // The switch check uses the raw fetched states, not the permission-derived display
                // items.
                updateSwitchStatus(items);
            }

            loadTask = null;
            refreshSyncItemsStatus();
        }
    }
}
