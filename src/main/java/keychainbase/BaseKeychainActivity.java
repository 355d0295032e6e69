package keychainbase;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.ViewCompat;

import base.BaseActivity;

import common.ActivityStats;

/**
 * Base of the end-to-end encryption pages: counts the page under its stat name and sets the
 * toolbar title.
 */
public abstract class BaseKeychainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachStats(getActivityName(), null);
    }

    /** Pages override this to be counted under another stat name. */
    protected void attachStats(String activityName, ActivityStats.Callback activityStatsContext) {
        ActivityStats.onPageOpened(activityName, activityStatsContext);
    }

    /** Lays the page out again for the window's insets once its content is set. */
    protected void setupContent() {
        ViewCompat.requestApplyInsets(findViewById(android.R.id.content));
    }

    protected void setupListeners() {
        initActivity();
    }

    protected void setToolbarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
