/*
 * Sets the list of sync adapter types that ContentResolver reports, built either from the app's
 * manifest or from authorities a test names. Each public method replaces the whole list through
 * ShadowContentResolver.setSyncAdapterTypes. So the last call wins, and a second call does not add
 * to the first.
 */
package com.miui.cloudservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.xmlpull.v1.XmlPullParser;

/**
 * Makes the sync adapters the app's manifest declares known to ContentResolver, as Android's sync
 * adapter cache does on install; Robolectric does not read them.
 */
public final class SyncAdapters {
    /**
     * Namespace of the android: attributes read from each sync adapter XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private SyncAdapters() {
    }

    public static void registerHosted(Context context) throws Exception {
        PackageManager pm = context.getPackageManager();
        List<SyncAdapterType> types = new ArrayList<>();
        // Only services in this package that handle the SyncAdapter action are read; meta-data is
        // requested so that their XML resources can be loaded.
        for (ResolveInfo info : pm.queryIntentServices(new Intent("android.content.SyncAdapter")
                .setPackage(context.getPackageName()), PackageManager.GET_META_DATA)) {
            try (XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm, "android.content.SyncAdapter")) {
                // Advances to the first start tag, the root element whose attributes describe the
                // adapter.
                while (xml.next() != XmlPullParser.START_TAG) {
                }
                // userVisible and supportsUploading default to true when the XML omits them; the
                // authority and account type are taken as written.
                types.add(new SyncAdapterType(xml.getAttributeValue(ANDROID, "contentAuthority"),
                        xml.getAttributeValue(ANDROID, "accountType"),
                        xml.getAttributeBooleanValue(ANDROID, "userVisible", true),
                        xml.getAttributeBooleanValue(ANDROID, "supportsUploading", true)));
            }
        }
        ShadowContentResolver.setSyncAdapterTypes(types.toArray(new SyncAdapterType[0]));
    }

    /** Cloud sync adapters (account type com.xiaomi) of the authorities, each with a phone app holding its data. */
    public static void register(Context context, String... authorities) {
        List<SyncAdapterType> types = new ArrayList<>();
        for (String authority : authorities) {
            types.add(new SyncAdapterType(authority, "com.xiaomi", true, true));
            // Each authority gets a provider in package com.example.<authority> with class
            // "Provider", reused if it is already present, so the authority resolves to an owning
            // app.
            ProviderInfo provider = Shadows.shadowOf(context.getPackageManager())
                    .addProviderIfNotPresent(new ComponentName("com.example." + authority, "Provider"));
            provider.authority = authority;
            Shadows.shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);
        }
        ShadowContentResolver.setSyncAdapterTypes(types.toArray(new SyncAdapterType[0]));
    }
}
