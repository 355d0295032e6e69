/*
 * Shows the cloud backup entry with a status value on the right whose text, color and clickability
 * follow the last BackupStatus passed to setStatus. The constructor starts it in a reading state
 * that ignores clicks. setStatus updates the fields and calls notifyChanged so that onBindView
 * repaints the value with mStatusColor. A click, when allowed, picks a position tag, records it as
 * a stat event and starts the intent built from that tag.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.cloudcontrol.CloudConfigManager;
import com.miui.cloudservice.model.account.BackupStatus;
import com.miui.cloudservice.stat.StatHelper;
import com.miui.cloudservice.util.CloudBackupUtils;
import com.miui.cloudservice.util.CloudConfigUtil;

import java.util.HashMap;
import java.util.Map;

import miui.preference.ValuePreference;

public class CloudBackupPreference extends ValuePreference {

    /**
     * Gates onClick and is false until setStatus reports an open or closed state. Taps while
     * querying, unavailable or failed do nothing, not even super.onClick().
     */
    private boolean mClickable;
    /**
     * Resolved color for the value text, kept here because it can only be applied once a view is
     * bound.
     */
    private int mStatusColor;

    public CloudBackupPreference(Context context) {
        super(context);
        setShowRightArrow(true);
        setTitle(R.string.brivator_main_head_menu_cloud_backup);
        setSummary(R.string.brivator_main_head_menu_cloud_backup_summary);
        setIcon(R.drawable.icon_cloud_backup);
        setValue(R.string.reading_status);
        mClickable = false;
        mStatusColor = getContext().getResources().getColor(R.color.brivator_main_head_menu_summary_color);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The value TextView is looked up by the parent's id; if the bound layout lacks it, the
        // color is simply not applied.
        TextView value = (TextView) view.findViewById(miui.R.id.value_right);
        if (value != null) {
            value.setTextColor(mStatusColor);
        }
    }

    @Override
    protected void onClick() {
        if (mClickable) {
            super.onClick();
            String positionTag;
            // Splits users by comparing the returned value with the configured percentage. With a
            // percentage of 30, a value of 12 gives pos_on_top and a value of 30 or more gives
            // pos_on_bottom; a percentage of 0 sends everyone to the bottom.
            if (CloudConfigUtil.getUniqueIntBetween0And99BasedOnAndroidID(getContext())
                    < CloudConfigManager.getInstance().getConfig(getContext()).getDataProtectionOnTopPercent()) {
                positionTag = "pos_on_top";
            } else {
                positionTag = "pos_on_bottom";
            }
            // The same tag goes into both the stat event and the intent, so both record the same
            // placement.
            logAndStatPositionTag(positionTag);
            Intent intent = CloudBackupUtils.prepareIntent(positionTag);
            getContext().startActivity(intent);
        }
    }

    private void logAndStatPositionTag(String tagValue) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("data_protection_pos",tagValue);
        StatHelper.recordCountEvent("category_main_page", "key_cloud_backup_pref_clicked",map);
    }

    /**
     * A null status throws NullPointerException at the switch, and any status without its own case
     * falls to the failure text and closed color.
     */
    public void setStatus(BackupStatus status) {
        int value;
        switch (status) {
            case STATUS_OPEN:
                mClickable = true;
                value = R.string.brivator_main_head_menu_state_open;
                mStatusColor = getContext().getResources().getColor(R.color.brivator_main_head_menu_summary_color);
                break;
            case STATUS_QUERYING:
                mClickable = false;
                value = R.string.reading_status;
                mStatusColor = getContext().getResources().getColor(R.color.brivator_main_head_menu_summary_color);
                break;
            case STATUS_CLOSE:
                mClickable = true;
                value = R.string.brivator_main_head_menu_state_close;
                mStatusColor = getContext().getResources().getColor(R.color.brivator_main_head_menu_state_closed_color);
                break;
            case STATUS_UNAVAILABLE:
                mClickable = false;
                value = R.string.brivator_main_head_menu_state_unavailable;
                mStatusColor = getContext().getResources().getColor(R.color.brivator_main_head_menu_state_closed_color);
                break;
            default:
                mClickable = false;
                value = R.string.reading_status_failure;
                mStatusColor = getContext().getResources().getColor(R.color.brivator_main_head_menu_state_closed_color);
                break;
        }

        // notifyChanged is needed so the list rebinds and onBindView applies the new mStatusColor,
        // not only the new text.
        setValue(value);
        notifyChanged();
    }
}
