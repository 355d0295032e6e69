/*
 * Tests, under Robolectric, how VisionManager deals with an installed AI engine package.
 * installEngine registers the engine package at a chosen version code and lets bindService reach a
 * real AiCrCoreService. One test idles the main looper so the manager's connection callback runs,
 * then checks that detect still answers, with a not-connected status. The other test checks
 * isSupport with no engine, with the engine's default plugin list, and with a plugin list written
 * to Settings.Global.
 */
package com.xiaomi.aicr.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.aicr.access.AiCrCoreService;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.constant.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text recognition the device-verify camera asks of the AI engine (ui.deviceVerify.CameraView). */
@RunWith(RobolectricTestRunner.class)
public class VisionManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Makes the engine visible in two ways: as an installed package with the given version code,
     * and as a bindable service whose binder comes from onBind of a real AiCrCoreService.
     */
    private void installEngine(long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.xiaomi.aicr";
        info.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(info);
        // Robolectric hands this binder only to a bindService call for this exact component, so
        // package and class must match what the manager binds.
        ComponentName core = new ComponentName("com.xiaomi.aicr", "com.xiaomi.aicr.access.AiCrCoreService");
        shadowOf(app).setComponentNameAndServiceForBindService(core,
                Robolectric.setupService(AiCrCoreService.class).onBind(new Intent().setComponent(core)));
    }

    @Test
    public void engineWithoutTheVisionPluginReportsItUnsupportedAndDetectsNothing() {
        installEngine(20230703);
        // An array lets the anonymous callback write the value; if onServiceConnected never runs,
        // the -1 stays and the assertion below fails.
        int[] status = {-1};
        VisionManager manager = new VisionManager(app, new AiServiceConnection() {
            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onServiceConnected(int s) {
                status[0] = s;
            }

            @Override
            public void onServiceDisconnected() {
            }
        });
        // The binding is delivered through the main looper, so idling it runs the connection and
        // the callbacks before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // The callback receives the status as the ordinal of the STATUS_DEFINE constant, not as
        // the enum itself.
        assertEquals(Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal(), status[0]);
        assertFalse(manager.isConnected());
        // With no connection, detect still returns a VisionResult that carries the not-connected
        // status, rather than throwing.
        VisionResult result = manager.detect(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                new VisionAttribute(VisionAttribute.VISION_TYPE_TEXT_LINE));
        assertEquals(Constants.STATUS_DEFINE.SERVICE_NOT_CONNECTED.ordinal(), result.getStatus());
        manager.releaseConnect();
    }

    @Test
    public void supportFollowsTheEnginesPluginVersions() {
        // Nothing is installed yet, so support is false.
        assertFalse(VisionManager.isSupport(app));
        installEngine(20230703);
        // With no plugin setting, the engine's defaults at this version count, and they include
        // vision.
        assertTrue(VisionManager.isSupport(app));
        // A configured list replaces the defaults; without the vision plugin in it vision is unsupported.
        Settings.Global.putString(app.getContentResolver(), "Aicr_Plugin_Version",
                "com.xiaomi.aicr.plugin.INerService,V1|broken");
        // Entries are separated by "|", each written as interface,version; the entry with no comma
        // does not make the call throw, and the answer is false.
        assertFalse(VisionManager.isSupport(app));
        Settings.Global.putString(app.getContentResolver(), "Aicr_Plugin_Version",
                "com.xiaomi.aicr.plugin.IVisionService,V2|com.xiaomi.aicr.plugin.INerService,V0");
        // isSupportAttr asks about one vision type; with IVisionService listed at V2, the
        // private-info type counts as supported.
        assertTrue(VisionManager.isSupportAttr(app, VisionAttribute.VISION_TYPE_PRIVATE_INFO));
    }
}
