package com.miui.cloudservice.util;

import androidx.fragment.app.D;
import androidx.fragment.app.fa;
import androidx.fragment.app.va;

/**
 * Adds or replaces a fragment in a container, tagged with the fragment's class name so a later
 * call finds the same one.
 */
public class FragmentUtils {
    public static void replaceFragment(fa fragmentManager, int layoutId, D fragment) {
        String name = fragment.getClass().getName();
        D fragmentByTag = fragmentManager.c(name);
        va transaction = fragmentManager.b();
        // An existing fragment with this tag means the container is already populated, so the new
        // one replaces it instead of stacking on top.
        if (fragmentByTag != null) {
            transaction.b(layoutId, fragment, name);
        } else {
            transaction.a(layoutId, fragment, name);
        }
        transaction.a();
    }
}
