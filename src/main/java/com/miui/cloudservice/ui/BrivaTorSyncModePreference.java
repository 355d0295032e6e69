/*
 * Checkbox preference that switches the account's sync strategy between official and optimized.
 * Each time its view is created it recomputes the enabled and checked states, and a click writes
 * the new strategy back.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.MultiuserUtils;
import com.xiaomi.micloudsdk.sync.MiCloudResolver;

import miui.accounts.ExtraAccountManager;
import miui.cloud.content.MiSyncPolicyResolver;

public class BrivaTorSyncModePreference extends CheckBoxPreference {

    private Account mAccount;

    public BrivaTorSyncModePreference(Context context) {
        super(context);

        mAccount = ExtraAccountManager.getXiaomiAccount(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        boolean multiUserSameAccount = MultiuserUtils
                .isCurrentAccountSameWithOwnerUser(getContext());

        // Enabled only when an account exists and the current user's account differs from the
        // owner user's. A disabled preference gets no list clicks, so onClick is not reached with
        // a null account.
        setEnabled(mAccount != null && !multiUserSameAccount);

        boolean syncMode = MiSyncPolicyResolver.getMiSyncStrategy(mAccount) == MiSyncPolicyResolver
                .MI_SYNC_STRATEGY_OFFICIAL();
        setChecked(syncMode);

        setTitle(R.string.brivator_main_sync_mode_title);
        setSummary(R.string.brivator_main_sync_mode_summary);

        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    protected void onClick() {
        super.onClick();

        boolean checked = isChecked();

        MiSyncPolicyResolver.setMiSyncStrategy(mAccount, checked
                ? MiSyncPolicyResolver.MI_SYNC_STRATEGY_OFFICIAL()
                : MiSyncPolicyResolver.MI_SYNC_STRATEGY_MI_OPTIMIZED());

        // super.onClick has already toggled the box, so checked is the new state. Choosing
        // official mode also cancels sync of the gallery provider for this account.
        if (checked) {
            MiCloudResolver.cancelSync(getContext(), mAccount, "com.miui.gallery.cloud.provider");
        }
    }
}
