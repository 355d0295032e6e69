/*
 * Displays a device list that is in one of three states: loading, loaded or failed. Creating the
 * view from XML inflates its children, and onFinishInflate then finds the three panels, shows the
 * loading panel and wires up the confirm button and the RecyclerView adapter. loadDevices starts a
 * DeviceLoader whose completion callback switches the panels through updateViewState, and release
 * cancels the loader and detaches that callback. Confirm clicks and device selections from the
 * adapter both go to the controller given to setController.
 */
package com.miui.cloudservice.lockScreen;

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

import com.miui.cloudservice.R;

import java.util.List;

import lockutil.Callback;

import model.Device;

import recycler.DeviceItemDecoration;

public class LockScreenDeviceListView extends FrameLayout implements DeviceListAdapter.Listener {
    /**
     * Null until loadDevices runs, and replaced by a new loader on each call.
     */
    private DeviceLoader deviceLoader;
    /**
     * Read without a null check by onConfirmClick and onDeviceSelected, so it must be set before
     * the user can tap anything.
     */
    private DeviceListCallback controller;
    private Context context;
    private LinearLayout loadingLayout;
    private LinearLayout loadSuccessLayout;
    private ConstraintLayout loadFailedLayout;
    private DeviceListAdapter adapter;

    /**
     * The only constructor takes an AttributeSet, and onFinishInflate, which finishes the setup,
     * runs only when the view is inflated from a layout.
     */
    public LockScreenDeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public interface DeviceListCallback {
        void onConfirm();

        void onDeviceSelected(Device device);
    }

    private void initView(Context context) {
        this.context = context;
        // Attaches the inflated children directly to this FrameLayout so that findViewById in
        // onFinishInflate can find them.
        LayoutInflater.from(context).inflate(R.layout.view_lockscreen_device_list, this, true);
    }

    private void updateViewState() {
        // After release, the callback may still be invoked, and this early return keeps the
        // loader's result from being applied.
        if (deviceLoader.isCancelled()) {
            return;
        }

        if (deviceLoader.getResult() instanceof DeviceLoader.LoadedDevices) {
            List<Device> devices = ((DeviceLoader.LoadedDevices) deviceLoader.getResult()).devices;
            adapter.setDevices(devices);
            loadSuccessLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            loadFailedLayout.setVisibility(View.GONE);
        } else {
            loadSuccessLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            loadFailedLayout.setVisibility(View.VISIBLE);
        }
    }

    public void release() {
        // Does nothing if loadDevices was never called.
        if (deviceLoader != null) {
            deviceLoader.cancel();
            deviceLoader.setCallback(null);
        }
    }

    public void loadDevices() {
        // Each call builds a fresh loader, and updateViewState reads its result through the field.
        deviceLoader = new DeviceLoader();
        deviceLoader.load(context);
        deviceLoader.setCallback(
                new Callback() {
                    @Override
                    public void onComplete() {
                        updateViewState();
                    }
                });
    }

    @Override
    protected void onFinishInflate() {
        // This runs after the constructor has inflated the children, so every lookup below can
        // find its target.
        super.onFinishInflate();
        loadSuccessLayout = findViewById(R.id.load_success);
        loadingLayout = findViewById(R.id.loading);
        loadFailedLayout = findViewById(R.id.load_failed);

        loadSuccessLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadFailedLayout.setVisibility(View.GONE);

        Button confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this::onConfirmClick);

        RecyclerView deviceList = findViewById(R.id.device);
        deviceList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter reports selections back to this view, which forwards them to the controller.
        adapter = new DeviceListAdapter(this);
        deviceList.setAdapter(adapter);
        deviceList.addItemDecoration(new DeviceItemDecoration(context));
    }

    private void onConfirmClick(View v) {
        controller.onConfirm();
    }

    @Override
    public void onDeviceSelected(Device device) {
        controller.onDeviceSelected(device);
    }

    public void setController(DeviceListCallback controller) {
        this.controller = controller;
    }
}
