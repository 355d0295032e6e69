/*
 * Dialog button handler that, on any button, requests the ProviderPermissions list for the held
 * fragment through PermissionUtils with the stored request code.
 */
package com.miui.cloudservice.util;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.miui.cloudservice.sharing.ProviderPermissions;

/**
 * Dialog click listener to request permissions from a fragment using
 * {@link PermissionUtils}.
 */
final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    final Fragment fragment;
    final int requestCode;

    FragmentDialogClickListener(Fragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list is built from the fragment's context as it is at click time; the pressed button
        // does not matter.
        String[] permissions = ProviderPermissions.getPermissions(fragment.getContext());
        PermissionUtils.requestRuntimePermissions(fragment, permissions, requestCode);
    }
}
