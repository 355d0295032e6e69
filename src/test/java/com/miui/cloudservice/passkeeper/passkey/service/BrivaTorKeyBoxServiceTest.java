/*
 * Drives the key box service through its AIDL interface, bound with Robolectric and backed by the
 * KeysDevice rule's app, account and local server. Each asynchronous call gets its own Answer, and
 * the test waits on that Answer's latch before reading the result. The single test checks the
 * master key version before and after a credential is set, and the code an import returns. It also
 * checks that an app key version appears after a refresh, and the sync switch answer for the
 * signed-in user and for another user.
 */
package com.miui.cloudservice.passkeeper.passkey.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import app.hsm.config.StatusProvider;

import com.miui.cloudservice.velvator.KeysDevice;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;
import com.miui.keybox.IBrivaTorKeyBoxService;
import com.miui.keybox.IKeyBoxCallFinishedListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrivaTorKeyBoxServiceTest {
    @Rule
    public final KeysDevice device = new KeysDevice();
    private IBrivaTorKeyBoxService service;

    /** One answer of the service: result JSON, code, message. */
    static class Answer extends IKeyBoxCallFinishedListener.Stub {
        /**
         * The callback counts this down once, after the three fields are set. When await()
         * returns, the values written on the callback thread are visible to the test thread. The
         * listener is single-use, and a second callback would overwrite the fields.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String result;
        int code;
        String message;

        @Override
        public void onCallKeyBoxResult(String result, int code, String message) {
            this.result = result;
            this.code = code;
            this.message = message;
            done.countDown();
        }

        Answer await() throws InterruptedException {
            // Waits at most 30 seconds. A missing callback fails the test with an AssertionError
            // instead of hanging it.
            if (!done.await(30, TimeUnit.SECONDS)) {
                throw new AssertionError("no answer");
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        service = IBrivaTorKeyBoxService.Stub.asInterface(
                Robolectric.buildService(BrivaTorKeyBoxService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void callersGetTheMasterKeyVersionAndTheTrustedApplicationsState() throws Exception {
        Answer before = new Answer();
        service.getMaxVelvaTorMKVersion("passkeeper", before);
        assertEquals(0, new JSONObject(before.await().result).getLong("VelvaTorMKVersion"));

        VelvaTorFactory.VelvaTor velvaTor = VelvaTorFactory.create(device.app, device.account);
        // The credential work runs on a background thread through KeysDevice.background. After it,
        // the reported master key version goes from 0 to 1.
        KeysDevice.background(() -> {
            StatusProvider status = velvaTor.getCredential();
            velvaTor.removeCredential(status, "1234");
            return null;
        });
        Answer after = new Answer();
        service.getMaxVelvaTorMKVersion("passkeeper", after);
        assertEquals(1, new JSONObject(after.await().result).getLong("VelvaTorMKVersion"));

        // the key bag's trusted application is not on this device
        Answer imported = new Answer();
        service.importVelvaTorMKToTA("com.miui.cloudservice", imported);
        assertEquals(1345, imported.await().code);
        assertNull(imported.result);

        Answer noKeys = new Answer();
        service.getMaxAppKeyVersion(device.user, "com.miui.cloudservice", "refresh", noKeys);
        assertEquals(0, new JSONObject(noKeys.await().result).getLong("appKeyVersion"));
        // another device of the account stored an app key: a refresh brings its version
        device.server.store.put(device.user, "keybag/appkey/com.miui.cloudservice|com.miui.cloudservice:pass|1",
                "{appId:'com.miui.cloudservice',nameSpace:'com.miui.cloudservice:pass',version:1,key:'a2V5',iv:'aXY='}");
        // The app key stored above is keyed by app id, namespace and version joined with '|'. Its
        // version 1 is what this refresh must report.
        Answer synced = new Answer();
        service.getMaxAppKeyVersion(device.user, "com.miui.cloudservice", "refresh", synced);
        assertEquals(1, new JSONObject(synced.await().result).getLong("appKeyVersion"));
        // The user id must match the signed-in one: "42" gets an explanatory string instead of a
        // status.
        assertEquals("0", service.querySyncSwitchStatus(device.user, "passkeeper"));
        assertEquals("Not matching with the current user", service.querySyncSwitchStatus("42", "passkeeper"));
    }
}
