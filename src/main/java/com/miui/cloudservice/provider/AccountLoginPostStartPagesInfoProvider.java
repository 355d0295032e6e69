/*
 * Answers the "getLoginPostPages" provider call with the pages to open after account login. The
 * pages are packed as an Intent list under "loginPostPageIntents", or the call returns null when
 * no page should be shown. On international builds the only possible page is a gallery-service
 * termination announcement built from GalleryTransferInfoLoader data. Other builds check the cloud
 * member and quota status for the account and, if a page is warranted, return an intent for the
 * sync-data settings screen in this package. The SDK is initialised in onCreate before any call,
 * and the gallery lookup must run off the main thread.
 */
package com.miui.cloudservice.provider;

import sdk.SdkInitializer;

import com.xiaomi.micloudsdk.cloudinfo.utils.CloudInfoUtils;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;

import logging.Logger;


import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.accountsdk.request.CipherException;

import galleryerror.GalleryTransferException;

import gallerytransfer.GalleryTransferInfo;
import gallerytransfer.GalleryTransferInfoLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.sync.MiCloudStatusInfo;
import miui.os.Build;

import org.json.JSONException;


public class AccountLoginPostStartPagesInfoProvider extends ContentProvider {

    private static final String KEY_LOGIN_POST_PAGE_INTENTS = "loginPostPageIntents";
    private static final String KEY_ORIGIN_PAGE_INTENT = "originPageIntent";
    private static final String ACTION_BRIVATOR_SYNC_DATA_SETTINGS =
            "com.xiaomi.action.BRIVATOR_SYNC_DATA_SETTINGS";

    private void initSdk() {
        SdkInitializer.init(getContext().getApplicationContext());
    }

    @Override
    public Bundle call(String method, String arg, Bundle extra) {
        if ("getLoginPostPages".equals(method)) {
            Logger.info("LoginPostStartPagesInfoProvider", method + " called");

            Account account = ExtraAccountManager.getXiaomiAccount(this.getContext());
            // International builds stop here: they return either the single announcement intent or
            // null, and never reach the settings-page intent below.
            if (Build.IS_INTERNATIONAL_BUILD) {
                Intent announcementIntent = createAnnouncementIntent();
                if (announcementIntent == null) {
                    return null;
                }

                ArrayList<Intent> announcementIntents = new ArrayList<>();
                announcementIntents.add(announcementIntent);
                Bundle announcementResult = new Bundle();
                announcementResult.putParcelableArrayList(KEY_LOGIN_POST_PAGE_INTENTS, announcementIntents);
                return announcementResult;
            }

            if (!Build.IS_INTERNATIONAL_BUILD) {
                miui.cloud.sync.VipInfo vipInfo = getUserVipInfo(account.name);
                // A failed member-status fetch suppresses the page entirely; there is no fallback.
                if (vipInfo == null) {
                    return null;
                }

                if (TextUtils.isEmpty(vipInfo.vipName)) {
                    // 普通用户，当且仅当无套餐时，不显示套餐页
                    MiCloudStatusInfo.QuotaInfo quotaInfo = getUserQuotaInfo(account.name);
                    // For a user with no vipName, a null quota result or a warn value of "none"
                    // returns null, and any other warn value goes on to the settings page. Members
                    // with a vipName skip this check and always get the page.
                    if (quotaInfo == null || "none".equals(quotaInfo.getWarn())) {
                        return null;
                    }
                }
            }
            Intent targetIntent = new Intent(ACTION_BRIVATOR_SYNC_DATA_SETTINGS);
            // Restricting the intent to this package keeps it from resolving to another app that
            // declares the same action.
            targetIntent.setPackage(getContext().getPackageName());
            // Extras from the originating page, passed under "originPageIntent", are copied onto
            // the settings intent so it starts with the same arguments. A missing bundle, intent
            // or extras simply leaves the intent without them.
            Intent src = (extra == null) ? null : (Intent) extra.getParcelable(KEY_ORIGIN_PAGE_INTENT);
            Bundle srcExtra = (src == null) ? null : src.getExtras();
            if (srcExtra != null) {
                targetIntent.putExtras(srcExtra);
            }
            ArrayList<Intent> targetIntents = new ArrayList<>();
            targetIntents.add(targetIntent);
            Bundle result = new Bundle();
            result.putParcelableArrayList(KEY_LOGIN_POST_PAGE_INTENTS, targetIntents);
            return result;
        }
        return null;
    }

    private miui.cloud.sync.VipInfo getUserVipInfo(String account) {
        miui.cloud.sync.VipInfo userVipInfo;
        try {
            // The default locale is passed in its toString form, such as "en_US". Any of the three
            // SDK exceptions becomes null, which the caller treats as no page.
            userVipInfo = CloudInfoUtils
                    .getBrivaTorMemberStatusInfo(account, Locale.getDefault().toString());
            Logger.verbose("getUserVipInfo: ", userVipInfo.vipName);
        } catch (RetriableException | UnretriableException | AuthenticationException e) {
            Logger.error("meet exception on getUserVipInfo:", e);
            return null;
        }
        return userVipInfo;
    }

    private MiCloudStatusInfo.QuotaInfo getUserQuotaInfo(String account) {
        MiCloudStatusInfo intlQuotaInfo;
        try {
            // A null status object or any of the three SDK exceptions yields null, which the
            // caller also treats as no page.
            intlQuotaInfo = CloudInfoUtils.getBrivaTorStatusInfo(account, null, Locale.getDefault().toString());
        } catch (AuthenticationException | RetriableException | UnretriableException e) {
            Logger.error("meet exception on getUserQuotaInfo:", e);
            return null;
        }
        return (intlQuotaInfo == null) ? null : intlQuotaInfo.getQuotaInfo();
    }

    private Intent createAnnouncementIntent() {
        GalleryTransferInfo transferInfo = getGalleryTransferInfo();
        if (transferInfo == null) {
            Logger.info("LoginPostStartPagesInfoProvider", "get galleryTransferInfo error");
            return null;
        }
        // All four conditions must hold: the service is terminating, this user is affected, the
        // user has gallery data, and the transfer has not completed. For example, if
        // transferCompleted is true, no announcement is built and call returns null.
        if (transferInfo.serviceTerminating && transferInfo.userAffected && transferInfo.hasGalleryData
                && !transferInfo.transferCompleted) {
            Intent announcementIntent = new Intent("com.miui.cloudservice.SHOW_GALLERY_SERVICE_TERMINATION");
            announcementIntent.setPackage(getContext().getPackageName());
            // The termination deadline from the loaded info is forwarded to the announcement
            // screen.
            announcementIntent.putExtra("gallery_service_terminate_ddl", transferInfo.terminateDeadline);
            return announcementIntent;
        }
        Logger.info("LoginPostStartPagesInfoProvider", "no need to show announcement act");
        return null;
    }

    private GalleryTransferInfo getGalleryTransferInfo() {
        // This guard throws rather than returning null, so the caller's null check does not cover
        // a call made on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("please invoke on worker thread");
        }
        try {
            // Every listed load and cipher failure is logged and reported as null, which
            // suppresses the announcement.
            return GalleryTransferInfoLoader.load();
        } catch (IllegalBlockSizeException | BadPaddingException | IOException | CipherException | JSONException
                | GalleryTransferException e) {
            Logger.error("LoginPostStartPagesInfoProvider", e);
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        // Initialises the SDK with the application context before any call can use CloudInfoUtils.
        initSdk();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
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
}
