package com.miui.cloudservice.velvator.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.hsm.config.StatusProvider;
import app.velvator.exception.VelvaTorWrappedException;
import app.velvator.protocol.VelvaTorProtocolClient;

import com.miui.cloudservice.velvator.KeysDevice;

import javax.crypto.Cipher;

import localkeystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velvator.format.AesCbcCipher;

@RunWith(RobolectricTestRunner.class)
public class VelvaTorFactoryTest {
    private KeysDevice device;

    @Before
    public void setUp() throws Exception {
        device = new KeysDevice();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void aCreatedKeyIsRestoredOnANewDeviceOnlyWithItsPassword() throws Exception {
        VelvaTorFactory.VelvaTor velvaTor = VelvaTorFactory.create(device.app, device.account);
        assertNull(velvaTor.getKey());
        StatusProvider status = KeysDevice.background(velvaTor::getCredential);
        assertFalse(status.isEnabled());
        assertTrue(status.isActive());
        KeysDevice.background(() -> {
            velvaTor.removeCredential(status, "1234");
            return null;
        });
        AesCbcCipher key = velvaTor.getKey();
        assertNotNull(key);
        assertEquals(1, key.header.low);
        AesCbcCipher.CipherWithIv enc = key.createEncryptor();
        byte[] secret = enc.cipher.doFinal("secret".getBytes());

        // a new device: an empty key store; the server still holds the account's key
        AndroidKeyStoreProvider.install();
        assertNull(velvaTor.getKey());
        StatusProvider again = KeysDevice.background(velvaTor::getCredential);
        assertTrue(again.isEnabled());
        assertEquals(1, again.getVersion());
        try {
            KeysDevice.background(() -> {
                velvaTor.updateCredential(again, "9999");
                return null;
            });
            throw new AssertionError("a wrong password restored the key");
        } catch (java.util.concurrent.ExecutionException e) {
            VelvaTorProtocolClient.ServerErrorException cause =
                    (VelvaTorProtocolClient.ServerErrorException) ((VelvaTorWrappedException) e.getCause()).getCause();
            assertEquals(10041091, cause.code);
        }
        assertNull(velvaTor.getKey());
        KeysDevice.background(() -> {
            velvaTor.updateCredential(KeysDevice.background(velvaTor::getCredential), "1234");
            return null;
        });
        Cipher dec = velvaTor.getKey().createDecryptor(enc.iv);
        assertArrayEquals("secret".getBytes(), dec.doFinal(secret));
    }
}
