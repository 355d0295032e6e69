/*
 * Hosts DeviceActivationFragment as a full-window page. If the device is on a fixed block list, or
 * CloudHelper.isFeatureEnabled returns true, it logs and finishes at once instead. The block list
 * is a static list filled once when the class loads, and onCreate compares the lower-cased
 * Build.DEVICE against it.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import miui.cloud.common.XLogger;
import miui.os.Build;

public class DeviceActivationInfoActivity extends com.miui.cloudservice.stat.StatAppCompatActivity {
    // Devices on which this page is never shown
    private static final List<String> unsupportedDevices;

    static {
        // Entries are lower case to match the toLowerCase applied to Build.DEVICE before lookup;
        // an entry containing upper-case letters would never match.
        unsupportedDevices = new ArrayList<>();
        unsupportedDevices.add("ginkgo");
        unsupportedDevices.add("cepheus");
        unsupportedDevices.add("davinci");
        unsupportedDevices.add("raphael");
        unsupportedDevices.add("crux");
        unsupportedDevices.add("grus");
        unsupportedDevices.add("pyxis");
        unsupportedDevices.add("vela");
        unsupportedDevices.add("tucana");
        unsupportedDevices.add("lavender");
        unsupportedDevices.add("violet");
        unsupportedDevices.add("laurus");
        unsupportedDevices.add("begonia");
        unsupportedDevices.add("picasso");
        unsupportedDevices.add("picasso_48m");
        unsupportedDevices.add("phoenix");
        unsupportedDevices.add("cmi");
        unsupportedDevices.add("cezanne");
        unsupportedDevices.add("lmi");
        unsupportedDevices.add("cas");
        unsupportedDevices.add("umi");
        unsupportedDevices.add("apollo");
        unsupportedDevices.add("atom");
        unsupportedDevices.add("bomb");
        unsupportedDevices.add("vangogh");
        unsupportedDevices.add("enuma");
        unsupportedDevices.add("elish");
        unsupportedDevices.add("nabu");
        unsupportedDevices.add("whyred");
        unsupportedDevices.add("polaris");
        unsupportedDevices.add("wayne");
        unsupportedDevices.add("ysl");
        unsupportedDevices.add("dipper");
        unsupportedDevices.add("sirius");
        unsupportedDevices.add("ursa");
        unsupportedDevices.add("cereus");
        unsupportedDevices.add("cactus");
        unsupportedDevices.add("sakura");
        unsupportedDevices.add("nitrogen");
        unsupportedDevices.add("equuleus");
        unsupportedDevices.add("platina");
        unsupportedDevices.add("perseus");
        unsupportedDevices.add("lotus");
        unsupportedDevices.add("onclite");
        unsupportedDevices.add("pine");
        unsupportedDevices.add("raphaels");
        unsupportedDevices.add("olivelite");
        unsupportedDevices.add("olive");
        unsupportedDevices.add("merlin");
        unsupportedDevices.add("lancelot");
        unsupportedDevices.add("dandelion");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lower-casing makes the lookup ignore whatever letter case Build.DEVICE reports. contains
        // then scans the 51 entries in order, once per creation.
        String device = Build.DEVICE.toLowerCase();
        // Either condition alone closes the page before any fragment is added, so nothing is
        // shown.
        if (unsupportedDevices.contains(device) || com.miui.cloudservice.util.CloudHelper.isFeatureEnabled()) {
            XLogger.loge("DeviceActivationActivity", "Unreachable page, finish");
            finish();
            return;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        String tag = DeviceActivationFragment.class.getSimpleName();
        // After a configuration change the fragment manager restores the earlier fragment under
        // the same tag. A new one is added only when none is found; otherwise two copies would
        // stack in the content view.
        if (((DeviceActivationFragment) supportFragmentManager.findFragmentByTag(tag)) == null) {
            DeviceActivationFragment f = new DeviceActivationFragment();
            FragmentTransaction tx = supportFragmentManager.beginTransaction();
            // android.R.id.content is the activity's root content frame, so the fragment fills the
            // window without a layout of its own.
            tx.add(android.R.id.content, f, tag);
            tx.commit();
        }
    }

    @Override
    public String getPageName() {
        // Differs from the class name and matches the tag used in the log call above.
        return "DeviceActivationActivity";
    }
}
