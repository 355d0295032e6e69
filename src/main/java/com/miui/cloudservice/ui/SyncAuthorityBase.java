/*
 * Fragment that builds its view in code. For the signed-in account it asks the subclass for
 * authority names, resolves each one to a content provider and adds a labelled switch showing that
 * authority's automatic sync state. Flipping a switch calls PreferenceSyncUtil.enableSync. The
 * list sits inside a scroll view.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import com.miui.cloudservice.util.PreferenceSyncUtil;

import miui.accounts.ExtraAccountManager;

import java.util.List;

/**
 * Lists sync authorities of the signed-in account, each with a switch for its automatic sync;
 * subclasses choose the authorities.
 */
public abstract class SyncAuthorityBase extends Fragment {
    protected Account account;

    protected abstract List<String> loadAuthorities();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // account is read again each time the view is made, and the switch listeners use it later.
        account = ExtraAccountManager.getXiaomiAccount(getActivity());
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        // Without a signed-in account, the scroll view is returned empty.
        if (account != null) {
            for (String authority : loadAuthorities()) {
                ProviderInfo provider = getActivity().getPackageManager().resolveContentProvider(authority, 0);
                // Authorities with no installed provider get no row.
                if (provider == null) {
                    continue;
                }
                Switch item = new Switch(getActivity());
                item.setTag(authority);
                item.setText(provider.loadLabel(getActivity().getPackageManager()));
                // The switch is checked before its listener is set, so setting its starting state
                // does not call enableSync.
                item.setChecked(ContentResolver.getSyncAutomatically(account, authority));
                item.setOnCheckedChangeListener((view, checked) -> PreferenceSyncUtil.enableSync(getActivity(),
                        account, authority, checked, -1, "SyncAuthorityBase"));
                list.addView(item);
            }
        }
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(list);
        return scroll;
    }
}
