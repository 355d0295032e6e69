/*
 * Shows cloud storage usage in a StorageInfoView built in code. The card is filled from stored
 * quota info, and a fresh query runs while the page is in the foreground. On resume the page
 * registers for the status-changed broadcast, shows the stored quota at once and starts a query
 * task. On pause it unregisters and cancels that task. Each broadcast refreshes the stored data
 * and then redraws the card.
 */
package com.miui.cloudservice.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.cloudservice.state.userinfo.CloudQuotaQueryTask;
import com.miui.cloudservice.state.userinfo.UserInfoQueryLauncher;
import com.miui.cloudservice.ui.quota.QuotaInfoHelper;
import com.miui.cloudservice.util.BrivaTorStorageHelper;

/**
 * The user's cloud space page: the storage card (used and total space, the categories, the upgrade
 * button), queried again each time the page shows and refreshed when the stored status changes.
 */
public class BrivaTorStorageFragment extends Fragment {
    private StorageInfoView storageInfoView;
    private CloudQuotaQueryTask quotaTask;

    /**
     * The receiver is registered only between onResume and onPause, so the activity and
     * storageInfoView exist whenever it runs.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BrivaTorStorageHelper.refresh(context);
            refreshQuota();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        storageInfoView = new StorageInfoView(getActivity());
        storageInfoView.setShowBorder(false);
        storageInfoView.setShowUpgrade(true);
        return storageInfoView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(statusReceiver, new IntentFilter("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED"));
        // The cached quota is drawn at once, before the query task has any result.
        refreshQuota();
        quotaTask = UserInfoQueryLauncher.startQueryCloudQuota(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(statusReceiver);
        // Clearing the field after cancelling keeps a later pause from cancelling the same task
        // again.
        if (quotaTask != null) {
            quotaTask.cancel(true);
            quotaTask = null;
        }
    }

    private void refreshQuota() {
        Context context = getActivity();
        storageInfoView.setUIQuotaInfo(QuotaInfoHelper.createQuotaInfo(context, BrivaTorStorageHelper.getQuotaInfo(context)));
    }
}
