/*
 * Disabled header row for the sync list with a sync-now button. The button records a count event
 * and starts BrivaTorManualSyncActivity. It is enabled only when the current user's account
 * differs from the owner user's.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatHelper;
import com.miui.cloudservice.util.MultiuserUtils;

public class PreferenceSyncItemTitle extends Preference {

    private boolean mMultiSameAccount;

    public PreferenceSyncItemTitle(Context context) {
        super(context);

        setLayoutResource(R.layout.preference_sync_title);
        setEnabled(false);

        // Read once at construction, so a later change in account state is not seen by this
        // instance.
        mMultiSameAccount = MultiuserUtils.isCurrentAccountSameWithOwnerUser(getContext());
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        View syncButton = view.findViewById(R.id.btn_manual_sync);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.recordCountEvent("category_main_page",
                        "key_sync_now_btn_clicked");

                Context context = getContext();
                context.startActivity(new Intent(context, BrivaTorManualSyncActivity.class));
            }
        });

        return view;
    }

    @Override
    protected void onBindView(View view) {
        // super.onBindView applies the preference's disabled state to its views; the line below
        // then overrides that for the button alone.
        super.onBindView(view);

        View syncButton = view.findViewById(R.id.btn_manual_sync);
        syncButton.setEnabled(!mMultiSameAccount);
    }
}
