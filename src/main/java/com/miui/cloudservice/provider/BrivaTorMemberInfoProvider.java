/*
 * Serves the signed-in account's cached member level, VIP name and VIP name language as single-row
 * cursors through a read-only content provider. query first reads all three values from
 * MemberStatusPrefs, keyed by the current account name. The matched URI code then decides which of
 * those values go into the one row returned. The write and type methods do nothing and return null
 * or 0.
 */
package com.miui.cloudservice.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.cloudservice.sharing.status.XiaomiAccountHelper;
import com.miui.cloudservice.util.StringMasker;
import com.miui.cloudservice.util.PrefValue;
import com.miui.cloudservice.state.userinfo.MemberStatusPrefs;

import miui.cloud.common.XLogger;

public class BrivaTorMemberInfoProvider extends ContentProvider {
    /**
     * Unmatched URIs give -1, which falls through every branch in query so the caller receives
     * null. Codes 1 to 4 select the full row, level, VIP name and VIP language.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);

    static {
        uriMatcher.addURI("com.miui.cloudservice.memberinfo", "getMemberInfo", 1);
        uriMatcher.addURI("com.miui.cloudservice.memberinfo", "getMemberLevel", 2);
        uriMatcher.addURI("com.miui.cloudservice.memberinfo", "getMemberVipName", 3);
        uriMatcher.addURI("com.miui.cloudservice.memberinfo", "getMemberVipLanguage", 4);
    }

    public boolean onCreate() {
        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Context context = getContext();
        PrefValue prefs = MemberStatusPrefs.getPrefs(context);
        String userId = XiaomiAccountHelper.getXiaomiAccountName(context);
        // The level defaults to "None" when nothing is cached for this user, while the name and
        // language default to null and come back as null cells.
        String memberLevel = prefs.getString(userId, "pref_member_level", "None");
        // Half of the account name is masked. The two flags say whether the prefs hold a cached
        // user key and whether that cached value equals the current account name.
        XLogger.info("MemberInfoProvider", "query BrivaTor member info for user %s, has userId in cache ? %s, is same userId ? %s, member level %s", StringMasker.maskHalf(userId), Boolean.valueOf(prefs.contains(prefs.getKey())), Boolean.valueOf(TextUtils.equals(userId, (String) prefs.getValue())), memberLevel);
        String vipName = prefs.getString(userId, "pref_member_vipname", null);
        String vipLanguage = prefs.getString(userId, "pref_member_vip_name_language", null);
        MatrixCursor matrixCursor = null;
        int match = uriMatcher.match(uri);
        if (match == 1) {
            // Code 1 packs all three values into one row, in the order level, VIP name, language.
            matrixCursor = new MatrixCursor(new String[]{"memberLevel", "memberVipName", "memberVipLanguage"});
            matrixCursor.addRow(new String[]{memberLevel, vipName, vipLanguage});
        } else if (match != 2) {
            if (match != 3) {
                if (match == 4) {
                    matrixCursor = new MatrixCursor(new String[]{"memberVipLanguage"});
                    matrixCursor.addRow(new String[]{vipLanguage});
                }
            } else {
                matrixCursor = new MatrixCursor(new String[]{"memberVipName"});
                matrixCursor.addRow(new String[]{vipName});
            }
        } else {
            matrixCursor = new MatrixCursor(new String[]{"memberLevel"});
            matrixCursor.addRow(new String[]{memberLevel});
        }
        return matrixCursor;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
