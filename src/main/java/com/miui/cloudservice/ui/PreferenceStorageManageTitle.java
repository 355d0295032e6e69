/*
 * Disabled header row for the storage page whose more-data button still works: a click records a
 * count event and opens cloud data management.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatHelper;
import com.miui.cloudservice.util.CloudHelper;

public class PreferenceStorageManageTitle extends Preference {

    public PreferenceStorageManageTitle(Context context) {
        super(context);

        // The preference itself stays disabled so the row is not clickable; only the button inside
        // it acts.
        setLayoutResource(R.layout.preference_storage_manage_title);
        setEnabled(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        View moreButton = view.findViewById(R.id.btn_more_data);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper
                        .recordCountEvent("category_storage_manage_page",
                                "key_view_more_clicked");
                CloudHelper.openManageCloudData(getContext());
            }
        });

        return view;
    }

    @Override
    protected void onBindView(View view) {
        // super.onBindView applies the disabled state to the row's views, so re-enabling the
        // button must come after that call.
        super.onBindView(view);

        View moreButton = view.findViewById(R.id.btn_more_data);
        moreButton.setEnabled(true);
    }
}
