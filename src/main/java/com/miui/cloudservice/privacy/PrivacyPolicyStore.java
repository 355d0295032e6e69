/*
 * Caches the fetched privacy policy in private shared preferences, one entry per policy type, and
 * records agreement by removing that type's entry. savePolicy fills both entries with the same
 * policy, while hasNewPolicy and loadPolicy read one entry and onPolicyAgreed clears it. A type
 * therefore counts as having a new policy from a save until agreement for that type.
 */
package com.miui.cloudservice.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

public class PrivacyPolicyStore {
    private static final String PREF_NAME = "pref_privacy";
    private static final String PRIVACY_POLICY_NAME = "xiaomicloud";

    private static final String PREF_KEY_NEW_POLICY_INFO_CLOUDSERVICE = "pref_key_new_policy_info_cloudservice";
    private static final String PREF_KEY_NEW_POLICY_INFO_FINDDEVICE = "pref_key_new_policy_info_finddevice";

    public static String getPolicyUrl() {
        // Example: with the default locale en_US, the last path segment is "en_US".
        return String.format("https://privacy.vendor.example/%s/%s/", PRIVACY_POLICY_NAME,
                Locale.getDefault().toString());
    }

    public enum PolicyType {
        CLOUD_SERVICE("com.miui.cloudservice"),
        FIND_DEVICE("com.xiaomi.finddevice"),
        ;

        public String domain;
        PolicyType(String domain) {
            this.domain = domain;
        }
    }

    public static boolean hasNewPolicy(Context context, PolicyType policyType) {
        // Any type other than CLOUD_SERVICE maps to the find-device key.
        String key = policyType == PolicyType.CLOUD_SERVICE ? PREF_KEY_NEW_POLICY_INFO_CLOUDSERVICE : PREF_KEY_NEW_POLICY_INFO_FINDDEVICE;
        return getPrefs(context).contains(key);
    }
    private static void clearNewPolicy(Context context, PolicyType policyType) {
        String key = policyType == PolicyType.CLOUD_SERVICE ? PREF_KEY_NEW_POLICY_INFO_CLOUDSERVICE : PREF_KEY_NEW_POLICY_INFO_FINDDEVICE;
        // Putting a null value removes the key, so hasNewPolicy then returns false.
        getPrefs(context).edit().putString(key, null).commit();
    }
    public static void savePolicy(Context context, PrivacyPolicy policy) {
        // Both types get the same JSON, so a fetch marks the policy new for each type until each
        // one is agreed.
        getPrefs(context).edit().putString(PREF_KEY_NEW_POLICY_INFO_CLOUDSERVICE, policy.toJson().toString()).putString(PREF_KEY_NEW_POLICY_INFO_FINDDEVICE, policy.toJson().toString()).commit();
    }
    public static PrivacyPolicy loadPolicy(Context context, PolicyType policyType) {
        SharedPreferences prefs = getPrefs(context);
        String json;
        String key = policyType == PolicyType.CLOUD_SERVICE ? PREF_KEY_NEW_POLICY_INFO_CLOUDSERVICE : PREF_KEY_NEW_POLICY_INFO_FINDDEVICE;
        json = prefs.getString(key, "");
        // A missing or empty entry gives null; a malformed one throws IllegalStateException from
        // fromJson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return PrivacyPolicy.fromJson(json);
    }

    public static void onPolicyAgreed(Context context, PrivacyPolicy policy, PolicyType policyType) {
        clearNewPolicy(context, policyType);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
