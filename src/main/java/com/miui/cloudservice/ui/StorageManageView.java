/*
 * A clickable storage-management card that inflates its own layout, opens the membership page when
 * tapped and counts that tap as a stat event. Callers push state in through two setters.
 * setVipInfo picks the right-hand label, and setQuotaInfo shows or hides a warning summary. The
 * setters touch different views, so they can run in any order after construction.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatHelper;
import com.miui.cloudservice.util.CloudHelper;

import miui.cloud.sync.MiCloudStatusInfo;
import miui.cloud.sync.VipInfo;

public class StorageManageView extends FrameLayout {
    private TextView mSummary;
    private TextView mValueRight;

    public StorageManageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated layout to this frame, so the findViewById
        // calls below resolve against its children.
        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.view_storage_manage, this);
        mSummary = mainView.findViewById(R.id.storage_manage_summary);
        mValueRight = mainView.findViewById(R.id.storage_manage_value_right);

        // The whole card is the click target: it opens the membership page with a null second
        // argument, then records the count event.
        setOnClickListener(v -> {
            CloudHelper.openMemberShip(getContext(), null);
            StatHelper.recordCountEvent("category_storage_manage_page", "key_manage_storage_clicked");
        });
    }

    public void setVipInfo(VipInfo vipInfo) {
        // TextUtils.equals tolerates a null level, so a null vipInfo, a null level or any level
        // other than "ThirdLevel" all fall through to the upgrade label.
        if (vipInfo != null && TextUtils.equals(vipInfo.level, "ThirdLevel")) {
            mValueRight.setText(R.string.storage_manage_renewal);
        } else {
            mValueRight.setText(R.string.storage_manage_upgrade);
        }
    }

    public void setQuotaInfo(MiCloudStatusInfo.QuotaInfo quotaInfo) {
        // Space-full is checked before low-percent, so a quota reporting both shows the full
        // message. A null quota, or one with neither flag, hides the summary.
        if (quotaInfo == null) {
            mSummary.setVisibility(GONE);
        } else if (quotaInfo.isSpaceFull()) {
            mSummary.setText(R.string.warning_bar_title_cloud_space_full);
            mSummary.setVisibility(VISIBLE);
        } else if (quotaInfo.isSpaceLowPercent()) {
            mSummary.setText(R.string.warning_bar_title_cloud_space_already_full);
            mSummary.setVisibility(VISIBLE);
        } else {
            mSummary.setVisibility(GONE);
        }
    }
}
