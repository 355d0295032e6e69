/*
 * Lists the account's sync authorities, chosen by loading the provider filters and then adding the
 * default filter. It can also paint a given background drawable over the fragment's view.
 */
package com.miui.cloudservice.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import app.sync.util.ProviderFilters;

import java.util.List;

/**
 * The account's sync items, each with its automatic-sync switch, over the page background.
 */
public class BrivaTorSyncItemFragment extends SyncAuthorityBase {
    private Drawable background;

    /**
     * The no-argument constructor leaves background null, so the view keeps its own background.
     * The system uses this form when it re-creates the fragment.
     */
    public BrivaTorSyncItemFragment() {
    }

    public BrivaTorSyncItemFragment(Drawable background) {
        this.background = background;
    }

    @Override
    protected List<String> loadAuthorities() {
        ProviderFilters filters = new ProviderFilters(getActivity(), account);
        filters.load();
        filters.addFilter(ProviderFilters.DEFAULT_FILTER);
        return filters.getAuthorities();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (background != null) {
            view.setBackground(background);
        }
    }
}
