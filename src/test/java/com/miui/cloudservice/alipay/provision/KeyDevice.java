package com.miui.cloudservice.alipay.provision;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Looper;

import com.miui.cloudservice.alipay.provision.support.KeyStoreService;

import com.xiaomi.android.manager.IMtService;

import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import localserver.CloudServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.Robolectric;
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

    /** The server's app key (passpoint, qianxun), of every type. */
    static final byte[] APP_KEY = new byte[16];

    static {
        new Random().nextBytes(APP_KEY);
    }

    /** An app key of a type on the server, with extra data (the positioning account) sealed under it. */
    static void serverAppKey(CloudServer server, String type, String extraData) throws Exception {
        server.store.put(null, "appkey/" + type + "/version", "1");
        server.store.put(null, "appkey/" + type + "/key", PasspointKeyProvider.bytesToHex(APP_KEY));
        server.store.put(null, "appkey/" + type + "/extraData", PasspointKeyProvider.bytesToHex(sealed(extraData)));
    }

    static byte[] sealed(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(APP_KEY, "AES"));
        return cipher.doFinal(plain.getBytes());
    }

    static String fid() {
        return AppKeyInfo.getService().getFid();
    }

    /** The soter server's key service (another app), as the device has it: over the key HAL. */
    static void installMtService(Application app) {
        AppKeyInfo hal = AppKeyInfo.getService();
        Intent bind = new Intent("com.xiaomi.android.manager.IMtService")
                .setClassName("com.tencent.soter.soterserver", "com.xiaomi.android.manager.MtService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                new IMtService.Stub() {
                    public int getKeyVersion(int keyType) {
                        return hal.external_key_version(keyType);
                    }

                    public byte[] prepareKey(int keyType) {
                        return hal.external_key_prepare(keyType).getBytes();
                    }

                    public int reloadKey(int keyType, byte[] clientData, byte[] signature) {
                        return hal.external_key_load(keyType, new String(clientData), new String(signature));
                    }

                    public int widevineGetVersion() {
                        return hal.widevine_get_version();
                    }

                    public byte[] widevinePrepare() {
                        return hal.widevine_prepare().getBytes();
                    }

                    public int widevineLoad(byte[] ticket, byte[] pems) {
                        return hal.widevine_load(new String(ticket), new String(pems));
                    }
                });
    }

    /** Runs a key check job as the job scheduler does and waits for it to finish. */
    static void runJob(int jobId) throws InterruptedException {
        KeyStoreJobService service = Robolectric.buildService(KeyStoreJobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, jobId, null, null, null, 0, false, false, false, null, null, null));
        await(shadowOf(service)::getIsJobFinished);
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
