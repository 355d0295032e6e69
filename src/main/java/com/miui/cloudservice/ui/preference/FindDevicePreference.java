/*
 * Shows the find-device entry with a status value whose text, color and clickability follow the
 * last FindDeviceStatus given to setStatus, starting in the querying state. On an allowed click it
 * records a stat event. It then either hands a non-owner user to the callback or opens
 * BrivaTorFindDeviceStatusActivity, telling it whether the feature is open.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.model.account.FindDeviceStatus;
import com.miui.cloudservice.stat.StatHelper;
import com.miui.cloudservice.ui.BrivaTorFindDeviceStatusActivity;
import com.miui.cloudservice.util.MultiuserUtils;

import miui.preference.ValuePreference;

public class FindDevicePreference extends ValuePreference {

    /**
     * Last status from setStatus, read again on click to fill the state_open extra.
     */
    private FindDeviceStatus mStatus;
    /**
     * Optional; when null, non-owner users go to the activity just like the owner.
     */
    private FindDeviceNotOwnerUserControlError mCallback;

    private boolean mClickable;
    private int mStatusColor;

    public FindDevicePreference(Context context, FindDeviceNotOwnerUserControlError callback) {
        super(context);
        mStatus = FindDeviceStatus.STATUS_QUERYING;
        setShowRightArrow(true);
        setTitle(R.string.cloud_find_device);
        setSummary(R.string.brivator_main_head_menu_finddevice_summary);
        setIcon(R.drawable.icon_finddevice);
        setValue(R.string.reading_status);
        mCallback = callback;
        mClickable = false;
        mStatusColor = getContext().getResources().getColor(R.color.brivator_main_head_menu_summary_color);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView value = (TextView) view.findViewById(miui.R.id.value_right);
        if (value != null) {
            value.setTextColor(mStatusColor);
        }
    }

    @Override
    protected void onClick() {
        // Only the open and closed states set this, so querying and every other state make taps do
        // nothing.
        if (mClickable) {
            super.onClick();
            StatHelper.recordCountEvent("category_storage_manage_page",
                    "key_find_device_pref_clicked");
            // The stat event is recorded before this check, so blocked non-owner taps are counted
            // too.
            if (!MultiuserUtils.isOwnerUser() && mCallback != null) {
                mCallback.onFindDeviceNotOwnerUserControlError();
            } else {
                Intent intent = new Intent(getContext(), BrivaTorFindDeviceStatusActivity.class);
                // True only for STATUS_OPEN; the closed state sends false.
                intent.putExtra("state_open", mStatus == FindDeviceStatus.STATUS_OPEN);
                getContext().startActivity(intent);
            }
        }
    }

    public void setStatus(FindDeviceStatus status) {
        mStatus = status;
        int value;
        // There is no separate unavailable case here: any status other than open, querying or
        // closed shows the failure text and closed color. A null status throws at the switch.
        switch (mStatus) {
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
            default:
                mClickable = false;
                value = R.string.reading_status_failure;
                mStatusColor = getContext().getResources().getColor(R.color.brivator_main_head_menu_state_closed_color);
                break;
        }

        setValue(value);
        notifyChanged();
    }

    /**
     * Implemented by the host to react when a non-owner user taps the entry while it is clickable.
     */
    public static interface FindDeviceNotOwnerUserControlError {
        public void onFindDeviceNotOwnerUserControlError();
    }
}
