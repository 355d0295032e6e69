/*
 * Builds the list of push receivers from installed packages. getPushReceivers asks the package
 * manager for broadcast receivers of the registration action and reads each one's
 * "com.xiaomi.BrivatorPush" XML meta-data, whose first start tag must be brivator-push.
 * parseReceiverInfo then reads that tag's CloudPush attributes into a PushClient matcher. A
 * receiver that fails any step is logged and skipped, so the result holds only those that parsed,
 * possibly none.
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

import miui.cloud.common.CloudLog;
import miui.cloud.system.R;
import miui.io.IoUtils;
import miui.provider.CloudPushProvider;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Finds installed packages that declare a brivator-push receiver and turns each declaration into a
 * matcher for incoming push type and name.
 */
public class PushReceiverScanner {

    /**
     * Each list entry pairs the package to broadcast to with a matcher that the dispatcher calls
     * with a message's type and name.
     */
    public static abstract class PushReceiverInfo {
        public final String packageName;

        public PushReceiverInfo(String packageName) {
            this.packageName = packageName;
        }

        public abstract boolean matches(String pushType, String pushName);
    }

    /**
     * Never returns null; with no matching receivers the list comes back empty.
     */
    public static List<PushReceiverInfo> getPushReceivers(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent("com.xiaomi.brivatorPush.REGISTRATION"),
                PackageManager.GET_META_DATA);
        List<PushReceiverInfo> list = new ArrayList<PushReceiverInfo>();
        if (receivers != null && !receivers.isEmpty()) {
            for (ResolveInfo ri : receivers) {
                CloudLog.debug("process " + ri.toString());
                XmlResourceParser xrp = null;
                try {
                    ActivityInfo ai = ri.activityInfo;
                    xrp = ai.loadXmlMetaData(pm, "com.xiaomi.BrivatorPush");
                    if (xrp == null) {
                        CloudLog.warn("load xml meta data failed");
                        continue;
                    }
                    // The attribute set is a live view of the parser, so attributes read later
                    // belong to whatever tag the parser is on then, which is the first start tag.
                    AttributeSet attrs = Xml.asAttributeSet(xrp);
                    // Only the first start tag is examined: it must be brivator-push, and the loop
                    // ends after it whatever the outcome.
                    while (true) {
                        int event = xrp.next();
                        // End of document also enters this branch; its name is null, so meta-data
                        // with no start tag ends with the brivator-push warning.
                        if (event == XmlResourceParser.END_DOCUMENT
                                || event == XmlResourceParser.START_TAG) {
                            if (!"brivator-push".equals(xrp.getName())) {
                                CloudLog.warn("Meta-data does not start with brivator-push tag");
                                break;
                            }
                            if (ai.applicationInfo == null || TextUtils.isEmpty(ai.packageName)) {
                                CloudLog.warn("no application info or package name for " + ai);
                                break;
                            }
                            // Attributes are resolved against the receiving package's own
                            // resources, so references in its XML take that package's values.
                            Resources app = pm.getResourcesForApplication(ai.applicationInfo);
                            PushReceiverInfo pri = parseReceiverInfo(app, ai.packageName, attrs);
                            if (pri == null) {
                                CloudLog.warn("parse receiver attr failed");
                                break;
                            }
                            list.add(pri);
                            break;
                        }
                    }
                } catch (XmlPullParserException e) {
                    CloudLog.warn(e);
                } catch (IOException e) {
                    CloudLog.warn(e);
                } catch (PackageManager.NameNotFoundException e) {
                    CloudLog.warn(e);
                } finally {
                    // The parser is closed on every path, including continue and break.
                    if (xrp != null) {
                        IoUtils.closeQuietly(xrp);
                    }
                }
            }
            // Each accepted entry is logged once, after the whole scan.
            for (PushReceiverInfo pri : list) {
                CloudLog.info(pri);
            }
        }
        return list;
    }

    private static PushReceiverInfo parseReceiverInfo(Resources resources, String packageName,
                                                      AttributeSet attrs) {
        // Recycled in the finally below, so the early null return also releases the array.
        TypedArray a = resources.obtainAttributes(attrs, R.styleable.CloudPush);
        try {
            String authority = a.getString(R.styleable.CloudPush_contentAuthority);
            String pushType = a.getString(R.styleable.CloudPush_pushType);
            String pushName = a.getString(R.styleable.CloudPush_pushName);
            String capatibility = a.getString(R.styleable.CloudPush_capability);
            // Type and name lists are required; authority and capability may be absent and then go
            // on as null.
            if (TextUtils.isEmpty(pushType) || TextUtils.isEmpty(pushName)) {
                CloudLog.warn("no push type or push name for " + packageName);
                return null;
            }

            // Comma-separated values become sets without trimming: "cmd,notify" gives {cmd,
            // notify}, duplicates collapse, and "cmd, notify" keeps the leading space in "
            // notify".
            Set<String> pushTypes = new HashSet<String>(Arrays.asList(pushType.split(",")));
            Set<String> pushNames = new HashSet<String>(Arrays.asList(pushName.split(",")));
            // Only this package gets every sync watermark name added to the names its meta-data
            // lists, so for example "brivator.sms.sync" matches it even if it is not declared.
            if ("com.miui.micloudsync".equals(packageName)) {
                for (CloudPushProvider.Watermark watermark : SyncWatermarks.getWatermarks()) {
                    pushNames.add(watermark.mName);
                }
            }
            return new PushClient(packageName, pushTypes, pushNames, authority, capatibility);
        } finally {
            a.recycle();
        }

    }
}
