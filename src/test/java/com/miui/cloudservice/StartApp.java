/*
 * Boots the app with native graphics and shows one activity. It installs the local key store
 * provider and content service, registers the manifest's sync adapters with a data-owning provider
 * for each authority, and can sign a user in against a freshly started local cloud server. It then
 * picks the activity from a property or from the first launcher entry, and adds string extras. It
 * creates the activity, lays the window out at 1080 by 2340 pixels, prints the visible view tree
 * and saves the drawn window as a PNG.
 */
package com.miui.cloudservice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): boots the application from the manifest, opens an activity and
 * prints its visible views, then writes target/start.png.
 * -Dactivity=class (default: the launcher), -Daction=..., -Dextras=key=value,key=value,
 * -Daccount=user id: starts the local cloud server and signs that user in (a com.xiaomi account).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        localkeystore.AndroidKeyStoreProvider.install(); // the device's key store, as the platform provides it
        ContentService.install(); // the platform's content service (sync status listeners)
        registerSyncAdapters(app);
        // Android creates the manifest's providers as the process starts; Robolectric on first use
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        String account = System.getProperty("account", "");
        // The default empty property leaves the app signed out, with no server started.
        if (!account.isEmpty()) {
            SignIn.as(localserver.CloudServer.start(), account);
            System.out.println("signed in: " + account + " (local cloud server " + System.getProperty(localserver.CloudServer.SERVER_PROPERTY) + ")");
        }
        Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        String activity = System.getProperty("activity", "");
        if (activity.isEmpty()) {
            // With no activity named, the first launcher activity declared in this package is
            // used. If there is none, the run ends after a note and writes no screenshot.
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
            if (launchers.isEmpty()) {
                System.out.println("no launcher activity in the manifest yet");
                return;
            }
            activity = launchers.get(0).activityInfo.name;
        }
        // Each comma-separated item is split at its first equals sign. For "a=b,c,=d,k=" this
        // gives a="b" and k="", while "c" (no sign) and "=d" (empty key) are skipped. An unset
        // property yields one empty item, which adds nothing.
        for (String extra : System.getProperty("extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq > 0) intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        intent.setClassName(app, activity);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activity);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs what setup queued on the main thread, so the tree that is printed and drawn
        // reflects it.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView().getRootView();
        // Exact measure specs force the root to the full screen size whatever it requests; layout
        // has to follow measure before the view can be drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        System.out.println("activity: " + activity);
        print(root, "");
        Bitmap b = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The target directory has to exist under the working directory, or opening the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/start.png");
    }

    /**
     * A device lists the sync adapters of its installed apps (the app's own, from its manifest);
     * the device's apps own their data (a content provider per authority), and automatic sync is
     * on, as on a new phone.
     */
    private static void registerSyncAdapters(Context app) throws Exception {
        // registerHosted replaces the resolver's whole list of adapter types, which the loop then
        // reads back.
        SyncAdapters.registerHosted(app);
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            addDataApp(app, type.authority);
        }
        ContentResolver.setMasterSyncAutomatically(true);
    }

    /** The phone's app (package, label) that owns an authority's data. */
    private static void addDataApp(Context app, String authority) {
        // An authority that already resolves to a provider, such as one the app declares itself,
        // keeps its existing owner.
        if (app.getPackageManager().resolveContentProvider(authority, 0) != null) return;
        String[] owner;
        switch (authority) {
            case "com.android.contacts": owner = new String[] {"com.android.contacts", "Contacts"}; break;
            case "call_log": owner = new String[] {"com.android.contacts", "Call log"}; break;
            case "sms": owner = new String[] {"com.android.mms", "Messages"}; break;
            case "com.android.calendar": owner = new String[] {"com.android.calendar", "Calendar"}; break;
            case "notes": owner = new String[] {"com.miui.notes", "Notes"}; break;
            case "records": owner = new String[] {"com.android.soundrecorder", "Recorder"}; break;
            case "antispam": owner = new String[] {"com.miui.securitycenter", "Blocklist"}; break;
            case "wifi": owner = new String[] {"com.android.settings", "WLAN"}; break;
            // Any other authority gets a package and label built from it. For example "foo"
            // becomes component com.example.foo/com.example.foo.Provider.foo with the label "foo".
            default: owner = new String[] {"com.example." + authority, authority};
        }
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(app.getPackageManager());
        // Returns the provider already listed for this component, or adds one. The authority and
        // label are then set and the entry is written back, so the package manager holds the
        // changed info.
        ProviderInfo provider = pm.addProviderIfNotPresent(new ComponentName(owner[0], owner[0] + ".Provider." + authority));
        provider.authority = authority;
        provider.nonLocalizedLabel = owner[1];
        pm.addOrUpdateProvider(provider);
    }

    /**
     * Prints one line per visible view, indented two more spaces per level: class name, id,
     * non-empty text, checked state and a disabled mark. An invisible or gone view is skipped
     * together with its whole subtree.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID && v.getId() != 0) {
            try {
                // getResourceEntryName throws when the id has no resource entry; the catch falls
                // back to printing the numeric id.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) line.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof Checkable) line.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
        if (!v.isEnabled()) line.append(" (disabled)");
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
