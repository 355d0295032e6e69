/*
 * Shows the agreement-denied layout and wires its action button so a click reaches the host
 * activity through RequestPermissionListener. onAttach stores the activity as that listener only
 * when it implements the interface, and the button's click listener reads that field on each
 * click.
 */
package com.miui.cloudservice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatFragment;

public class AgreementDenyFragment extends StatFragment {
    private Button actionButton;
    AgreementDenyFragment.RequestPermissionListener permissionListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the interface leaves the field null, and clicks then
        // only log an error.
        if (activity instanceof AgreementDenyFragment.RequestPermissionListener) {
            this.permissionListener = (AgreementDenyFragment.RequestPermissionListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.agreement_denied_fragment, container, false);
        this.bindViews(fragmentView);
        return fragmentView;
    }

    private void bindViews(View container) {
        this.actionButton = container.findViewById(R.id.btn_action);
        // The click listener holds this fragment and reads its permissionListener field, not a
        // copy.
        this.actionButton.setOnClickListener(new AgreementDenyClickListener(this));
    }

    @Override
    protected String getStatPageName() {
        return "AgreementDenyFragment";
    }

    /**
     * Implemented by the host activity to react when the user declines the agreement.
     */
    interface RequestPermissionListener {
        void onAgreementDenied();
    }
}
