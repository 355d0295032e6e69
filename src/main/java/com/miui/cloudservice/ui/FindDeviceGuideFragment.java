package com.miui.cloudservice.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miui.cloudservice.R;

/** The guide page: why to turn on find device, with a button to turn it on and one to turn it off. */
public class FindDeviceGuideFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_device_guide, container, false);
        FindDeviceGuideActivity activity = (FindDeviceGuideActivity) getActivity();
        activity.proceedButton = (Button) view.findViewById(R.id.btn_proceed);
        activity.closeButton = (Button) view.findViewById(R.id.btn_close);
        activity.proceedButton.setOnClickListener(v -> activity.showConfirmDialog(FindDeviceGuideActivity.OperationType.OPEN));
        activity.closeButton.setOnClickListener(v -> activity.showConfirmDialog(FindDeviceGuideActivity.OperationType.CLOSE));
        return view;
    }
}
