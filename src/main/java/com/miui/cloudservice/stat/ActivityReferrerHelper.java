/*
 * Works out where an activity was entered from, for statistics. It reads the activity's referrer
 * by reflection. When that referrer is this app's own package, it uses the source the launching
 * intent carried as an extra instead.
 */
package com.miui.cloudservice.stat;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ActivityReferrerHelper {
    // Reads the hidden Activity.mReferrer field via reflection.
    public static String getActivityReferrer(Activity activity) {
        try {
            Field declaredField = Class.forName("android.app.Activity").getDeclaredField("mReferrer");
            declaredField.setAccessible(true);
            return (String) declaredField.get(activity);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            miui.cloud.common.XLogger.loge(e);
            // Any reflection failure is logged and becomes null, which getEnterSource treats the
            // same as an empty referrer.
            return null;
        }
    }

    /**
     * There are three outcomes: an empty or unreadable referrer gives an empty string, a
     * self-referral gives the key_added_enter_source extra (null if the extra is absent), and any
     * other referrer is returned as is.
     */
    public static String getEnterSource(Activity activity) {
        String addedEnterSource;
        Intent intent = activity.getIntent();
        if (intent != null) {
            addedEnterSource = intent.getStringExtra("key_added_enter_source");
        } else {
            addedEnterSource = "";
        }
        String activityReferrer = getActivityReferrer(activity);
        String packageName = activity.getPackageName();
        if (TextUtils.isEmpty(activityReferrer)) {
            return "";
        }
        if (TextUtils.equals(activityReferrer, packageName)) {
            return addedEnterSource;
        }
        return activityReferrer;
    }
}
