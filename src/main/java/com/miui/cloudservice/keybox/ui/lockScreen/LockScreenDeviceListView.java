/*
 * Shows a list of the user's devices inside a FrameLayout that switches between a loading panel,
 * the list and an empty panel. Once inflation finishes, only the loading panel is visible, the
 * empty-state button is wired to the controller's add action, and a DeviceAdapter is attached to
 * the RecyclerView. load() starts an AppKeyJsonDecoder; when it reports a result, a Loaded result
 * fills the adapter and shows the list, and any other result shows the empty panel. Device taps
 * come back from the adapter through DeviceAdapter.Listener and, like the add button, go to the
 * DeviceListController.
 */
package com.miui.cloudservice.keybox.ui.lockScreen;

import account.UnLoginUserInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.cloudservice.CloudPreferenceKeys;
import com.miui.cloudservice.CloudViewIds;

import common.OnResultListener;

import decoration.ListItemDecoration;

import device.DeviceInfo;

import java.util.List;

public class LockScreenDeviceListView extends FrameLayout implements DeviceAdapter.Listener {

    private ConstraintLayout mEmptyLayout;
    private LinearLayout mListLayout;
    private LinearLayout mProgressBarLayout;
    /**
     * Receives add and selection events; it stays null until setController is called, so it must
     * be set before the user can tap the empty-state button or a device.
     */
    private DeviceListController mController;

    private Context mContext;
    private DeviceAdapter mAdapter;
    /**
     * Stays null until load() runs, and each load() call replaces it with a new decoder.
     */
    private AppKeyJsonDecoder mDeviceModel;
    /**
     * Copied into each decoder that load() creates; setUnLoginUserInfo also pushes it into a
     * decoder that already exists.
     */
    private UnLoginUserInfo mUserInfo;

    public LockScreenDeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Attaching to this view puts the layout's children under the FrameLayout, so
        // onFinishInflate can find them by id.
        LayoutInflater.from(context).inflate(CloudPreferenceKeys.lock_screen_device_list_view, this, true);
    }

    private void onAddDeviceClick(View view) {
        mController.onAddClick();
    }

    @Override
    public void onDeviceSelected(DeviceInfo deviceInfo) {
        mController.onDeviceSelected(deviceInfo);
    }

    /**
     * Clearing the listener after cancelling means no later result reaches updateVisibility for
     * this view.
     */
    public void release() {
        if (mDeviceModel != null) {
            mDeviceModel.cancel();
            mDeviceModel.setOnResultListener(null);
        }
    }

    /**
     * The decoder is built with whatever user info was set before this call.
     */
    public void load() {
        mDeviceModel = new AppKeyJsonDecoder(mUserInfo);
        mDeviceModel.load(mContext);
        mDeviceModel.setOnResultListener(new OnResultListener() {
            @Override
            public void onResult() {
                refreshState(LockScreenDeviceListView.this);
            }
        });
    }

    static void refreshState(LockScreenDeviceListView view) {
        view.updateVisibility();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListLayout = findViewById(CloudViewIds.layout_content);
        mProgressBarLayout = findViewById(CloudViewIds.layout_loading);
        mEmptyLayout = findViewById(CloudViewIds.layout_empty);

        // Only the loading panel shows until the first decoder result arrives.
        mListLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);

        Button button = findViewById(CloudViewIds.btn_empty_action);
        button.setOnClickListener(
                view -> onAddDeviceClick(view));

        RecyclerView list = findViewById(CloudViewIds.device_list);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new DeviceAdapter(this);
        list.setAdapter(mAdapter);
        list.addItemDecoration(new ListItemDecoration(mContext));
    }

    public void setController(DeviceListController controller) {
        mController = controller;
    }

    /**
     * A cancelled decoder leaves the panels unchanged; a null or non-Loaded result falls to the
     * empty panel.
     */
    private void updateVisibility() {
        if (!mDeviceModel.isCancelled()) {
            if (mDeviceModel.getResult() instanceof AppKeyJsonDecoder.Loaded) {
                List<DeviceInfo> deviceInfoList =
                        ((AppKeyJsonDecoder.Loaded) mDeviceModel.getResult()).devices;
                mAdapter.setDevices(deviceInfoList);
                mListLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mListLayout.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setUnLoginUserInfo(UnLoginUserInfo userInfo) {
        mUserInfo = userInfo;
        if (mDeviceModel != null) {
            mDeviceModel.setUserInfo(mUserInfo);
        }
    }

    public interface DeviceListController {

        void onAddClick();

        void onDeviceSelected(DeviceInfo deviceInfo);
    }
}
