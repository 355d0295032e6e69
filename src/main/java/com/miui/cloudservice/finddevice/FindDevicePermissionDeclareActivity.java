/*
 * Shows PermissionDeclareFragment as the whole screen, passing it the intent_purpose extra, which
 * is 0 when the extra is absent.
 */
package com.miui.cloudservice.finddevice;

import android.os.Bundle;

import com.miui.cloudservice.util.FragmentUtils;

import miuix.appcompat.app.AppCompatActivity;

/** The find-device permission declaration (extra intent_purpose: 0 to accept, 1 to revoke): hosts PermissionDeclareFragment. */
public class FindDevicePermissionDeclareActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already shown, and replacing it would throw away its state.
        if (savedInstanceState == null) {
            FragmentUtils.replaceFragment(getSupportFragmentManager(), android.R.id.content,
                    PermissionDeclareFragment.newInstance(getIntent().getIntExtra("intent_purpose", 0)));
        }
    }
}
