/*
 * Builds a VipInfo for an account from stored member preferences keyed by account name. The VIP
 * name is used only if it was stored for the current locale, and the member level defaults to None
 * when missing.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.miui.cloudservice.state.userinfo.MemberStatusPrefs;

import java.util.Locale;

import miui.cloud.sync.VipInfo;

public class MemberInfoProvider {

    public static VipInfo getMemberInfo(Context context, Account account) {
        PrefValue prefValue = MemberStatusPrefs.getPrefs(context);
        String accountName = account.name;
        String vipName = getVipName(prefValue, accountName);
        String memberLevel = getMemberLevel(prefValue, accountName);
        return new VipInfo(vipName, memberLevel);
    }

    private static String getVipName(PrefValue prefs, String accountName) {
        String language = prefs.getString(accountName, "pref_member_vip_name_language", null);
        String currentLocale = Locale.getDefault().toString();
        String vipName = prefs.getString(accountName, "pref_member_vipname", null);
        // A name stored under another language is dropped. For example, stored language zh_CN with
        // current locale en_US yields an empty name.
        if (!TextUtils.equals(language, currentLocale))
            vipName = "";
        // Null becomes empty, so the result is never null.
        return !TextUtils.isEmpty(vipName) ? vipName : "";
    }

    private static String getMemberLevel(PrefValue prefs, String accountName) {
        String level = prefs.getString(accountName, "pref_member_level", null);
        if (TextUtils.isEmpty(level))
            level = "None";
        return level;
    }
}
