package com.miui.cloudservice.ui;

import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.BaseStatActivity;
import com.miui.cloudservice.util.ActionBarUtils;
import com.miui.cloudservice.util.FragmentUtils;

public class BrivaTorStorageActivity extends BaseStatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar title is set before the fragment is attached.
        ActionBarUtils.setupActionBar(this, getString(R.string.brivator_user_space_title));
        FragmentUtils.showFragment(getFragmentManager(), android.R.id.content, new BrivaTorStorageFragment());
    }
}
