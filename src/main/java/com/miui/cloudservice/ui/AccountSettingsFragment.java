/*
 * Scrolls the account settings list smoothly to the sync category, half a second after the
 * settings are set up. onCreateRecyclerView installs a LinearLayoutManager and builds the
 * scroller. setupAll posts a RefreshRunnable, which calls back into scrollToPreference.
 * onDestroyView removes any pending post, so the scroll never runs against a view that no longer
 * exists.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Instances are built through newInstance, which stores the account in the arguments under the key
 * "account".
 */
public class AccountSettingsFragment extends BrivaTorMainFragment {
    private Handler handler = new Handler();
    private LinearLayoutManager layoutManager;
    private Runnable scrollRunnable = new RefreshRunnable(this);
    private LinearSmoothScroller scroller;

    /**
     * This needs onCreateRecyclerView to have run first, because layoutManager and scroller are
     * only assigned there. If the adapter does not implement PreferencePositionCallback, the
     * method silently does nothing.
     */
    final void scrollToPreference() {
        RecyclerView.Adapter adapter = getListView().getAdapter();
        if (adapter instanceof PreferenceGroup.PreferencePositionCallback) {
            // The target is the adapter position of the preference whose key getSyncCategoryKey
            // returns, so the scroll follows that key wherever it sits in the list.
            this.scroller.setTargetPosition(((PreferenceGroup.PreferencePositionCallback) adapter).getPreferenceAdapterPosition(getSyncCategoryKey()));
            this.layoutManager.startSmoothScroll(this.scroller);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the delayed runnable here stops scrollToPreference from calling getListView
        // after the view has been torn down.
        this.handler.removeCallbacks(this.scrollRunnable);
    }

    @Override
    protected void setupAll() {
        super.setupAll();
        // The 500 ms delay lets setupAll finish filling the list before the position is looked up.
        this.handler.postDelayed(this.scrollRunnable, 500L);
    }

    public static AccountSettingsFragment newInstance(Account account) {
        AccountSettingsFragment accountSettingsFragment = new AccountSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", account);
        accountSettingsFragment.setArguments(bundle);
        return accountSettingsFragment;
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        RecyclerView recyclerView = super.onCreateRecyclerView(layoutInflater, viewGroup, bundle);
        this.layoutManager = new LinearLayoutManager(this.hostActivity);
        recyclerView.setLayoutManager(this.layoutManager);
        // The object is assigned to a LinearSmoothScroller field and takes both the fragment and
        // the host activity.
        this.scroller = new ConfusionLayoutManager(this, this.hostActivity);
        return recyclerView;
    }
}
