/*
 * Checks two binder services that hand out key material: the passpoint password and the high
 * precision positioning account. Keys reach them through the key check job once the user agreement
 * is set. Each transaction runs with a chosen calling uid, since only uid 1000 receives the
 * secret.
 */
package com.miui.cloudservice.alipay.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;

import com.miui.cloudservice.IHighPrecisePositionInterface;
import com.miui.cloudservice.IPasspointKeyInterface;

import java.security.Security;

import localkeystore.AndroidKeyStoreProvider;
import localserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowSystemProperties;

import vendor.cloud.security.signature.SignatureUtils;

@RunWith(RobolectricTestRunner.class)
public class PasspointServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every call reuses these parcels, and teardown recycles them.
     */
    private final Parcel data = Parcel.obtain();
    private final Parcel reply = Parcel.obtain();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        KeyDevice.reset();
        AndroidKeyStoreProvider.install();
        SignatureUtils.installChip();
        server = CloudServer.start();
        Settings.Global.putInt(app.getContentResolver(), "clause_agreed", 1);
    }

    @After
    public void tearDown() {
        server.stop();
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        SignatureUtils.removeChip();
        data.recycle();
        reply.recycle();
    }

    /** The key check job loads the server's key of the type into the key store. */
    private void provision(String property, String type, String extraData) throws Exception {
        ShadowSystemProperties.override(property, "1");
        KeyDevice.serverAppKey(server, type, extraData);
        KeyDevice.runJob(1100);
        // A recorded update time shows that the job loaded this type.
        assertTrue(type, KeyRecordStore.getInstance(app).getUpdateTime(type) > 0);
    }

    /** Calls transaction 1 of the binder as the caller of that uid; null when refused. */
    private String call(IBinder binder, String descriptor, String arg, int callingUid) throws Exception {
        // Rewinds so each call overwrites the previous request instead of appending to it.
        data.setDataPosition(0);
        data.writeInterfaceToken(descriptor);
        if (arg != null) {
            data.writeString(arg);
        }
        data.setDataPosition(0);
        // Clears the last reply, so a refused call leaves the reply empty.
        reply.setDataSize(0);
        ShadowBinder.setCallingUid(callingUid);
        // transact returns false when the service refuses the call.
        if (!binder.transact(1, data, reply, 0)) {
            return null;
        }
        reply.setDataPosition(0);
        // Rethrows any exception the service wrote to the reply ahead of its string.
        reply.readException();
        return reply.readString();
    }

    @Test
    public void onlyTheSystemGetsThePasspointPasswordOfTheProvisionedKey() throws Exception {
        IBinder binder = Robolectric.buildService(PasspointService.class).create().get().onBind(new Intent());
        // No passpoint key has been provisioned into the key store yet.
        assertEquals("", call(binder, IPasspointKeyInterface.DESCRIPTOR, "passpoint-realm", 1000));

        provision("ro.vendor.net.enable_passpoint_r1", "passpoint", "");

        // Uid 10123 is refused outright: transact returns false and nothing is written to the
        // reply.
        assertEquals(null, call(binder, IPasspointKeyInterface.DESCRIPTOR, "passpoint-realm", 10123));
        assertEquals(0, reply.dataSize());
        // The password for a realm is the hex of that realm encrypted with the app key, using the
        // same AES/ECB/PKCS5Padding sealing the helper performs.
        assertEquals(PasspointKeyProvider.bytesToHex(KeyDevice.sealed("passpoint-realm")),
                call(binder, IPasspointKeyInterface.DESCRIPTOR, "passpoint-realm", 1000));
    }

    @Test
    public void onlyTheSystemGetsThePositioningAccountTheServerSent() throws Exception {
        // Both uids get a package manager name: uid 1000 the system's, 10123 an app's.
        shadowOf(app.getPackageManager()).setNameForUid(1000, "android.uid.system:1000");
        shadowOf(app.getPackageManager()).setNameForUid(10123, "com.example.maps");
        provision("ro.vendor.gnss.edgnss.downloadQxwzAk", "qianxun", "qxwz-account:secret");
        // The account is saved on a thread of its own.
        KeyDevice.await(() -> app.getSharedPreferences("high_precise_position", 0).contains("encryptedAccount"));

        IBinder binder = Robolectric.buildService(HighPrecisePositionService.class).create().get().onBind(new Intent());

        // A caller that is not the system is not refused; it gets an empty string.
        assertEquals("", call(binder, IHighPrecisePositionInterface.DESCRIPTOR, null, 10123));
        // The system caller gets the account back as plain text, as it was sealed on the server.
        assertEquals("qxwz-account:secret", call(binder, IHighPrecisePositionInterface.DESCRIPTOR, null, 1000));
    }
}
