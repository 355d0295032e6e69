/*
 * Builds a VipInfo for an account from the title and level cached in the user cloud info
 * preferences, reading each key for the account name through compareIndexValueAndGetString.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.miui.cloudservice.state.userinfo.UserCloudInfo;

import java.util.Locale;

import miui.cloud.sync.VipInfo;

public class VipInfoUtil {
    public static VipInfo getVipInfo(Context context, Account account) {
        PrivateSharedPrefsWithIndex prefs = UserCloudInfo.getUserCloudInfoSharedPrefs(context);
        String title = getVipTitle(prefs, account.name);
        String level = getVipLevel(prefs, account.name);
        VipInfo vipInfo = new VipInfo(title, level);
        return vipInfo;
    }

    private static String getVipTitle(PrivateSharedPrefsWithIndex prefs, String account) {
        // The title is used only if it was saved under the current locale. A title saved for
        // "zh_CN" read under "en_US" gives "", so a title in an old language is never shown.
        String savedLanguage = prefs.compareIndexValueAndGetString(account, "pref_member_vip_name_language", null);
        String currentLanguage = Locale.getDefault().toString();
        String title = prefs.compareIndexValueAndGetString(account, "pref_member_vipname", null);
        if (TextUtils.equals(savedLanguage, currentLanguage) && !TextUtils.isEmpty(title)) {
            return title;
        } else {
            return "";
        }
    }

    private static String getVipLevel(PrivateSharedPrefsWithIndex prefs, String account) {
        // A missing or empty stored level becomes "None", so VipInfo never receives a null or
        // empty level.
        String DEFAULT_VIP_LEVEL = "None";
        String level = prefs.compareIndexValueAndGetString(account, "pref_member_level", null);
        if (TextUtils.isEmpty(level)) {
            level = DEFAULT_VIP_LEVEL;
        }
        return level;
    }
}
