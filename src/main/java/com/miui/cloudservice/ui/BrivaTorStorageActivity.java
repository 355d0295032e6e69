/*
 * Sets the user-space string as the screen title, then shows BrivaTorStorageFragment filling the
 * content area; getActivityName hands a fixed name to the StatBaseActivity base.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatBaseActivity;
import com.miui.cloudservice.util.FragmentUtils;

public class BrivaTorStorageActivity extends StatBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.brivator_user_space_title));
        FragmentUtils.showFragment(getFragmentManager(), android.R.id.content, new BrivaTorStorageFragment());
    }

    @Override
    public String getActivityName() {
        return "BrivaTorStorageActivity";
    }
}
