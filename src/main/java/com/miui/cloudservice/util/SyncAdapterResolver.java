/*
 * Finds the service that handles sync for each content authority of one account type. It reads the
 * sync-adapter XML meta-data of every service that answers the SyncAdapter intent action.
 * getAuthorityComponents loads this map once and keeps it in a static cache for the life of the
 * process. loadAuthorityComponents does the package scan, skipping entries it cannot read and
 * logging why.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Xml;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import miui.cloud.common.XLogger;

import org.xmlpull.v1.XmlPullParserException;

public class SyncAdapterResolver {
    /**
     * Filled on the first call and never cleared. The account passed on later calls is not used,
     * so every caller gets the map built for the first account's type.
     */
    private static Map<String, ComponentName> componentCache;

    /**
     * Synchronized so concurrent first calls load only once. An empty result, such as when no
     * services resolve, is cached too.
     */
    public static synchronized Map<String, ComponentName> getAuthorityComponents(Context context, Account account) {
        if (componentCache != null) {
            return componentCache;
        }

        componentCache = loadAuthorityComponents(context, account);
        return componentCache;
    }

    // Maps each sync adapter authority of the account type to its service component.
    private static Map<String, ComponentName> loadAuthorityComponents(Context context, Account account) {
        Map<String, ComponentName> componentNames = new ArrayMap<>();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(new Intent("android.content.SyncAdapter"), 128);
        if (resolveInfoList == null) {
            XLogger.logd("ExemptJobQuotaUtil", "resolveInfoList is null");
            return componentNames;
        }

        // Each service is handled on its own: a skip or a caught exception moves on to the next
        // one. The finally block closes the parser and recycles the attributes on every path,
        // including continue.
        for (ResolveInfo resolveInfo : resolveInfoList) {
            XmlResourceParser xmlResourceParser = null;
            TypedArray typedArray = null;
            try {
                String pkgName = resolveInfo.serviceInfo.packageName;
                String className = resolveInfo.serviceInfo.name;
                if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(className)) {
                    XLogger.logd("ExemptJobQuotaUtil", "pkgName or className is null");
                    continue;
                }

                xmlResourceParser = resolveInfo.serviceInfo.loadXmlMetaData(
                        packageManager, "android.content.SyncAdapter");
                if (xmlResourceParser == null) {
                    XLogger.loge("ExemptJobQuotaUtil", "load xml meta data failed");
                    continue;
                }

                // Advances past leading events until event type 1 or 2; the element name is then
                // checked below, and anything not named sync-adapter is skipped.
                while (true) {
                    int type = xmlResourceParser.next();
                    if (type == 1 || type == 2) {
                        break;
                    }
                }

                if (!TextUtils.equals("sync-adapter", xmlResourceParser.getName())) {
                    XLogger.loge("ExemptJobQuotaUtil", "Meta-data does not start with sync-adapter");
                    continue;
                }

                Resources targetPkgRes = packageManager.getResourcesForApplication(pkgName);
                if (targetPkgRes == null) {
                    XLogger.loge("ExemptJobQuotaUtil", "get res for " + pkgName + " failed");
                    continue;
                }

                // Attributes are read with the target package's resources, so references into that
                // package resolve. Index 0 is accountType and 1 is contentAuthority, following the
                // order of the array.
                typedArray = targetPkgRes.obtainAttributes(
                        Xml.asAttributeSet(xmlResourceParser),
                        new int[] { android.R.attr.accountType, android.R.attr.contentAuthority });
                String accountType = typedArray.getString(0);
                String authority = typedArray.getString(1);
                if (!TextUtils.equals(accountType, account.type)) {
                    XLogger.logd("ExemptJobQuotaUtil", "not account for " + account.type + ", ignore");
                    continue;
                }

                if (TextUtils.isEmpty(authority)) {
                    XLogger.logd("ExemptJobQuotaUtil", "authority is null or empty, ignore");
                    continue;
                }

                // If two services declare the same authority, the one listed later replaces the
                // earlier one.
                componentNames.put(authority, new ComponentName(pkgName, className));
            } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException ex) {
                XLogger.loge("ExemptJobQuotaUtil", ex);
            } finally {
                if (xmlResourceParser != null) {
                    xmlResourceParser.close();
                }

                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }

        return componentNames;
    }
}
