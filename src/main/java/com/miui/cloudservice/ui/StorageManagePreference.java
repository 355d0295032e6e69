/*
 * A settings row whose title is set on construction and whose value text and summary are filled
 * from cloud storage plan and space status. The two setters touch separate fields, so callers may
 * invoke either in any order or repeatedly.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.miui.cloudservice.R;

import cloud.storage.model.PlanInfo;
import cloud.storage.model.SpaceInfo.SpaceStatus;
import miuix.preference.TextPreference;

public class StorageManagePreference extends TextPreference {

    public StorageManagePreference(Context context) {
        super(context);

        initTitle();
    }

    public StorageManagePreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initTitle();
    }

    /**
     * Both constructors call this, so the title is set whether the row is built in code or
     * inflated with attributes.
     */
    private void initTitle() {
        setTitle(R.string.storage_manage_title);
    }

    // A third-level plan offers renewal, every other plan offers an upgrade.
    public void setUpgradeTip(PlanInfo planInfo) {
        // A null plan gets the upgrade text, and the level match is exact and case-sensitive.
        if (planInfo != null && TextUtils.equals(planInfo.level, "ThirdLevel")) {
            setText(R.string.storage_manage_renewal);
        } else {
            setText(R.string.storage_manage_upgrade);
        }
    }

    public void setSpaceWarning(SpaceStatus spaceStatus) {
        if (spaceStatus == null) {
            setSummary((CharSequence) null);
        } else if (spaceStatus.isSpaceFull()) {
            setSummary(R.string.warning_bar_title_cloud_space_full);
        } else if (spaceStatus.isSpaceAlreadyFull()) {
            setSummary(R.string.warning_bar_title_cloud_space_already_full);
        } else {
            setSummary((CharSequence) null);
        }
    }
}
