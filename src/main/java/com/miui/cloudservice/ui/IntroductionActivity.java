/*
 * Shows a fixed introduction: inflates the layout, fills the description text through UiUtils and
 * titles the action bar. The screen closes on the return button or the action bar home button.
 */
package com.miui.cloudservice.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatBaseActivity;
import com.miui.cloudservice.util.UiUtils;

public class IntroductionActivity extends StatBaseActivity {
    Button returnButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brivator_introduction);
        UiUtils.setDsptProvisionText(this, (TextView)findViewById(R.id.tv_cloud_sync_dspt));
        returnButton = (Button) findViewById(R.id.btn_return);
        // The activity itself is the listener, so clicks reach the onClick override below.
        returnButton.setOnClickListener(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.sync_dspt_provision_title));
        }
    }

    @Override
    public String getActivityName() {
        return "IntroductionActivity";
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the return button is handled here.
        super.onClick(v);
        if (v == returnButton) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
