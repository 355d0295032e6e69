/*
 * Shows a fragment in a container, tagged with its class name, replacing rather than adding when
 * that tag already exists.
 */
package com.miui.cloudservice.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class FriendlyFragmentUtils {
    public static void addFragment(FragmentManager fragmentManager, int containerViewId, Fragment fragment) {
        String name = fragment.getClass().getName();
        Fragment findFragmentByTag = fragmentManager.findFragmentByTag(name);
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        if (findFragmentByTag != null) {
            // Replace also removes other fragments added to that container, and commit schedules
            // the change rather than running it at once.
            beginTransaction.replace(containerViewId, fragment, name);
        } else {
            beginTransaction.add(containerViewId, fragment, name);
        }
        beginTransaction.commit();
    }
}
