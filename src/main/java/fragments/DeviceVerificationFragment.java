/*
 * Lists the account's trusted devices by alias or name, loading them from the key server on a
 * background task. refreshState cancels any running load and starts a new one; its result comes
 * back on the main thread, where show rebuilds the device list and adapter together. Device ids
 * marked as failed removals stay marked across reloads until onVerified clears them.
 */
package fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miui.cloudservice.R;
import com.miui.cloudservice.keychain.ui.activity.DeviceDetailActivity;

import devices.DeviceInfo;

import e2ee.TrustedDeviceClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.Logger;

/**
 * The account's trusted devices; tapping one opens it, where it can be removed.
 */
public class DeviceVerificationFragment extends Fragment {
    private final List<DeviceInfo> devices = new ArrayList<>();
    private final Set<String> deleteFailed = new HashSet<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    private LoadTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.e2ee_device_list, container, false);
        ListView list = view.findViewById(R.id.e2ee_device_list);
        emptyView = view.findViewById(R.id.e2ee_device_empty);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // The position indexes devices directly, which holds because show adds to devices and the
        // adapter in the same order.
        list.setOnItemClickListener((parent, v, position, id) ->
                DeviceDetailActivity.startForResult(requireActivity(), devices.get(position)));
        // Loading starts here, so adapter and emptyView must be set first, as show uses both.
        refreshState();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so show never runs on
        // the destroyed view.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /** A device was removed in its detail page: it is no longer marked as failed. */
    public void onVerified() {
        // Clears every mark, not only one device's; rows change only at the next show.
        deleteFailed.clear();
    }

    public void markDeleteFailed(String deviceId) {
        deleteFailed.add(deviceId);
    }

    /** Reloads the list from the key server. */
    public void refreshState() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void show(List<DeviceInfo> loaded) {
        devices.clear();
        adapter.clear();
        // null means the load failed, while an empty list means no trusted devices; both clear the
        // old rows first.
        if (loaded == null) {
            emptyView.setText(R.string.e2ee_device_load_failed);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        devices.addAll(loaded);
        for (DeviceInfo device : loaded) {
            String name = device.alias != null ? device.alias : device.name;
            adapter.add(deleteFailed.contains(device.deviceId) ? getString(R.string.e2ee_device_delete_failed, name) : name);
        }
        emptyView.setText(R.string.e2ee_device_empty);
        emptyView.setVisibility(loaded.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static class LoadTask extends AsyncTask<Void, Void, List<DeviceInfo>> {
        private final DeviceVerificationFragment fragment;
        private final Context context;

        LoadTask(DeviceVerificationFragment fragment) {
            this.fragment = fragment;
            // Keeps the application context so the background call does not hold the activity.
            this.context = fragment.requireContext().getApplicationContext();
        }

        @Override
        protected List<DeviceInfo> doInBackground(Void... voids) {
            // Any failure is logged and returned as null, which show reports as a load failure.
            try {
                return new TrustedDeviceClient(context).getDevices();
            } catch (Exception e) {
                Logger.error("DeviceVerificationFragment", "load trusted devices failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<DeviceInfo> loaded) {
            // Skips the result once the fragment is detached, since show calls getString.
            if (fragment.isAdded()) {
                fragment.show(loaded);
            }
        }
    }
}
