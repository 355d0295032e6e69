/*
 * Hosts one settings fragment whose class each subclass supplies through isFloatingTheme; that
 * class must be CloudAdvancedSettingsFragment or a subclass of it. onCreate and onNewIntent both
 * first require an intent carrying an "authority" string and an "account" parcelable, and finish
 * the activity otherwise. The two extras are copied into the fragment's arguments under their own
 * keys. A later intent replaces the stored one, and the fragment is asked to reload its arguments.
 */
package com.miui.cloudservice.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.stat.StatAppCompatActivity;

public abstract class BrivaTorFragmentActivity extends StatAppCompatActivity {
    private CloudAdvancedSettingsFragment fragment;
    public abstract Class<?> isFloatingTheme();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!hasValidIntentExtras()) {
            finish();
            return;
        }

        Class<CloudAdvancedSettingsFragment> baseClass = CloudAdvancedSettingsFragment.class;
        Class<?> fragmentClass = isFloatingTheme();
        // Any class not assignable to CloudAdvancedSettingsFragment ends the activity here, before
        // the cast below could fail.
        if (!baseClass.isAssignableFrom(fragmentClass)) {
            finish();
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        String className = fragmentClass.getName();
        // The class name doubles as the fragment tag. After a recreation the existing fragment is
        // found and reused instead of being added a second time, and a reused fragment keeps its
        // earlier arguments.
        fragment = (CloudAdvancedSettingsFragment) fragmentManager.findFragmentByTag(className);
        if (fragment == null) {
            try {
                fragment = (CloudAdvancedSettingsFragment) fragmentClass.newInstance();
                putIntentArguments();
            } catch (IllegalAccessException | InstantiationException e) {
                // Reflection failures, such as a missing accessible no-argument constructor,
                // become an unchecked exception that names the class.
                throw new IllegalStateException("Error in initializing specific fragment: "
                        + fragmentClass.getName());
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(android.R.id.content, fragment, className);
            transaction.commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run first, because hasValidIntentExtras and putIntentArguments both read
        // getIntent.
        setIntent(intent);
        if (!hasValidIntentExtras()) {
            finish();
            return;
        }

        putIntentArguments();
        fragment.reloadArguments();
    }

    private boolean hasValidIntentExtras() {
        if (getIntent() == null) {
            miui.cloud.common.XLogger.log("Illegal null intent!");
            return false;
        }
        if (getIntent().getStringExtra("authority") == null) {
            miui.cloud.common.XLogger.log("Illegal no authority contained");
            return false;
        }
        if (getIntent().getParcelableExtra("account") == null) {
            miui.cloud.common.XLogger.log("Illegal no account contained");
            return false;
        }
        return true;
    }

    private void putIntentArguments() {
        Bundle arguments = new Bundle();
        arguments.putString("key_argument_authority",
                getIntent().getStringExtra("authority"));
        arguments.putParcelable("key_argument_account",
                getIntent().getParcelableExtra("account"));
        fragment.setArguments(arguments);
    }
}
