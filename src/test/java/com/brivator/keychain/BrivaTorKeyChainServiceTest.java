/*
 * Calls the app key chain service through its binder interface under Robolectric. It checks that
 * an app key exists only once a master key has been created, that repeated calls return the same
 * key, and that a device which restores the master key with the same password gets the same key.
 * Work on the master key runs through KeysDevice.background, with the app taken from the
 * KeysDevice rule.
 */
package com.brivator.keychain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import appkeystore.AppKeyDao;

import com.miui.cloudservice.velvator.KeysDevice;
import com.xiaomi.e2ee.appkey.AppKeyInfo;
import com.xiaomi.e2ee.appkey.IBrivaTorKeyChainService;
import com.xiaomi.e2ee.appkey.OnGetAppKeyCallback;

import core.MasterKeyManager;

import localkeystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrivaTorKeyChainServiceTest {
    private static final String NAME_SPACE = "com.miui.cloudservice:notes";
    @Rule
    public final KeysDevice device = new KeysDevice();
    private IBrivaTorKeyChainService service;

    @Before
    public void setUp() throws Exception {
        // The binder from onBind is wrapped by the AIDL stub, so the test calls the service the
        // way a remote caller would.
        service = IBrivaTorKeyChainService.Stub.asInterface(
                Robolectric.buildService(BrivaTorKeyChainService.class).create().get().onBind(new Intent()));
    }

    /**
     * Asks for the notes namespace's current key; getResult gives null while there is none.
     */
    private AppKeyInfo latest() throws Exception {
        OnGetAppKeyCallback callback = new OnGetAppKeyCallback();
        service.getAppKeyInfo(NAME_SPACE, "Notes are end-to-end encrypted", callback);
        return callback.getResult();
    }

    @Test
    public void anAppGetsOneKeyOnEveryDeviceOfTheAccount() throws Exception {
        // end-to-end encryption off: no master key, no app key
        assertNull(latest());

        KeysDevice.background(() -> {
            new MasterKeyManager(device.app).createMasterKey("1234");
            return null;
        });
        AppKeyInfo key = latest();
        assertEquals("com.miui.cloudservice", key.appId);
        assertEquals(1, key.version);
        assertEquals(32, key.appKey.length);
        assertArrayEquals(key.appKey, latest().appKey);

        // another device of the account: it restores the master key, then gets the same app key
        AndroidKeyStoreProvider.install();
        // With a new keystore provider and no stored app keys, as on a newly set-up device, no key
        // comes back until the master key is restored.
        AppKeyDao.clear();
        assertNull(latest());
        KeysDevice.background(() -> {
            new MasterKeyManager(device.app).restoreMasterKey("1234");
            return null;
        });
        assertArrayEquals(key.appKey, latest().appKey);

        // Only version 1 exists, so asking for version 7 makes getResult throw ApiException with
        // code 1204.
        OnGetAppKeyCallback missing = new OnGetAppKeyCallback();
        service.getAppKeyInfoByVersion(NAME_SPACE, 7, "Notes", missing);
        try {
            missing.getResult();
            throw new AssertionError("version 7 does not exist");
        } catch (exception.ApiException e) {
            assertEquals(1204, e.code);
        }
    }
}
