package com.miui.cloudservice.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import miuix.appcompat.app.AppCompatActivity;

/**
 * The cloud service home screen (launcher, com.xiaomi.action.BRIVATOR_MAIN): hosts
 * BrivaTorMainFragment.
 */
public class BrivaTorMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.content);
        setContentView(content);
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), "com.miui.cloudservice.ui.BrivaTorMainFragment");
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
