/*
 * Shows a storage-management title row. On every bind, the "more" button is enabled, gets a click
 * listener tied to this preference and gets a touch animation, so whichever recycled row view
 * shows it receives all three.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;

public class PreferenceStorageManageTitle extends Preference {
    protected PreferenceStorageManageTitle(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_storage_manage_title);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Looked up afresh on each bind with no null check, so the layout must contain this id.
        View viewMoreButton = holder.itemView.findViewById(R.id.btn_more_data);
        viewMoreButton.setEnabled(true);
        viewMoreButton.setOnClickListener(new ViewMoreClickListener(this));
        miuix.animation.Folme.useAt(new View[]{viewMoreButton}).touch().handleTouchOf(viewMoreButton, new miuix.animation.base.AnimConfig[0]);
    }
}
