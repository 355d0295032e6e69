/*
 * Runs the account setup screen where the user can turn on cloud sync and find-device, and checks
 * whether local data needs merging before setup finishes. onCreate gathers the sync authorities
 * and the find-device conditions, and onCreateView builds the preference list, the header and
 * footer texts and the next button. startDataMerge can launch up to three kinds of background
 * checks on a five-thread pool, behind a loading dialog and a timeout. Each check's onPostExecute
 * calls onTaskFinished, which waits for all of them, after which mergeOrFinish either opens
 * DataMergeAlertActivity or calls finishSetup. The alert's result comes back through
 * onActivityResult, which also ends in finishSetup, where sync and find-device are turned on and
 * the host activity is finished.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.miui.cloudservice.R;
import com.miui.cloudservice.sharing.SyncFilters;
import com.miui.cloudservice.cloudcontrol.ConfigManager;
import com.miui.cloudservice.cloudcontrol.InitialGDPRPrivacyCheckAndEnableSyncService;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;
import com.miui.cloudservice.merge.AccountMergeCheck;
import com.miui.cloudservice.merge.AuthorityCheck;
import com.miui.cloudservice.merge.AuthorityListLoader;
import com.miui.cloudservice.merge.DataMergeManager;
import com.miui.cloudservice.merge.MergeRequirements;
import com.miui.cloudservice.privacy.PrivacyPolicyStore;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.ui.preference.HeaderFooterWrapperPreference;
import com.miui.cloudservice.util.AccountUtils;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.PackageWhitelist;
import com.miui.cloudservice.util.SyncProvisionHelper;
import com.miui.cloudservice.util.UiUtils;

import app.sync.util.AnalyticsHelper;
import app.sync.util.PackageInfoUtil;
import app.sync.util.ProviderFilters;
import app.sync.util.FindDeviceSupport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.cloud.CloudSyncUtils;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;
import miui.os.Build;

import miuix.preference.TextPreference;

public class BrivaTorSettingsFragment extends StatPreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Request code for DataMergeAlertActivity; onActivityResult reacts only to this code.
     */
    private static final int REQUST_CODE_DATA_MERGE = 1000;

    private Account account;

    CheckBoxPreference cloudServicePref;
    CheckBoxPreference findDevicePref;
    private Button nextButton;

    private HeaderFooterWrapperPreference chargeHintPref;

    private TextPreference findDeviceStatusPref;

    private TextView provisionText;
    private TextView syncPromptText;
    private TextView gdprText;
    private TextView agreementText;

    Activity activity;

    /**
     * Defaults to true when the intent lacks the extra; when it is false, setupViews removes the
     * find-device checkbox.
     */
    private boolean passwordLogin;
    private boolean fromFindDeviceGuide;
    private boolean findDeviceAvailable;

    /**
     * Created in onCreate and shut down in onDestroy; every merge check runs on it, at most five
     * at a time.
     */
    private ExecutorService executor;

    private AuthorityListTask authorityLoadTask;
    private AccountCheckTask accountCheckTask;

    /**
     * One task per authority when auto merge is required; onTaskFinished waits for every entry.
     */
    private List<AuthorityCheckTask> authorityCheckTasks = new ArrayList<>();

    /**
     * Authorities left after the default and wifi filters in onCreate. They feed the per-authority
     * checks and are the full list handed to the alert when the account check is active.
     */
    private List<String> authorities;

    /**
     * Holds the list the alert returned under result code 100, which finishSetup excludes from the
     * sync set; it stays null otherwise.
     */
    private List<String> mergedAuthorities;
    /**
     * True from startDataMerge until onTaskFinished gets past its waits; while it is true, onStop
     * force-finishes setup.
     */
    boolean dataMergeRunning;

    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment, so the
     * timeout runnable runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable timeoutRunnable = new DataMergeTimeoutRunnable(this);

    private miuix.appcompat.app.ProgressDialog loadingDialog;

    /**
     * Uptime when the checks started; reportForceFinish measures from it.
     */
    private long startTime;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result with this code ends in finishSetup. Code 100 stores the returned
        // authorities both in DataMergeManager and in mergedAuthorities, 101 clears the stored
        // ones, and any other code changes nothing first.
        if (requestCode == REQUST_CODE_DATA_MERGE) {
            if (resultCode == 100) {
                ArrayList<String> nonMergedAuthorities =
                        data.getStringArrayListExtra("result_has_data_authorities");
                miui.cloud.common.XLogger.logd("BrivaTorSettingsFragment", "noMergedAuthorities = " + nonMergedAuthorities);
                DataMergeManager.getInstance().setNoMergeAuthorities(hostActivity, nonMergedAuthorities);
                mergedAuthorities = nonMergedAuthorities;
            } else if (resultCode == 101) {
                DataMergeManager.getInstance().clearNoMergeAuthorities(hostActivity);
            }

            finishSetup();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        account = getArguments().getParcelable("account");
        Intent intent = getActivity().getIntent();
        passwordLogin = intent.getBooleanExtra("password_login", true);
        fromFindDeviceGuide = getActivity().getIntent().getBooleanExtra(
                "add_account_from_finddevice_guide", false);
        // Each clause must hold for find-device to be offered: feature supported, package enabled,
        // main user, not already open, and not reached from the find-device guide.
        findDeviceAvailable = FindDeviceSupport.isSupported()
                && PackageInfoUtil.isPackageEnabled(activity, "com.xiaomi.finddevice")
                && com.miui.cloudservice.util.AccountUtils.isMainUser()
                && !isFindDeviceLastOpen()
                && !fromFindDeviceGuide;
        // Marked as shown when the screen is created, before the user makes any choice.
        SyncProvisionHelper.setProvisionShowed(activity, account);

        executor = Executors.newFixedThreadPool(5);

        // This set differs from the one finishSetup builds, which also adds the autofill filter
        // and excludes the authorities returned by the merge alert.
        ProviderFilters filters = new ProviderFilters(hostActivity, account);
        filters.load();

        filters.addFilter(ProviderFilters.DEFAULT_FILTER);

        filters.addFilter(SyncFilters.wifiFilter);

        authorities = filters.getAuthorities();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.enable_brivator_service_settings, container, false);

        ViewGroup listContainer = rootView.findViewById(R.id.fl_pref_container);
        // The superclass's preference list is placed inside the custom layout's container instead
        // of being the root view.
        View listView = super.onCreateView(inflater, listContainer, savedInstanceState);
        listContainer.addView(listView);

        HeaderFooterWrapperPreference headerPref = (HeaderFooterWrapperPreference) findPreference("pref_enable_settings_header");
        View header = inflater.inflate(R.layout.header_enable_brivator_settings, container, false);
        headerPref.addView(header);

        HeaderFooterWrapperPreference footerPref = (HeaderFooterWrapperPreference) findPreference("pref_enable_settings_footer");
        View footer = inflater.inflate(R.layout.footer_enable_brivator_settings, container, false);
        footerPref.addView(footer);

        // Order matters: preferences and the header and footer views must be bound before
        // setupViews reads them, and restoreState runs last so saved checkbox values override the
        // defaults that setupViews applies.
        bindPreferences(rootView);

        bindDsptView(header);

        bindPromptViews(footer);
        setupViews();

        restoreState(savedInstanceState);
        return rootView;
    }

    private void bindDsptView(View header) {
        provisionText = (TextView) header.findViewById(R.id.tv_dspt);
    }


    private void bindPreferences(View rootView) {
        nextButton = rootView.findViewById(R.id.btn_next);
        cloudServicePref = (CheckBoxPreference) findPreference("enable_cloud_service");
        findDevicePref = (CheckBoxPreference) findPreference("enable_find_device");
        findDeviceStatusPref = (TextPreference) findPreference("find_device_status");
        chargeHintPref = (HeaderFooterWrapperPreference) findPreference("find_device_activate_charge_hint");
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.enable_cloud_service_find_device_preference, rootKey);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            cloudServicePref.setChecked(savedInstanceState.getBoolean(EXTRA_IS_CLOUD_SERVICE_CHECKED));
            findDevicePref.setChecked(savedInstanceState.getBoolean(EXTRA_IS_FIND_DEVICE_CHECKED));
        }
    }

    private void bindPromptViews(View footerView) {
        syncPromptText = (TextView) footerView.findViewById(R.id.tv_sync_prompt_no_gallery);
        gdprText = (TextView) footerView.findViewById(R.id.finddevice_gdpr);
        agreementText = (TextView) footerView.findViewById(R.id.agreement_and_privacy_description);
    }

    private void setupViews() {
        // Change listeners are attached only on non-international builds, so only there does the
        // button text follow the checkboxes.
        if (Build.IS_INTERNATIONAL_BUILD) {
            gdprText.setVisibility(View.VISIBLE);
            GdprPromptHelper.setGdprText(getActivity(), gdprText);
            agreementText.setVisibility(View.GONE);
        } else {
            gdprText.setVisibility(View.GONE);
            Locale locale = getResources().getConfiguration().locale;
            // The format is filled with language and then country, for example en and US for an
            // en_US locale.
            String agreement_url = String.format(LicenseActivity.licenseUrlFormat, locale.getLanguage(), locale.getCountry());
            agreementText.setText(Html.fromHtml(getString(R.string.agreement_and_privacy_description,
                    PrivacyPolicyStore.getPolicyUrl(), agreement_url)));
            // LinkMovementMethod makes the links produced by Html.fromHtml respond to taps.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            cloudServicePref.setOnPreferenceChangeListener(this);
            findDevicePref.setOnPreferenceChangeListener(this);
        }

        nextButton.setText(Build.IS_INTERNATIONAL_BUILD ? R.string.brivator_proceed : R.string.agree_and_continue);
        nextButton.setOnClickListener(new FinishSyncClickListener(this));

        // The checkbox is unchecked before it is removed because finishSetup and
        // onSaveInstanceState still read it. Inside this branch, an available find-device means
        // the login was not by password, and then a status row that opens the find-device UI is
        // shown instead.
        if (!findDeviceAvailable || !passwordLogin){
            findDevicePref.setChecked(false);
            getPreferenceScreen().removePreference(findDevicePref);

            if (findDeviceAvailable) {
                findDeviceStatusPref.setIntent(FindDeviceStatusManager.OPEN_WITH_UI_INTENT);
                findDeviceStatusPref.setVisible(true);
            } else {
                findDeviceStatusPref.setVisible(false);
            }
        }

        syncPromptText.setText(Build.IS_TABLET ? R.string.brivator_sync_prompt_for_no_gallery_sync_pad : R.string.brivator_sync_prompt_for_no_gallery_sync);
        syncPromptText.setVisibility(shouldShowGalleryPrompt() ? View.VISIBLE : View.GONE);
        // The cloud checkbox starts checked only when the stored config has every authority
        // enabled.
        cloudServicePref.setChecked(ConfigManager.getInstance().loadConfig(hostActivity).isAllEnabled());

        int provisionTextId = Build.IS_INTERNATIONAL_BUILD ?
                UiUtils.pickResIdForNoteVersion(hostActivity,
                        R.string.brivator_dspt_provision, R.string.brivator_dspt_provision_v2)
                : UiUtils.pickResIdForNoteVersion(hostActivity,
                        R.string.brivator_dspt_provision_china, R.string.brivator_dspt_provision_china_v2);

        provisionText.setText(provisionTextId);

        // The charge hint text is chosen by CloudHelper from three strings for the account and is
        // added under its wrapper preference.
        if (FindDeviceSupport.needsChargeHint(hostActivity)) {
            TextView prefDesc = (TextView) hostActivity.getLayoutInflater().inflate(R.layout.tv_preference_description, null, false);
            prefDesc.setText(com.miui.cloudservice.util.CloudHelper.getHtmlText(activity,
                    account,
                    R.string.brivator_all_sub_resend_domestic_sms_with_charge_hint,
                    R.string.brivator_all_sub_resend_inter_sms_with_charge_hint,
                    R.string.brivator_all_sub_resend_common_sms_with_charge_hint
            ));
            chargeHintPref.addView(prefDesc);
        }
    }

    private boolean shouldShowGalleryPrompt() {

        boolean canSyncGallery = ConfigManager.getInstance().loadConfig(hostActivity)
                .isAuthorityEnabled("com.miui.gallery.cloud.provider");
        return !canSyncGallery;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTasks();
        cancelTimeoutWatch();
        dismissLoadingDialog();
        executor.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the row shows the current find-device state after returning
        // from its screen; the row is disabled once find-device is on.
        if (findDeviceStatusPref != null) {
            final boolean isOpen = FindDeviceStatusManagerProvider.isLastStatusOpen(activity);
            findDeviceStatusPref.setText(isOpen ? getString(R.string.cloud_find_device_on) : getString(R.string.cloud_find_device_off));
            findDeviceStatusPref.setEnabled(!isOpen);
        }
    }

    private boolean isFindDeviceLastOpen() {
        return FindDeviceStatusManagerProvider.isLastStatusOpen(activity);
    }

    /**
     * Keys for the checkbox states written in onSaveInstanceState and read back in restoreState.
     */
    private static final String EXTRA_IS_CLOUD_SERVICE_CHECKED = "extra_is_cloud_service_checked";
    private static final String EXTRA_IS_FIND_DEVICE_CHECKED = "extra_is_find_device_checked";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IS_CLOUD_SERVICE_CHECKED, cloudServicePref.isChecked());
        outState.putBoolean(EXTRA_IS_FIND_DEVICE_CHECKED, findDevicePref.isChecked());
    }

    @Override
    protected String getStatPageName() {
        return "BrivaTorSettingsFragment";
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving mid-check does not wait for the checks: they are cancelled, setup completes with
        // the current choices, and the early exit is reported with its duration.
        if (dataMergeRunning) {
            cancelTasks();
            cancelTimeoutWatch();
            dismissLoadingDialog();

            finishSetup();

            reportForceFinish();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The changed box passes its new value and the other box passes its current one, because
        // isChecked still holds the old state while this listener runs; returning true accepts the
        // change.
        if (preference == cloudServicePref) {
            boolean cloudServiceChecked = (boolean) newValue;
            updateNextButtonText(findDevicePref.isChecked(), cloudServiceChecked);
        } else if (preference == findDevicePref) {
            boolean findDeviceChecked = (boolean) newValue;
            updateNextButtonText(findDeviceChecked, cloudServicePref.isChecked());
        }
        return true;
    }

    private void updateNextButtonText(boolean findDeviceChecked, boolean cloudServiceChecked) {
        // Either box checked gives the agree text; only both unchecked gives the proceed text.
        if (cloudServiceChecked || findDeviceChecked) {
            nextButton.setText(R.string.agree_and_continue);
        } else {
            nextButton.setText(R.string.brivator_proceed);
        }
    }

    final void reportActivateSource() {
        boolean isCloudEnabled = cloudServicePref.isChecked();
        CloudSyncUtils.analyseActivateSource(activity, "event_value_brivator_activate_source_account", isCloudEnabled, "com.xiaomi.account");
        boolean isFindEnabled = findDevicePref.isChecked();
        AnalyticsHelper.reportLoginEnable(activity, false, isCloudEnabled, isFindEnabled);
    }

    /**
     * Null tasks are skipped and the list may be empty, so this can run when no merge ever
     * started.
     */
    final void cancelTasks() {
        if (authorityLoadTask != null) {
            authorityLoadTask.cancel(true);
        }

        for (AuthorityCheckTask task : authorityCheckTasks) {
            task.cancel(true);
        }

        if (accountCheckTask != null) {
            accountCheckTask.cancel(true);
        }
    }

    final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void finishSetup() {
        // On a secondary user, find-device is never opened, whatever the checkbox showed.
        if (!com.miui.cloudservice.util.AccountUtils.isMainUser()) {
            findDevicePref.setChecked(false);
        }

        final boolean cloudServiceChecked = cloudServicePref.isChecked();
        final boolean findDeviceChecked = findDevicePref.isChecked();
        // The sync set is rebuilt here rather than reused: the autofill filter is added, the
        // alert's returned authorities are excluded, and whitelisted packages are excluded when
        // the VelvaTorFactory object reports it is unavailable.
        if (cloudServiceChecked) {
            ProviderFilters filters = new ProviderFilters(hostActivity, account);
            filters.load();

            filters.addFilter(ProviderFilters.DEFAULT_FILTER);

            filters.addFilter(SyncFilters.autofillFilter);

            filters.addFilter(SyncFilters.wifiFilter);

            if (mergedAuthorities != null) {
                filters.exclude(mergedAuthorities.toArray(new String[0]));
            }

            if (!VelvaTorFactory.create(hostActivity, account).isAvailable()) {

                filters.exclude(PackageWhitelist.packages.toArray(new String[0]));
            }

            List<String> needSyncAuthorities = filters.getAuthorities();

            InitialGDPRPrivacyCheckAndEnableSyncService.start(hostActivity, needSyncAuthorities);
        }
        if (findDeviceChecked) {
            Log.d("BrivaTorSettingsFragment", "open find device");
            // The manager is obtained, asked to open asynchronously, and released straight away.
            final FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(activity);
            manager.asyncOpen();
            manager.release();
        }
        // The host activity is finished on every path, whichever boxes are checked.
        hostActivity.finish();
    }

    // Proceeds only once every started check has completed.
    public void onTaskFinished() {

        // A task that was never started is null and counts as done, so kinds that were not started
        // do not block. Each callback calls this, and only the last to finish gets past the waits.
        // Clearing dataMergeRunning stops onStop from force-finishing.
        if (authorityLoadTask != null && !authorityLoadTask.isDone()) {
            return;
        }

        for (AuthorityCheckTask task : authorityCheckTasks) {
            if (!task.isFinished()) {
                return;
            }
        }

        if (accountCheckTask != null && !accountCheckTask.isDone()) {
            return;
        }

        cancelTimeoutWatch();
        dismissLoadingDialog();
        dataMergeRunning = false;
        mergeOrFinish();
    }

    final void mergeOrFinish() {
        // When the account check is the only one started and isActive is true, the alert opens for
        // all authorities with the flag true.
        if (authorityLoadTask == null && authorityCheckTasks.isEmpty() && accountCheckTask != null && accountCheckTask.isDone()
                && accountCheckTask.isActive()) {
            DataMergeAlertActivity.startForResult(this,
                    account,
                    authorities,
                    true,
                    REQUST_CODE_DATA_MERGE);
            return;
        }

        // If the loader was not started, this list starts empty, so successful authority checks
        // alone never open the alert here.
        List<String> nonMergedAuthorities = new ArrayList<>();

        if (authorityLoadTask != null && authorityLoadTask.isDone()) {
            nonMergedAuthorities.addAll(authorityLoadTask.getResult());
        }

        List<String> hasDataAuthorities = new ArrayList<>();
        for (AuthorityCheckTask checkTask : authorityCheckTasks) {
            if (checkTask.isFinished() && checkTask.isSuccess()) {
                hasDataAuthorities.add(checkTask.getAccountName());
            }
        }

        // Only authorities that are unmerged and hold local data need the alert.
        nonMergedAuthorities.retainAll(hasDataAuthorities);

        List<String> dataAuthorities = new ArrayList<>();
        dataAuthorities.addAll(nonMergedAuthorities);

        if (!dataAuthorities.isEmpty()) {
            DataMergeAlertActivity.startForResult(this,
                    account,
                    dataAuthorities,
                    false,
                    REQUST_CODE_DATA_MERGE);
            return;
        }

        // With nothing to list, an active account check still opens the alert for all authorities;
        // otherwise setup finishes directly.
        if (accountCheckTask != null && accountCheckTask.isDone() && accountCheckTask.isActive()) {
            DataMergeAlertActivity.startForResult(this,
                    account,
                    authorities,
                    true,
                    REQUST_CODE_DATA_MERGE);
            return;
        }

        finishSetup();
    }

    /**
     * Reports completion through onTaskFinished and holds the fragment weakly, so a fragment that
     * has been collected turns the callback into a no-op.
     */
    private static class AccountCheckTask extends AccountMergeCheck {
        private WeakReference<BrivaTorSettingsFragment> fragmentRef;

        public AccountCheckTask(BrivaTorSettingsFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            BrivaTorSettingsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.onTaskFinished();
        }
    }

    /**
     * Its result is read through getResult in mergeOrFinish, and like the other tasks it reaches
     * the fragment only through a weak reference.
     */
    private static class AuthorityListTask extends AuthorityListLoader {
        private WeakReference<BrivaTorSettingsFragment> fragmentRef;

        public AuthorityListTask(Context context, Account account, BrivaTorSettingsFragment fragment) {
            super(context, account);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(List<String> authorities) {
            super.onPostExecute(authorities);
            BrivaTorSettingsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.onTaskFinished();
        }
    }

    /**
     * One is created per authority, and isSuccess is read after the task finishes to collect the
     * authorities that have data.
     */
    private static class AuthorityCheckTask extends AuthorityCheck {
        private WeakReference<BrivaTorSettingsFragment> fragmentRef;

        public AuthorityCheckTask(Context context, String authority, BrivaTorSettingsFragment fragment) {
            super(context, authority);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Boolean hasData) {
            super.onPostExecute(hasData);
            BrivaTorSettingsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.onTaskFinished();
        }
    }

    // Stops waiting for the merge checks after ten seconds.
    private void startTimeoutWatch() {
        handler.postDelayed(timeoutRunnable, 10000);
    }

    private void cancelTimeoutWatch() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Not cancelable, so it stays until dismissLoadingDialog runs from onTaskFinished, onStop or
     * onDestroy.
     */
    private void showLoadingDialog() {
        loadingDialog = new miuix.appcompat.app.ProgressDialog(hostActivity);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(hostActivity.getString(R.string.data_merge_dialog_loading));
        loadingDialog.getWindow().setGravity(Gravity.BOTTOM);
        loadingDialog.show();
    }

    public void startDataMerge() {
        DataMergeManager manager = DataMergeManager.getInstance();
        MergeRequirements requirement = manager.getMergeState(hostActivity, account);
        // With cloud sync unchecked or no merge requirement, setup finishes at once, and no
        // timeout, dialog or check starts.
        if (!cloudServicePref.isChecked() || requirement.isNone()) {
            finishSetup();
            return;
        }

        startTimeoutWatch();
        showLoadingDialog();

        dataMergeRunning = true;

        startTime = SystemClock.uptimeMillis();

        // The three requirement flags are checked independently, so any mix of loader,
        // per-authority checks and account check may share the pool.
        if (requirement.isManual()) {

            authorityLoadTask = new AuthorityListTask(hostActivity, account, this);
            authorityLoadTask.executeOnExecutor(executor);
        }
        if (requirement.isAutoMerge()) {

            // With five threads, twelve authorities, for example, run five at a time and share the
            // pool with the other checks.
            for (String authority : authorities) {
                AuthorityCheckTask findTask = new AuthorityCheckTask(hostActivity, authority, this);
                findTask.executeOnExecutor(executor);
                authorityCheckTasks.add(findTask);
            }

        }
        if (requirement.isTablet()) {

            accountCheckTask = new AccountCheckTask(this);
            accountCheckTask.executeOnExecutor(executor);
        }
    }

    private void reportForceFinish() {
        // Rounded to the nearest second: 2,600 ms gives 3 and 2,400 ms gives 2.
        long duration = SystemClock.uptimeMillis() - startTime;

        int seconds = (int) Math.round(duration / 1000.0);

        StatReporter.recordEventWithStat("category_data_merge",
                "force_finish_on_task_running", new IndexedStatListener(this, seconds));
    }

    final void onNextClicked() {
        SettingsStatCallback settingsStatCallback = new SettingsStatCallback(this);
        StatReporter.recordEventWithStat("category_enable_brivator_settings", "next_btn_clicked",
                settingsStatCallback);
    }
}
