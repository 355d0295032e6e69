/*
 * Serves as an abstract base activity that chooses its theme in setTheme and records the choice in
 * themeStyle, which onCreate then reads to decide whether to install the floating-window switcher.
 * Every startActivity, startActivityForResult and startActivityFromFragment override first carries
 * the force-split flag from this activity's intent into the outgoing intent. Subclasses can
 * override getDefaultThemeRes and getFloatingThemeRes to change which themes are picked.
 */
package com.miui.cloudservice.theme;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.DisplayUtils;
import com.miui.cloudservice.util.IntentUtils;
import com.miui.cloudservice.util.UiUtils;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.floatingactivity.FloatingActivitySwitcher;

public abstract class CommonThemeActivity extends AppCompatActivity {
    /**
     * Holds the resource last passed to super.setTheme; -1 until then, which keeps isFloatingTheme
     * false.
     */
    private int themeStyle = -1;

    /**
     * Does nothing when the layout has no R.id.up view; INVISIBLE keeps the button's space, so the
     * layout does not shift.
     */
    protected void hideUpButton() {
        View upButton = findViewById(R.id.up);
        if (upButton != null) {
            upButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void hideMoreButton() {
        View moreButton = findViewById(R.id.more);
        if (moreButton != null) {
            moreButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void showUpButton() {
        View upButton = findViewById(R.id.up);
        if (upButton != null) {
            upButton.setVisibility(View.VISIBLE);
        }
    }

    protected void showMoreButton() {
        View moreButton = findViewById(R.id.more);
        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is fixed (expand state 0, not resizable) only with a force-split flag on
        // a large screen; a missing action bar is skipped.
        if (IntentUtils.hasForceSplitFlag(getIntent()) && UiUtils.isLargeScreen(this)) {
            ActionBar actionBar = getAppCompatActionBar();
            if (actionBar != null) {
                actionBar.setExpandState(0);
                actionBar.setResizable(false);
            }
        }

        // Depends on setTheme having run before this point; translucency is set only from API
        // level R onward.
        if (isFloatingTheme()) {
            FloatingActivitySwitcher.install(this, savedInstanceState);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setTranslucent(true);
            }
        }
    }

    @Override
    public void setTheme(int resid) {
        // The translucent placeholder theme is replaced by the theme fitting the current device.
        if (resid == R.style.Cloud_EmptyThemeWithTranslucentWindow) {
            // Tablet is checked before multi-display: a tablet goes through getFloatingThemeRes, a
            // multi-display device picks by screen size, and everything else gets the default
            // theme.
            if (DisplayUtils.isTablet()) {
                resid = getFloatingThemeRes();
            } else if (DisplayUtils.isMultiDisplay()) {
                resid = resolveThemeByMode();
            } else {
                resid = getDefaultThemeRes();
            }
        }

        // Stored after substitution, so themeStyle holds the theme actually applied, not the
        // placeholder.
        themeStyle = resid;
        super.setTheme(resid);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start variant does this so the force-split flag follows into the activities
        // started from here.
        passThroughIntent(getIntent(), intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        passThroughIntent(getIntent(), intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        passThroughIntent(getIntent(), intent);
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        passThroughIntent(getIntent(), intent);
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        passThroughIntent(getIntent(), intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        passThroughIntent(getIntent(), intent);
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    private void passThroughIntent(Intent currentIntent, Intent intent) {
        // A flag extra already on the outgoing intent wins; only when it is absent is the current
        // intent's flag copied.
        if (!IntentUtils.hasForceSplitFlagExtra(intent)) {
            IntentUtils.copyForceSplitFlag(currentIntent, intent);
        }
    }

    private boolean isFloatingTheme() {
        return themeStyle == R.style.Cloud_FloatingWindowPreferenceThemeDayNight;
    }

    protected int getDefaultThemeRes() {
        return R.style.Cloud_CommonPreferenceThemeDayNight;
    }

    protected int getFloatingThemeRes() {
        // Floating needs both no force-split flag and a narrow screen; for example, a force-split
        // intent on a narrow screen still gets the default theme.
        if (!IntentUtils.hasForceSplitFlag(getIntent()) && UiUtils.isNarrowScreen(this)) {
            return R.style.Cloud_FloatingWindowPreferenceThemeDayNight;
        }
        return getDefaultThemeRes();
    }

    private int resolveThemeByMode() {
        // A multi-display device that is not a large screen gets the default theme without the
        // floating check.
        if (UiUtils.isLargeScreen(this)) {
            return getFloatingThemeRes();
        }
        return getDefaultThemeRes();
    }
}
