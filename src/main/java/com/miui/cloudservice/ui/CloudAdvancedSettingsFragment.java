package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.miui.cloudservice.velvator.activate.VelvaTorActivator;
import com.miui.cloudservice.velvator.base.ErrorCode;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;
import com.miui.cloudservice.merge.DataMergeManager;
import com.miui.cloudservice.sharing.ProviderPermissions;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.stat.SyncStateStatHelper;
import com.miui.cloudservice.util.BitMaskUtils;
import com.miui.cloudservice.util.PackageWhitelist;
import com.miui.cloudservice.util.PermissionUtils;
import com.miui.cloudservice.util.PreferenceSyncUtil;
import com.miui.cloudservice.util.StringMasker;
import com.miui.cloudservice.util.UnmergeDialogHelper;

import app.telephony.DeviceIdProvider;

import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import miui.cloud.CloudSyncUtils;

import java.lang.ref.WeakReference;

/**
 * Base for the sync-switch settings screens. It holds one main switch and up to two per-SIM
 * switches, and runs a chain of checks before a switch is turned on.
 */
public abstract class CloudAdvancedSettingsFragment extends StatPreferenceFragment implements OnAccountsUpdateListener, ActivateStatusReceiver.ActivateStatusListener {
    public Account account;
    public String authority;
    Handler handler;
    private SyncStatePreference mainPreference;
    private SyncStatePreference simCard1Preference;
    private miuix.appcompat.app.AlertDialog progressDialog;
    private Preference.OnPreferenceChangeListener preferenceListener = new SyncStateChangeListener(this);
    private SyncStatePreference simCard2Preference;
    private miuix.appcompat.app.AlertDialog unmergeDialog;
    private Object statusObserverHandle;

    protected abstract String getMainPreferenceKey();

    protected int getSim1SummaryRes() {
        return -1;
    }

    protected String getSim1PreferenceKey() {
        return null;
    }

    protected int getSim2SummaryRes() {
        return -1;
    }

    protected String getSim2PreferenceKey() {
        return null;
    }

    final void refreshPreferences() {
        SyncStatePreference syncStatePreference = this.mainPreference;
        if (syncStatePreference != null) {
            syncStatePreference.refreshState();
        }
        SyncStatePreference sim1Preference = this.simCard1Preference;
        if (sim1Preference != null) {
            sim1Preference.refreshState();
        }
        SyncStatePreference sim2Preference = this.simCard2Preference;
        if (sim2Preference != null) {
            sim2Preference.refreshState();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mainPreference = (SyncStatePreference) findPreference(getMainPreferenceKey());
        String sim1PreferenceKey = getSim1PreferenceKey();
        if (sim1PreferenceKey != null) {
            this.simCard1Preference = (SyncStatePreference) findPreference(sim1PreferenceKey);
            int sim1SummaryRes = getSim1SummaryRes();
            if (sim1SummaryRes > 0) {
                this.simCard1Preference.setSummary(sim1SummaryRes);
            }
        }
        String sim2PreferenceKey = getSim2PreferenceKey();
        if (sim2PreferenceKey != null) {
            this.simCard2Preference = (SyncStatePreference) findPreference(sim2PreferenceKey);
            int sim2SummaryRes = getSim2SummaryRes();
            if (sim2SummaryRes > 0) {
                this.simCard2Preference.setSummary(sim2SummaryRes);
            }
        }
        // On a multi-SIM device the main switch is dropped only when both SIM switches exist and
        // the subclass asks for the dual layout. On a single-SIM device both SIM switches are
        // removed. A removed preference's field is set to null, so every later use must check it
        // for null.
        PreferenceGroup group = getPreferenceScreen();
        if (DeviceIdProvider.getSimCount() > 1) {
            if (this.simCard1Preference != null && this.simCard2Preference != null && isDualSimLayout()) {
                group.removePreference(this.mainPreference);
                this.mainPreference = null;
            }
        } else {
            SyncStatePreference sim1Preference = this.simCard1Preference;
            if (sim1Preference != null) {
                group.removePreference(sim1Preference);
                this.simCard1Preference = null;
            }
            SyncStatePreference sim2Preference = this.simCard2Preference;
            if (sim2Preference != null) {
                group.removePreference(sim2Preference);
                this.simCard2Preference = null;
            }
        }
        // This must run after the layout pruning above, so only the surviving preferences get SIM
        // info and an account.
        loadArguments();
        bindPreferenceListeners();
        this.handler = new Handler();
    }

    private void bindPreferenceListeners() {
        SyncStatePreference syncStatePreference = this.mainPreference;
        if (syncStatePreference != null) {
            syncStatePreference.setOnPreferenceChangeListener(this.preferenceListener);
        }
        SyncStatePreference sim1Preference = this.simCard1Preference;
        if (sim1Preference != null) {
            sim1Preference.setOnPreferenceChangeListener(this.preferenceListener);
        }
        SyncStatePreference sim2Preference = this.simCard2Preference;
        if (sim2Preference != null) {
            sim2Preference.setOnPreferenceChangeListener(this.preferenceListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SyncStatusObserver contentStatusObserver = new ContentStatusObserver(this);
        // The handle is kept only to unregister in onPause. Registering in onResume and removing
        // in onPause keeps one observer per visible period.
        this.statusObserverHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, contentStatusObserver);
        // This must match the isDualSimLayout check in onPause. If the subclass's answer changed
        // between the two calls, the listener would stay registered.
        if (isDualSimLayout()) {
            ActivateStatusReceiver.addListener(this);
        }
        AccountManager.get(getActivity()).addOnAccountsUpdatedListener(this, null, true);
        refreshPreferences();
    }

    @Override
    public void onPause() {
        ContentResolver.removeStatusChangeListener(this.statusObserverHandle);
        if (isDualSimLayout()) {
            ActivateStatusReceiver.removeListener(this);
        }
        AccountManager.get(getActivity()).removeOnAccountsUpdatedListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This drops pending posts so nothing runs against a destroyed fragment.
        this.handler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        dismissUnmergeDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the toolbar up button.
        if (menuItem.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivateStatusChanged(int simIndex, ActivateStatusReceiver.Event event, Bundle bundle) {
        refreshPreferences();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 10000 (from requestPermissions) are handled. The
        // manual-permission dialog is shown only if permissions are still missing.
        if (requestCode != 10000 || !PermissionUtils.shouldRequestPermissions(this.hostActivity, permissions)) {
            return;
        }
        showProgressDialog(PermissionUtils.getPermissionLabels(this.hostActivity, permissions));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1000..1002 are merge-alert results, and 101 means the merge was confirmed. The flow then
        // resumes at step 8, skipping the permission and merge checks.
        if (requestCode >= 1000 && requestCode <= 1002) {
            if (resultCode == 101) {
                DataMergeManager.getInstance().removeNoMergeAuthority(getActivity(), this.authority);
                handleSyncRequest(findPreferenceByCode(requestCode), true, 8);
            }
        } else if (requestCode >= 1003 && requestCode <= 1005) {
            if (resultCode == Activity.RESULT_OK) {
                handleSyncRequest(findPreferenceByCode(requestCode), true, 32);
            } else if (resultCode == 2) {
                // The returned value is discarded, so the error code plays no part.
                intent.getIntExtra("code", ErrorCode.ERROR_UNKNOWN.code);
                String message = intent.getStringExtra("message");
                Toast.makeText(this.hostActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void reloadArguments() {
        loadArguments();
    }

    private void loadArguments() {
        this.authority = getArguments().getString("key_argument_authority");
        this.account = (Account) getArguments().getParcelable("key_argument_account");
        SyncStatePreference syncStatePreference = this.mainPreference;
        if (syncStatePreference != null) {
            // The main switch's slot comes from StatRecorder. The SIM switches are fixed to slots
            // 0 and 1.
            int slotId = CloudSyncUtils.getSyncPrefDefaultSimIndex(getActivity(), this.authority);
            this.mainPreference.setSimInfo(this.authority, slotId);
            this.mainPreference.setAccount(this.account);
        }
        SyncStatePreference sim1Preference = this.simCard1Preference;
        if (sim1Preference != null) {
            sim1Preference.setSimInfo(this.authority, 0);
            this.simCard1Preference.setAccount(this.account);
        }
        SyncStatePreference sim2Preference = this.simCard2Preference;
        if (sim2Preference != null) {
            sim2Preference.setSimInfo(this.authority, 1);
            this.simCard2Preference.setAccount(this.account);
        }
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // If the bound account has disappeared, the screen closes. A null account also counts as
        // missing, but the log line then dereferences it.
        if (!hasAccount(accounts, this.account)) {
            Log.w("CloudAdvancedSettingsBaseFragment", "account removed, finish activity, account: " + StringMasker.maskHalf(this.account.name));
            getActivity().finish();
            return;
        }
        refreshPreferences();
    }

    private boolean hasAccount(Account[] accounts, Account account) {
        if (accounts == null || account == null) {
            return false;
        }
        for (Account candidate : accounts) {
            // Accounts are matched by name and type rather than object identity, because the array
            // holds fresh instances.
            if (TextUtils.equals(candidate.name, account.name) && TextUtils.equals(candidate.type, account.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This maps request codes back to a switch: 1000/1003 give main, 1001/1004 give SIM 1, and
     * 1002/1005 give SIM 2. Any other code throws. The result may be null if that switch was
     * removed.
     */
    private SyncStatePreference findPreferenceByCode(int requestCode) {
        if (requestCode != 1000 && requestCode != 1003) {
            if (requestCode == 1001 || requestCode == 1004) {
                return this.simCard1Preference;
            }
            if (requestCode != 1002 && requestCode != 1005) {
                throw new IllegalArgumentException("error requestCode " + requestCode);
            }
            return this.simCard2Preference;
        }
        return this.mainPreference;
    }

    protected boolean isDualSimLayout() {
        return false;
    }

    private boolean startVelvaTorActivation(SyncStatePreference syncStatePreference) {
        VelvaTorFactory.VelvaTor velvaTor = VelvaTorFactory.create(this.hostActivity, this.account);
        // Activation starts only for whitelisted authorities whose key bag is not yet available.
        // Otherwise the chain continues.
        if (!(PackageWhitelist.contains(this.authority) && !velvaTor.isAvailable())) {
            return false;
        }
        int requestCode = 1003;
        if (syncStatePreference == this.mainPreference) {
            requestCode = 1003;
        } else if (syncStatePreference == this.simCard1Preference) {
            requestCode = 1004;
        } else if (syncStatePreference != this.simCard2Preference) {
            throw new IllegalStateException("preference requestCode undefined");
        } else {
            requestCode = 1005;
        }
        // The request code encodes which switch started it: 1003, 1004 or 1005 maps to main, SIM 1
        // or SIM 2.
        VelvaTorActivator.getInstance().startActivateVelvaTor(this, this.account, requestCode, null);
        return true;
    }

    private boolean startDataMergeAlert(SyncStatePreference syncStatePreference) {
        if (!DataMergeManager.getInstance().isNoMerge(this.hostActivity, this.authority)) {
            return false;
        }
        int requestCode = 1000;
        if (syncStatePreference == this.mainPreference) {
            requestCode = 1000;
        } else if (syncStatePreference == this.simCard1Preference) {
            requestCode = 1001;
        } else if (syncStatePreference != this.simCard2Preference) {
            throw new IllegalStateException("preference requestCode undefined");
        } else {
            requestCode = 1002;
        }
        // The request code encodes which switch started it: 1000, 1001 or 1002 maps to main, SIM 1
        // or SIM 2.
        DataMergeAlertActivity.start(this, this.account, this.authority, requestCode);
        return true;
    }

    /**
     * The confirm dialog is shown only when the preference's slot is already activated.
     */
    private boolean tryConfirmSwitch(SyncStatePreference syncStatePreference) {
        if (!PreferenceSyncUtil.isActivated(syncStatePreference.getSlotId())) {
            return false;
        }
        showConfirmDialog(syncStatePreference);
        return true;
    }

    private void showConfirmDialog(SyncStatePreference syncStatePreference) {
        PreferenceSyncUtil.promptActivate(getActivity(), this.authority, syncStatePreference.getSlotId(), new SyncStateActivateResponse(this, syncStatePreference), "CloudAdvancedSettingsBaseFragment");
    }

    private boolean showUnmergeDialog(SyncStatePreference syncStatePreference) {
        if (!UnmergeDialogHelper.needShowAlertSyncDataMergeDialog(this.hostActivity, this.authority)) {
            return false;
        }
        this.unmergeDialog = UnmergeDialogHelper.buildAlertSyncDataMergeDialog(this.hostActivity, this.authority, new SyncStateSwitchListener(this, syncStatePreference));
        this.unmergeDialog.show();
        return true;
    }

    /**
     * Only turning the switch on enters the chain here, starting from step 64.
     */
    public void onSyncSwitchChanged(SyncStatePreference syncStatePreference, boolean checked) {
        if (checked) {
            handleSyncRequest(syncStatePreference, false, 64);
        }
    }

    /**
     * Subclasses return true to take over a disable request and stop the chain.
     */
    protected boolean onSyncDisableRequested(SyncStatePreference syncStatePreference) {
        return false;
    }

    private boolean requestPermissions() {
        boolean needsPermission = !PermissionUtils.isPermissionGrantedOrNeedNotCheck(this.hostActivity, this.authority);
        String[] providerPermissions = ProviderPermissions.getProviderPermissions(this.authority);
        if (needsPermission) {
            PermissionUtils.requestRuntimePermissions(this, providerPermissions, 10000);
        }
        // A true result means the permission request is in flight, and the chain stops until
        // onRequestPermissionsResult arrives.
        return needsPermission;
    }

    private void showProgressDialog(String permissionLabels) {
        this.progressDialog = PermissionUtils.createManualPermissionDialog(this.hostActivity, permissionLabels);
        miuix.appcompat.app.AlertDialog dialog = this.progressDialog;
        if (dialog == null) {
            return;
        }
        dialog.show();
    }

    private void dismissProgressDialog() {
        miuix.appcompat.app.AlertDialog dialog = this.progressDialog;
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    private void dismissUnmergeDialog() {
        miuix.appcompat.app.AlertDialog dialog = this.unmergeDialog;
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    // Runs the remaining checks from the given step on; any check that takes over stops the sync switch.
    void handleSyncRequest(SyncStatePreference preference, boolean enable, int steps) {
        // The steps are bit flags run in ascending order: 2 permissions, 4 merge alert, 8 unmerge,
        // 16 confirm, 32 key bag, 64 disable hook, 128 apply. Checks from the given step on are
        // run. For example, resuming from activity results at 8 skips the permission and merge
        // checks.
        int bitsAfterStep = BitMaskUtils.getBitsAfterStep(steps);
        if (enable) {
            // Each check that returns true has started UI and owns the resumption, so processing
            // stops here.
            if (BitMaskUtils.hasFlag(bitsAfterStep, 2) && requestPermissions()) {
                return;
            }
            if (BitMaskUtils.hasFlag(bitsAfterStep, 4) && startDataMergeAlert(preference)) {
                return;
            }
            if (BitMaskUtils.hasFlag(bitsAfterStep, 8) && showUnmergeDialog(preference)) {
                return;
            }
            if (BitMaskUtils.hasFlag(bitsAfterStep, 16) && tryConfirmSwitch(preference)) {
                return;
            }
            if (BitMaskUtils.hasFlag(bitsAfterStep, 32) && startVelvaTorActivation(preference)) {
                return;
            }
        } else if (BitMaskUtils.hasFlag(bitsAfterStep, 64) && onSyncDisableRequested(preference)) {
            return;
        }
        if (BitMaskUtils.hasFlag(bitsAfterStep, 128)) {
            // The state is written only when every enabled check passed. The preference is then
            // refreshed and the click is reported.
            applySyncState(preference, enable);
        }
    }

    private void applySyncState(SyncStatePreference syncStatePreference, boolean enable) {
        PreferenceSyncUtil.enableSync(this.hostActivity, this.account, this.authority, enable, syncStatePreference.getSlotId(), "CloudAdvancedSettingsBaseFragment");
        syncStatePreference.refreshState();
        reportSwitchStat(syncStatePreference);
    }

    private void reportSwitchStat(SyncStatePreference syncStatePreference) {
        SyncStatePreference mainPref = this.mainPreference;
        if (syncStatePreference == mainPref) {
            SyncStateStatHelper.reportSyncItemClick(this.authority, mainPref.isChecked(), getActivity().getIntent());
        } else if (syncStatePreference == this.simCard1Preference) {
            SyncStateStatHelper.reportSyncItemClickFromSource("_sim_card1", this.authority, this.simCard1Preference.isChecked(), getActivity().getIntent());
        } else if (syncStatePreference != this.simCard2Preference) {
            throw new IllegalArgumentException("statePreference undefined");
        } else {
            SyncStateStatHelper.reportSyncItemClickFromSource("_sim_card2", this.authority, this.simCard2Preference.isChecked(), getActivity().getIntent());
        }
    }

    /**
     * This holds the fragment weakly so the static observer does not keep a paused or destroyed
     * fragment alive. Sync status callbacks arrive off the main thread, so UI work is posted to
     * the main looper.
     */
    static class ContentStatusObserver implements SyncStatusObserver {
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        WeakReference<CloudAdvancedSettingsFragment> ownerRef;

        public ContentStatusObserver(CloudAdvancedSettingsFragment cloudAdvancedSettingsBaseFragment) {
            this.ownerRef = new WeakReference<>(cloudAdvancedSettingsBaseFragment);
        }

        @Override
        public void onStatusChanged(int which) {
            this.mainHandler.post(new SyncStateUiRunnable(this));
        }
    }
}
