/*
 * Holds a mutable list of package names, seeded with one autofill package. It checks whether one
 * name, or any name in a list, is in it; an empty list gives false.
 */
package com.miui.cloudservice.util;

import java.util.ArrayList;
import java.util.List;

public class PackageWhitelist {
    public static ArrayList<String> packages = new ArrayList<>();
    static {
        packages.add("miui.autofill");
    }

    public static boolean containsAny(final List<String> list) {
        for (String string : list)
            if (contains(string))
                return true;
        return false;
    }

    public static boolean contains(final String string) {
        return packages.contains(string);
    }
}
