/*
 * The constructor and report do nothing, and isSupported and isEnabled always return false, so
 * callers see the feature as off.
 */
package com.miui.cloudservice.stub;

import android.content.Context;

public class StubHelper {

    public StubHelper(Context context) {

    }

    public void report(Context context, String str, String str2, String str3) {

    }

    public boolean isSupported() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }
}
