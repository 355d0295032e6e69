/*
 * Shows a fragment in a container, tagged by its class name, for both AndroidX and framework
 * fragment managers. If a fragment with that tag already exists anywhere in the manager, the new
 * instance replaces the container's contents; otherwise it is added. The transaction is committed
 * asynchronously and is not executed at once.
 */
package com.miui.cloudservice.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtils {
    public static void replaceFragment(FragmentManager fragmentManager, int layoutId, Fragment fragment) {
        String name = fragment.getClass().getName();
        // The tag lookup covers the whole manager, not just layoutId, so a second instance of the
        // same class finds the first one.
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(name);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentByTag != null) {
            transaction.replace(layoutId, fragment, name);
        } else {
            transaction.add(layoutId, fragment, name);
        }
        transaction.commit();
    }

    /** The same for the framework's fragments (android.app), which the stat pages host. */
    public static void showFragment(android.app.FragmentManager fragmentManager, int layoutId, android.app.Fragment fragment) {
        String name = fragment.getClass().getName();
        android.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag(name) != null) {
            transaction.replace(layoutId, fragment, name);
        } else {
            transaction.add(layoutId, fragment, name);
        }
        transaction.commit();
    }
}
