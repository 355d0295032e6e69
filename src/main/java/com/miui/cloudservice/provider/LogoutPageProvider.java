/*
 * Supplies the pages to show before logging out, answering "getLogoutPrePages" with an Intent list
 * under "logoutPrePageIntents". Two candidate pages are built independently. One is an
 * exit-encryption page, offered only when a chain of user, consent, privacy and key checks all
 * pass. The other is a wipe-data confirmation page, offered when any sync authority for the
 * current account is on. Pages that don't apply are left out, so the list holds zero, one or two
 * intents, with the exit page first.
 */
package com.miui.cloudservice.provider;

import masterkey.MasterKeyUtils;

import logging.Logger;

import com.miui.cloudservice.privacy.PrivacyHelper;
import com.miui.cloudservice.state.CommonStateUtil;
import com.miui.cloudservice.util.MultiuserUtils;
import com.miui.cloudservice.util.PermissionUtils;
import com.miui.cloudservice.util.SyncAuthorityUtils;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.miui.cloudservice.keychain.ui.activity.ExitAccountActivity;
import com.miui.cloudservice.ui.BrivaTorWipeDataConfirmActivity;

import java.util.ArrayList;

import miui.accounts.ExtraAccountManager;

import appkeystore.AppKeyDao;

import miui.os.Build;

import cloudkey.CloudKeyClient;

public class LogoutPageProvider extends ContentProvider {

    private static final String KEY_LOGOUT_PRE_PAGES = "getLogoutPrePages";

    @Override
    public Bundle call(String tag, String method, String arg, Bundle bundle) {
        if (KEY_LOGOUT_PRE_PAGES.equals(method)) {
            return buildLogoutPrePages(bundle);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    public Bundle buildLogoutPrePages(Bundle bundle) {
        Bundle result = new Bundle();
        // The list is always put into the result, even when empty, so callers see an empty list
        // rather than a missing key.
        ArrayList<Intent> loginPrePageItentList = new ArrayList<Intent>();
        // Both intents are built before either is added, but the exit page still goes first in the
        // list.
        Intent wipeDataIntent = createWipeDataIntent(this.getContext());
        Intent exitAccountIntent = createExitAccountIntent(this.getContext());
        if (exitAccountIntent != null) {
            loginPrePageItentList.add(exitAccountIntent);
        }
        if (wipeDataIntent != null) {
            loginPrePageItentList.add(wipeDataIntent);
        }
        result.putParcelableArrayList("logoutPrePageIntents", loginPrePageItentList);
        return result;
    }

    private Intent createExitAccountIntent(Context context) {
        // Each guard returns null at its first failure. The checks are: owner user, CTA agreement
        // (waived on international builds), cloud privacy not denied, and a master key installed.
        if (!MultiuserUtils.isOwnerUser()) {
            Logger.error("not OwnerUser return");
            return null;
        }
        if (!isCtaAgreed(context) && !Build.IS_INTERNATIONAL_BUILD) {
            Logger.error("not agree cta return");
            return null;
        }
        if (PrivacyHelper.isCloudPrivacyDenied(context)) {
            Logger.error("brivator closed");
            return null;
        }
        if (!MasterKeyUtils.hasMasterKey(context)) {
            Logger.error("mk not installed");
            return null;
        }
        boolean ret = false;
        try {
            // E2EE must be open for "brivator" on the signed-in account, and after that no app IDs
            // may remain in AppKeyDao. For example, E2EE open with one stored app ID sets ret to
            // false, so no page is offered. Any exception, including one caused by a missing
            // account, also leaves ret false.
            ret = CloudKeyClient.isE2eeOpened(context, "brivator", ExtraAccountManager.getXiaomiAccount(context).name);
            if (ret) {
                ret = AppKeyDao.getAppIds().isEmpty();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        if (!ret) {
            return null;
        }

        Intent intent = new Intent(context, ExitAccountActivity.class);
        intent.setAction("com.xiaomi.action.BRIVATOR_EXIT_E2EE");
        // The explicit component and the package together pin the intent to this app's
        // ExitAccountActivity.
        intent.setPackage("com.miui.cloudservice");
        return intent;
    }

    private boolean isCtaAgreed(Context context) {
        return PermissionUtils.isPermissionFlagSet(context, "key_user_agree_sync_compliance_permission");
    }

    public Intent createWipeDataIntent(Context context) {
        boolean need = false;
        // With no signed-in account, need stays false and no wipe page is offered.
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account != null) {
            // Without CTA agreement the sync state is checked early, and null is returned when all
            // sync is off. Either way, the page appears only when at least one sync authority is
            // on for the account.
            if (!isCtaAgreed(context)) {
                if (CommonStateUtil.isAllSyncOff(account, SyncAuthorityUtils.getSyncAuthorities(context, account))) {
                    Logger.verbose("all sync item turn off, return.");
                    return null;
                }
            }
            need = !CommonStateUtil.isAllSyncOff(account, SyncAuthorityUtils.getSyncAuthorities(context, account));
        }
        if (!need) {
            return null;
        }
        Intent intent = new Intent(context, BrivaTorWipeDataConfirmActivity.class);
        intent.setAction("com.xiaomi.action.BRIVATOR_WIPE_DATA_CONFIRM");
        intent.setPackage("com.miui.cloudservice");
        return intent;
    }
}
