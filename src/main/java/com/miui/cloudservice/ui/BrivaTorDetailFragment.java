package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.app.Fragment;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.miui.cloudservice.util.AuthorityDisplayNameHelper;
import com.miui.cloudservice.util.PreferenceSyncUtil;

/**
 * One sync item of the account: the data type's name with its automatic sync switch. The
 * activity's intent names them in the "authority" and "account" extras.
 */
public class BrivaTorDetailFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private Account account;
    private String authority;
    private Switch syncSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        account = getActivity().getIntent().getParcelableExtra("account");
        authority = getActivity().getIntent().getStringExtra("authority");
        syncSwitch = new Switch(getActivity());
        syncSwitch.setText(AuthorityDisplayNameHelper.getProviderLabel(getActivity(), authority));
        return syncSwitch;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch follows the stored state, which may have changed while the page was hidden.
        syncSwitch.setOnCheckedChangeListener(null);
        syncSwitch.setChecked(ContentResolver.getSyncAutomatically(account, authority));
        syncSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceSyncUtil.enableSync(getActivity(), account, authority, isChecked, -1, "BrivaTorDetailFragment");
    }
}
