package com.xiaomi.cloudkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Xml;

import com.miui.cloudservice.OtherAppProvider;
import com.miui.cloudservice.util.PermissionUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app on the other side of CloudKit, as the phone has it: an installed system app whose
 * manifest names its CloudKit config (an xml resource) and whose provider
 * "<pkg>.cloudkit.provider" answers CloudKit's calls. Also plays Android for the services CloudKit
 * starts.
 */
public final class CloudKitClient {
    public static final String PKG = "com.example.notes";
    public static final int UID = 10077;
    /**
     * CloudKit keeps its state in process-wide singletons, as an app does. A test names its own
     * "process" in @Config(instrumentedPackages = PROCESS + name): Robolectric then runs it in a
     * sandbox of its own, so those singletons start empty, as in a newly started process.
     */
    public static final String PROCESS = "cloudkit.process.";
    /** The services CloudKit started, in order. */
    public static final List<Service> services = new ArrayList<>();

    private CloudKitClient() {
    }

    /** Installs the app with its config and provider; the user has agreed to sync and set the phone up. */
    public static <T extends OtherAppProvider> T install(Class<T> provider, String configXml) {
        return install(provider, configXml, true);
    }

    /** As install, for an app that is preinstalled (systemApp) or one from the store. */
    public static <T extends OtherAppProvider> T install(Class<T> provider, String configXml, boolean systemApp) {
        Application app = RuntimeEnvironment.getApplication();
        services.clear();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        setOnline(true);
        PermissionUtils.setPermissionFlag(app, "key_user_agree_sync_compliance_permission", true);
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.uid = UID;
        info.applicationInfo.flags = systemApp ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.cloudkit.config", 0x7f150001);
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(UID, PKG);
        Resources base = app.getResources();
        ShadowPackageManager.resources.put(PKG, new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(new StringReader(configXml));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                        new Class<?>[]{XmlResourceParser.class},
                        (proxy, method, args) -> "close".equals(method.getName()) ? null : method.invoke(parser, args));
            }
        });
        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = PKG + ".cloudkit.provider";
        providerInfo.packageName = PKG;
        return Robolectric.buildContentProvider(provider).create(providerInfo).get();
    }

    /** The phone on Wi-Fi with internet, or with no usable network. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Runs the main thread and starts the services the app starts until done answers true (or 20 s
     * pass); returns the services started on the way.
     */
    public static List<Service> runUntil(Callable<Boolean> done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Service> started = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create();
                service.startCommand(0, started.size() + 1);
                started.add(service.get());
                services.add(service.get());
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }
}
