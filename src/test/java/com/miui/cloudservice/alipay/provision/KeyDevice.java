package com.miui.cloudservice.alipay.provision;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.miui.cloudservice.alipay.provision.support.KeyStoreService;

import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.CloudServer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import vendor.xiaomi.hardware.aidl.mtdservice.AppKeyInfo;

/** A fresh device for each test: empty key slots and no cached key-service singletons. */
final class KeyDevice {
    private KeyDevice() {
    }

    static void reset() {
        ((Map<?, ?>) ReflectionHelpers.getField(AppKeyInfo.getService(), "keys")).clear();
        AppKeyInfo.getService().soter_set_state(0);
        ReflectionHelpers.setStaticField(KeyStoreService.class, "sInstance", null);
        ReflectionHelpers.setStaticField(KeyRecordStore.class, "instance", null);
    }

    /** The server's current key of a type, as its operator put it there. */
    static void serverKey(CloudServer server, String type, int version) {
        server.store.put(null, "externalkey/" + type + "/version", String.valueOf(version));
        server.store.put(null, "externalkey/" + type + "/key", type + "-server-key");
    }

    static String fid() {
        return AppKeyInfo.getService().getFid();
    }

    /** Waits for work on other threads, running the main looper meanwhile. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        if (!done.getAsBoolean()) {
            fail("timed out");
        }
    }
}
