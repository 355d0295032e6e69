/*
 * Base activity for a sync settings screen bound to one account and one sync authority. It loads a
 * subclass's preference XML, finds a main sync toggle and up to two per-SIM toggles, and prunes
 * them by SIM count: on single-SIM devices the SIM toggles go, and on multi-SIM devices the main
 * toggle goes when both SIM toggles exist and needActivate() returns true. handleIntent reads the
 * authority and account from the launching intent and binds them to each remaining toggle.
 * Listeners registered in onResume and removed in onPause refresh all toggles on sync-setting,
 * activation or account changes, and losing the account finishes the activity.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.miui.cloudservice.stat.StatBasePreferenceActivity;
import com.miui.cloudservice.stat.StatSyncStateHelper;
import com.miui.cloudservice.util.PrivacyUtils;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import java.lang.ref.WeakReference;

import miui.cloud.CloudSyncUtils;
import miui.telephony.CloudTelephonyManager;

public abstract class CloudAdvancedSettingsBase extends StatBasePreferenceActivity implements
        OnAccountsUpdateListener, ActivateStatusReceiver.ActivateStatusListener {
    /**
     * Handle returned by addStatusChangeListener in onResume; onPause hands it back to unregister,
     * so the two calls must stay paired.
     */
    private Object mStatusChangeListenerHandle;

    protected abstract String getMainSyncPreferenceKey();

    protected abstract int getPreferencesResourceId();

    private SyncStatePreference mMainSyncPref;

    private SyncStatePreference mSim1SyncPref;

    private SyncStatePreference mSim2SyncPref;

    private String mAuthority;
    private Account mAccount;

    private Intent mIntent;

    /**
     * One listener is shared by all three toggles; it tells them apart by reference identity, and
     * the SIM toggles report with a suffix naming the card. Returning true marks the click as
     * handled.
     */
    private Preference.OnPreferenceClickListener mClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference == mMainSyncPref) {
                StatSyncStateHelper.performSyncItemClickStat(mAuthority, mMainSyncPref.isChecked(),
                        mIntent);
            } else if (preference == mSim1SyncPref) {
                StatSyncStateHelper.performSyncItemClickStatWithSimCard("_sim_card1",
                        mAuthority, mSim1SyncPref.isChecked(), mIntent);
            } else if (preference == mSim2SyncPref) {
                StatSyncStateHelper.performSyncItemClickStatWithSimCard("_sim_card2",
                        mAuthority, mSim2SyncPref.isChecked(), mIntent);
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference lookups, because the toggles come from this resource.
        addPreferencesFromResource(getPreferencesResourceId());

        // find preferences
        mMainSyncPref = (SyncStatePreference) findPreference(getMainSyncPreferenceKey());
        // SIM keys default to null here, so subclasses without per-SIM toggles skip these lookups
        // and leave the fields null.
        String sim1Pref = getSim1SyncPreferenceKey();
        if (sim1Pref != null) {
            mSim1SyncPref = (SyncStatePreference) findPreference(sim1Pref);
            int iconRes = getSim1SyncPreferenceIconRes();
            // The default of -1 fails this check, so the icon from the XML is kept unless a
            // subclass overrides the getter.
            if (iconRes > 0) {
                mSim1SyncPref.setIcon(iconRes);
            }
        }
        String sim2Pref = getSim2SyncPreferenceKey();
        if (sim2Pref != null) {
            mSim2SyncPref = (SyncStatePreference) findPreference(sim2Pref);
            int iconRes = getSim2SyncPreferenceIconRes();
            if (iconRes > 0) {
                mSim2SyncPref.setIcon(iconRes);
            }
        }

        PreferenceScreen screen = getPreferenceScreen();

        // On dual-SIM devices both SIM toggles stay. On single-SIM devices they are removed and
        // their fields nulled, so every later null check skips them.
        if (CloudTelephonyManager.getMultiSimCount() > 1) {
            if (mSim1SyncPref != null && mSim2SyncPref != null) {
                if (needActivate()) {
                    screen.removePreference(mMainSyncPref);
                    mMainSyncPref = null;
                }
            }
        } else {
            if (mSim1SyncPref != null) {
                screen.removePreference(mSim1SyncPref);
                mSim1SyncPref = null;
            }

            if (mSim2SyncPref != null) {
                screen.removePreference(mSim2SyncPref);
                mSim2SyncPref = null;
            }
        }

        // Runs after pruning so that only toggles still on screen get the authority and account;
        // it throws if an extra is missing, which aborts onCreate.
        handleIntent();

        // Attached last so that removed, nulled toggles are never wired to the listener.
        setPreferenceClickListeners();
    }

    private void setPreferenceClickListeners() {
        if (mMainSyncPref != null) {
            mMainSyncPref.setOnPreferenceClickListener(mClickListener);
        }
        if (mSim1SyncPref != null) {
            mSim1SyncPref.setOnPreferenceClickListener(mClickListener);
        }
        if (mSim2SyncPref != null) {
            mSim2SyncPref.setOnPreferenceClickListener(mClickListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button acts like back, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * -1 means no override icon; see the positive check in onCreate.
     */
    protected int getSim1SyncPreferenceIconRes() {
        return -1;
    }

    protected int getSim2SyncPreferenceIconRes() {
        return -1;
    }

    protected String getSim1SyncPreferenceKey() {
        return null;
    }

    protected String getSim2SyncPreferenceKey() {
        return null;
    }

    /**
     * Returning true hides the main toggle on dual-SIM devices and makes onResume/onPause register
     * the activation listener. It must give the same answer in both callbacks, or registration
     * becomes unbalanced.
     */
    protected boolean needActivate() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires when sync settings change. The observer keeps only a weak reference to this
        // activity.
        mStatusChangeListenerHandle = ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, new InnerSyncStatusObserver(this));

        if (needActivate()) {
            ActivateStatusReceiver.addListener(this);
        }

        // Passing true makes AccountManager call onAccountsUpdated right away with the current
        // accounts, so a removed account finishes the activity on resume. A null handler delivers
        // callbacks on the main thread.
        AccountManager.get(this).addOnAccountsUpdatedListener(this, null, true);
        // the sync state may be updated when the activity is invisible
        updateSyncStateForAllSim();
    }

    @Override
    public void onPause() {
        ContentResolver.removeStatusChangeListener(mStatusChangeListenerHandle);

        if (needActivate()) {
            ActivateStatusReceiver.removeListener(this);
        }

        AccountManager.get(this).removeOnAccountsUpdatedListener(this);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() in handleIntent sees the new extras and
        // rebinds the toggles to the new authority and account.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Accounts are matched by name and type through contains().
        if (!contains(accounts, mAccount)) {
            Log.w("CloudAdvancedSettingsBase", "account removed, finish activity, "
                    + "account: " + PrivacyUtils.getMaskedUserId(mAccount.name));
            finish();
        } else {
            updateSyncStateForAllSim();
        }
    }

    /**
     * Returns false for a null array or a null account, as well as when nothing matches.
     */
    private boolean contains(Account[] accounts, Account account) {
        if (accounts != null && account != null) {
            for (Account a : accounts) {
                if (TextUtils.equals(a.name, account.name)
                        && TextUtils.equals(a.type, account.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void handleIntent() {
        mIntent = getIntent();
        // Both extras are required; if either is missing, an IllegalStateException is thrown.
        mAuthority = mIntent.getStringExtra("authority");
        Account account = mIntent.getParcelableExtra("account");

        if (mAuthority == null) {
            throw new IllegalStateException("No authority contained");
        }
        if (account == null) {
            throw new IllegalStateException("No account contained");
        }

        mAccount = account;

        if (mMainSyncPref != null) {
            // The main toggle uses a per-authority default SIM index from CloudSyncUtils, while
            // the SIM toggles are fixed to indexes 0 and 1.
            int sim = CloudSyncUtils.getSyncPrefDefaultSimIndex(this, mAuthority);
            mMainSyncPref.setAuthority(mAuthority, sim);
            mMainSyncPref.setAccount(account);
        }

        if (mSim1SyncPref != null) {
            mSim1SyncPref.setAuthority(mAuthority, 0);
            mSim1SyncPref.setAccount(account);
        }

        if (mSim2SyncPref != null) {
            mSim2SyncPref.setAuthority(mAuthority, 1);
            mSim2SyncPref.setAccount(account);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // The dialogs are dismissed allowing state loss because onStop may come after the state is
        // saved, when a plain dismiss would throw.
        DialogFragment dataMergeDialog = (DialogFragment) getFragmentManager()
                .findFragmentByTag("DATA_MERGE_REMINDER_DIALOG");
        if (dataMergeDialog != null) {
            dataMergeDialog.dismissAllowingStateLoss();
        }
        DialogFragment viewProgressDialog = (DialogFragment) getFragmentManager().findFragmentByTag(
                "view_progress_dialog");
        if (viewProgressDialog != null) {
            viewProgressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Static, with a weak reference, so the registered observer does not keep a finished activity
     * reachable.
     */
    private static class InnerSyncStatusObserver implements SyncStatusObserver {
        private WeakReference<CloudAdvancedSettingsBase> activityRef;
        private Handler handler = new Handler(Looper.getMainLooper());

        public InnerSyncStatusObserver(CloudAdvancedSettingsBase activity) {
            activityRef = new WeakReference<CloudAdvancedSettingsBase>(activity);
        }

        @Override
        public void onStatusChanged(int which) {
            // Posts to the main looper so that preference updates run on the UI thread, whichever
            // thread delivered the callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CloudAdvancedSettingsBase activity = activityRef.get();
                    // If the activity has already been collected, the refresh is skipped.
                    if (activity != null) {
                        activity.updateSyncStateForAllSim();
                    }
                }
            });
        }
    }

    /**
     * Refreshes each toggle that survived pruning in onCreate; removed ones are null and skipped.
     */
    private void updateSyncStateForAllSim() {
        if (mMainSyncPref != null) {
            mMainSyncPref.updateStates();
        }

        if (mSim1SyncPref != null) {
            mSim1SyncPref.updateStates();
        }

        if (mSim2SyncPref != null) {
            mSim2SyncPref.updateStates();
        }
    }

    @Override
    public void onActivateStatusChanged(int simIndex, ActivateStatusReceiver.Event event, Bundle data) {
        updateSyncStateForAllSim();
    }
}
