/*
 * Hybrid counterpart of the common theme base: it resolves the hybrid placeholder theme per device
 * and records the result. On creation it installs floating behaviour when that record is the
 * floating hybrid theme. All six start-activity overloads carry the force-split flag from this
 * activity's intent to outgoing intents that lack it.
 */
package com.miui.cloudservice.theme;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.DisplayUtils;
import com.miui.cloudservice.util.IntentUtils;
import com.miui.cloudservice.util.UiUtils;

import miuix.appcompat.app.floatingactivity.FloatingActivitySwitcher;
import miuix.hybrid.HybridActivity;

public abstract class HybridThemeActivity extends HybridActivity {
    /**
     * Stays -1 if `setTheme` never runs, which keeps floating setup off.
     */
    private int themeStyle = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This relies on `setTheme` having recorded the theme before creation.
        if (isFloatingTheme()) {
            FloatingActivitySwitcher.install(this, savedInstanceState);
            // `setTranslucent` is only available from API level 30.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setTranslucent(true);
            }
        }
    }

    @Override
    public void setTheme(int resid) {
        // The translucent placeholder theme is replaced by the theme fitting the current device.
        if (resid == R.style.Cloud_HybridEmptyThemeWithTranslucentWindow) {
            // Tablets try the floating theme and multi-display devices decide by screen size.
            // Everything else uses `Cloud_HybridThemeDayNight` unless overridden.
            if (DisplayUtils.isTablet()) {
                resid = getFloatingThemeRes();
            } else if (DisplayUtils.isMultiDisplay()) {
                resid = resolveThemeByMode();
            } else {
                resid = getDefaultThemeRes();
            }
        }

        // Recorded even when unchanged, so `isFloatingTheme` matches the applied theme.
        themeStyle = resid;
        super.setTheme(resid);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch path copies the force-split flag first, so child activities inherit the
        // split behaviour.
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
        // An explicit extra on the outgoing intent takes precedence over the inherited flag.
        if (!IntentUtils.hasForceSplitFlagExtra(intent)) {
            IntentUtils.copyForceSplitFlag(currentIntent, intent);
        }
    }

    private boolean isFloatingTheme() {
        return themeStyle == R.style.Cloud_FloatingWindowHybridThemeDayNight;
    }

    protected int getDefaultThemeRes() {
        return R.style.Cloud_HybridThemeDayNight;
    }

    protected int getFloatingThemeRes() {
        // The floating theme needs both a narrow screen and no force-split flag; otherwise the
        // default hybrid theme is used.
        if (!IntentUtils.hasForceSplitFlag(getIntent()) && UiUtils.isNarrowScreen(this)) {
            return R.style.Cloud_FloatingWindowHybridThemeDayNight;
        }
        return getDefaultThemeRes();
    }

    private int resolveThemeByMode() {
        // Only large screens may get the floating theme on a multi-display device.
        if (UiUtils.isLargeScreen(this)) {
            return getFloatingThemeRes();
        }
        return getDefaultThemeRes();
    }
}
