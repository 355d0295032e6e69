package com.miui.cloudservice.ui.preference;

import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;

public class PreferenceStorageManageTitle extends Preference {
    protected PreferenceStorageManageTitle() {
        super(null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View viewMoreButton = holder.itemView.findViewById(R.id.btn_more_data);
        viewMoreButton.setEnabled(true);
        viewMoreButton.setOnClickListener(new ViewMoreClickListener(this));
        // Attaches the touch feedback animation to the button; the empty array passes no extra
        // options.
        miuix.animation.d_2.a(new View[]{viewMoreButton}).c().a(viewMoreButton, new miuix.animation.a.a_2[0]);
    }
}
