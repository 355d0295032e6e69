/*
 * Scans installed broadcast receivers for the push registration action and turns each one's XML
 * metadata into a PushClient that answers whether it wants a given push type and name.
 * queryBrivatorPushClients resolves receivers, opens their metadata, checks the root tag and hands
 * the attributes to parseReceiverAttributes, which reads comma-separated type and name lists into
 * sets. A receiver with missing metadata, a wrong root tag, no package or empty lists is logged
 * and skipped, so one bad app does not stop the scan.
 */
package com.miui.cloudservice.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.cloud.common.XLogger;
import miui.cloud.system.R;
import miui.io.IoUtils;
import miui.provider.CloudPushProvider;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Finds apps that declare a brivator-push receiver and reads which push types and names each one
 * wants.
 */
public class BrivaTorPushClientParser {
    /**
     * Matching contract used by the push dispatcher: packageName is where a push is sent, and
     * hasInterestOn decides whether it is sent.
     */
    public abstract static class PushClient {
        public final String packageName;

        public PushClient(String pkg) {
            packageName = pkg;
        }

        public abstract boolean hasInterestOn(String pushType, String pushName);
    }

    public static List<PushClient> queryBrivatorPushClients(Context context) {
        PackageManager pm = context.getPackageManager();
        // GET_META_DATA is needed so each ResolveInfo carries the metadata that loadXmlMetaData
        // reads below.
        List<ResolveInfo> reInfos = pm.queryBroadcastReceivers(new Intent("com.xiaomi.brivatorPush.REGISTRATION"), PackageManager.GET_META_DATA);

        List<PushClient> clients = new ArrayList<PushClient>();
        // Never returns null; no matching receivers gives an empty list.
        if (reInfos == null || reInfos.isEmpty()) {
            return clients;
        }
        for (ResolveInfo reInfo : reInfos) {
            XLogger.logi("process " + reInfo.toString());

            XmlResourceParser parser = null;
            try {
                ActivityInfo reActInfo = reInfo.activityInfo;
                // Returns null when the receiver lacks the "com.xiaomi.BrivatorPush" metadata
                // entry.
                parser = reActInfo.loadXmlMetaData(pm, "com.xiaomi.BrivatorPush");
                if (null == parser) {
                    XLogger.loge("load xml meta data failed");
                    continue;
                }

                AttributeSet attributeSet = Xml.asAttributeSet(parser);
                int type;
                // skip ahead to the first start tag
                while ((type = parser.next()) != XmlPullParser.START_TAG
                        && type != XmlPullParser.END_DOCUMENT) {
                }

                // The root element must be brivator-push, otherwise the receiver is skipped.
                if (!"brivator-push".equals(parser.getName())) {
                    XLogger.loge("Meta-data does not start with brivator-push tag");
                    continue;
                }

                if (null == reActInfo.applicationInfo || TextUtils.isEmpty(reActInfo.packageName)) {
                    XLogger.loge("no application info or package name for " + reActInfo);
                    continue;
                }

                // Attributes are resolved against the client app's own resources so references in
                // its XML point to that app's values.
                Resources resources = pm.getResourcesForApplication(reActInfo.applicationInfo);
                PushClient pushClient = parseReceiverAttributes(resources, reActInfo.packageName, attributeSet);
                if (null == pushClient) {
                    XLogger.loge("parse receiver attr failed");
                    continue;
                }

                clients.add(pushClient);
            } catch (XmlPullParserException | IOException | PackageManager.NameNotFoundException e) {
                // Failures are per receiver: the loop goes on with the next one, and the parser is
                // still closed in finally.
                XLogger.loge(e);
            } finally {
                if (parser != null) {
                    IoUtils.closeQuietly(parser);
                }
            }
        }

        for (PushClient pushClient : clients) {
            XLogger.logd(pushClient);
        }

        return clients;
    }

    private static PushClient parseReceiverAttributes(Resources resources,
            String reInfoPackage, AttributeSet attrs) {
        TypedArray pushAttrs = resources
                .obtainAttributes(attrs, R.styleable.CloudPush);
        try {
            final String contentAuthority = pushAttrs.getString(R.styleable.CloudPush_contentAuthority);
            final String pushTypes = pushAttrs.getString(R.styleable.CloudPush_pushType);
            final String pushNames = pushAttrs.getString(R.styleable.CloudPush_pushName);
            final String capability = pushAttrs.getString(R.styleable.CloudPush_capability);
            // Both lists are required; a missing contentAuthority or capability is allowed and
            // only shows up in toString.
            if (TextUtils.isEmpty(pushTypes) || TextUtils.isEmpty(pushNames)) {
                XLogger.loge("no push type or push name for " + reInfoPackage);
                return null;
            }

            // Items are split on commas without trimming, so "sync, cmd" yields "sync" and " cmd",
            // and the second would not match "cmd".
            final Set<String> pushTypesSet = new HashSet<String>(
                    Arrays.asList(pushTypes.split(",")));
            final Set<String> pushNamesSet = new HashSet<String>(
                    Arrays.asList(pushNames.split(",")));

            // Only this package gets every watermark name added on top of what its metadata lists.
            if ("com.miui.micloudsync".equals(reInfoPackage)) {
                for (CloudPushProvider.Watermark watermark : WatermarkConstants.getWatermarkList()) {
                    pushNamesSet.add(watermark.mName);
                }
            }

            return new PushClient(reInfoPackage) {
                @Override
                public boolean hasInterestOn(String pushType, String pushName) {
                    // Types and names are checked separately, so with types {cmd, sync} and names
                    // {a, b} any of the four pairs, such as (sync, a), matches.
                    return pushTypesSet.contains(pushType) && pushNamesSet.contains(pushName);
                }

                @Override
                public String toString() {
                    return "PushClient [package: " + packageName + ", pushTypes: "
                            + String.valueOf(pushTypesSet) + ", pushNames: "
                            + String.valueOf(pushNamesSet) + ", content authority: "
                            + contentAuthority + ", capability: " + capability + "]";
                }
            };
        } finally {
            // Recycled in finally so the TypedArray is returned even when the method exits early
            // with null; the sets were already copied out into the anonymous class.
            pushAttrs.recycle();
        }
    }
}
