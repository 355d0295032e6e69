/*
 * Shows BrivaTorDetailFragment filling the content area and returns the fixed name
 * "BrivaTorDetailActivity" to the StatBaseActivity base through getActivityName.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;

import com.miui.cloudservice.stat.StatBaseActivity;
import com.miui.cloudservice.util.FragmentUtils;

public class BrivaTorDetailActivity extends StatBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentUtils.showFragment(getFragmentManager(), android.R.id.content, new BrivaTorDetailFragment());
    }

    @Override
    public String getActivityName() {
        return "BrivaTorDetailActivity";
    }
}
