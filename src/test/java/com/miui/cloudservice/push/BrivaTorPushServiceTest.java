package com.miui.cloudservice.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.R;
import com.miui.cloudservice.ad.AdInfo;
import com.miui.cloudservice.ad.AdLoader;
import com.xiaomi.micloudsdk.sync.MiCloudPushResolver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BrivaTorPushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BrivaTorPushService> service;

    /** The push service binds as MiCloudPushResolver binds it: by its action, in this package. */
    @Before
    public void bindable() {
        service = Robolectric.buildService(BrivaTorPushService.class).create();
        Intent bind = new Intent(MiCloudPushResolver.ACTION_PUSH_SERVICE).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BrivaTorPushService.class), service.get().onBind(bind));
    }

    /** Waits, running the main thread, for the broadcast the push should end in. */
    private Intent awaitBroadcast(String action, Runnable send) throws Exception {
        AtomicReference<Intent> got = new AtomicReference<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.set(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        send.run();
        long deadline = System.currentTimeMillis() + 10000;
        while (got.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.get();
    }

    /** Runs the main thread until the condition holds (at most 10 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void push(String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName());
        app.sendBroadcast(intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
    }

    @Test
    public void pushOfAnotherTypeReachesTheReceiverThatAsksForIt() throws Exception {
        JSONObject content = new JSONObject().put("key", "commonshare.s3bk3sn5ggpu6rbu.notification").put("value", "{\"id\":7}");
        String message = new JSONObject().put("type", "notification").put("content", content).toString();

        Intent changed = awaitBroadcast("ACTION_DATA_CHANGED", () -> push(message));

        assertNotNull(changed);
        assertEquals("{\"id\":7}", changed.getStringExtra("push_data"));
    }

    @Test
    public void watermarkCommandReachesTheSharingReceiver() throws Exception {
        String message = new JSONObject().put("type", "watermark")
                .put("content", new JSONObject().put("key", "commonshare.s3bk3sn5ggpu6rbu.sync.sharer").put("value", "12"))
                .toString();
        Intent work = new Intent("micloudpush.pushmessage").putExtra("message", message);

        Intent update = awaitBroadcast("ACTION_UPDATE_DATA", () -> MiCloudPushResolver.requestWakefulPush(app, work));

        assertEquals("commonshare.s3bk3sn5ggpu6rbu.sync.sharer", update.getStringExtra("push_name"));
    }

    /** The push service hands a message to the started receiver; the service it starts dispatches it. */
    @Test
    public void pushMessageBroadcastIsDispatchedAndReleasesTheWakeLock() throws Exception {
        String message = new JSONObject().put("type", "watermark")
                .put("content", new JSONObject().put("key", "commonshare.s3bk3sn5ggpu6rbu.sync.sharer").put("value", "12"))
                .toString();

        Intent update = awaitBroadcast("ACTION_UPDATE_DATA", () -> {
            app.sendBroadcast(new Intent("micloudpush.pushmessage").putExtra("message", message)
                    .setClass(app, PushServiceStartedReceiver.class));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(BrivatorPushService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(BrivatorPushService.class, started).create().startCommand(0, 1);
        });

        assertEquals("commonshare.s3bk3sn5ggpu6rbu.sync.sharer", update.getStringExtra("push_name"));
        await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void vipPopupPushSavesTheAdForTheMainScreenAndFetchesItsImage() throws Exception {
        long now = System.currentTimeMillis();
        JSONObject ad = new JSONObject().put("imageUrl", " https://example.com/vip.png ").put("targetAction", "open_browser_url")
                .put("targetCommond", "https://example.com/vip").put("startTime", now - 1000).put("endTime", now + 3600_000);
        push(new JSONObject().put("type", "notification")
                .put("content", new JSONObject().put("key", "brivator.vip.popups").put("value", ad.toString())).toString());

        await(() -> JobRunner.scheduler().getPendingJob(255) != null);

        AdInfo saved = AdLoader.loadValid(app, "5703280925606912");
        assertEquals("https://example.com/vip.png", saved.imageUrl);
        assertEquals("https://example.com/vip", saved.clickContent);
        assertEquals(saved.imageUrl, JobRunner.scheduler().getPendingJob(255).getExtras().getString("image_url"));
    }

    /** An app installed while the service runs gets the pushes its meta-data asks for. */
    @Test
    public void anAppInstalledLaterGetsThePushesItAsksFor() throws Exception {
        String message = new JSONObject().put("type", "notification").put("content",
                new JSONObject().put("key", "commonshare.s3bk3sn5ggpu6rbu.notification").put("value", "{}")).toString();
        assertNotNull(awaitBroadcast("ACTION_DATA_CHANGED", () -> push(message)));

        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = "com.example.vip";
        ActivityInfo receiver = new ActivityInfo();
        receiver.name = "com.example.vip.PushReceiver";
        receiver.packageName = appInfo.packageName;
        receiver.applicationInfo = appInfo;
        receiver.metaData = new Bundle();
        receiver.metaData.putInt("com.xiaomi.BrivatorPush", R.xml.brivator_push);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = appInfo.packageName;
        pkg.applicationInfo = appInfo;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(pkg);
        pm.addOrUpdateReceiver(receiver);
        pm.addIntentFilterForReceiver(new ComponentName(appInfo.packageName, receiver.name),
                new IntentFilter("com.xiaomi.brivatorPush.REGISTRATION"));
        // Its resources hold the same declaration as this app's.
        ShadowPackageManager.resources.put(appInfo.packageName, app.getResources());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", appInfo.packageName, null)));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(awaitBroadcast("ACTION_DATA_CHANGED", () -> push(message)));
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> appInfo.packageName.equals(i.getPackage())));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> appInfo.packageName.equals(i.getPackage())
                && "com.xiaomi.brivatorPush.RECEIVE".equals(i.getAction())));
    }
}
