package com.miui.cloudservice.velvator.binder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.evrirex.VelvaTorKeyInfo;
import app.hsm.config.StatusProvider;

import com.miui.cloudservice.velvator.KeysDevice;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;
import com.xiaomi.micloudkeybag.IBrivaTorVelvaTorService;
import com.xiaomi.micloudkeybag.OnVelvaTorCallFinishedListener;
import com.xiaomi.micloudkeybag.ResultCodeException;

import localkeystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrivaTorVelvaTorServiceTest {
    @Rule
    public final KeysDevice device = new KeysDevice();
    private IBrivaTorVelvaTorService service;

    static class Bytes extends OnVelvaTorCallFinishedListener<byte[]> {
        @Override
        public void onEncryptFinished(int resultCode, byte[] out) {
            setResult(resultCode, out);
        }

        @Override
        public void onDecryptFinished(int resultCode, byte[] out) {
            setResult(resultCode, out);
        }
    }

    static class Supported extends OnVelvaTorCallFinishedListener<Boolean> {
        @Override
        public void onIsSupportedFinished(int resultCode, boolean supported) {
            setResult(resultCode, supported);
        }
    }

    @Before
    public void setUp() throws Exception {
        service = IBrivaTorVelvaTorService.Stub.asInterface(
                Robolectric.buildService(BrivaTorVelvaTorService.class).create().get().onBind(new Intent()));
    }

    private byte[] call(boolean encrypt, byte[] data, long version) throws Exception {
        Bytes answer = new Bytes();
        if (encrypt) {
            service.encrypt(device.account, data, version, answer);
        } else {
            service.decrypt(device.account, data, version, answer);
        }
        return answer.getResult();
    }

    @Test
    public void appsEncryptWithTheMasterKeyAndDecryptOnAnotherDevice() throws Exception {
        assertEquals(1, service.getServiceVersion());
        Supported supported = new Supported();
        service.isSupported(device.account, supported);
        assertTrue(supported.getResult());
        assertTrue(service.isLastSupported(device.account));

        VelvaTorFactory.VelvaTor velvaTor = VelvaTorFactory.create(device.app, device.account);
        StatusProvider status = KeysDevice.background(velvaTor::getCredential);
        KeysDevice.background(() -> {
            velvaTor.removeCredential(status, "s3cret");
            return null;
        });
        VelvaTorKeyInfo info = service.getInstalledKeyInfo(device.account);
        assertEquals(1, info.version);
        byte[] secret = call(true, "password: hunter2".getBytes(), 1);

        try {
            call(false, secret, 2);
            throw new AssertionError("a newer key version than the installed one was used");
        } catch (ResultCodeException e) {
            assertEquals(-300, e.getResultCode());
        }

        // another device of the account restores the key and reads the data
        AndroidKeyStoreProvider.install();
        KeysDevice.background(() -> {
            velvaTor.updateCredential(velvaTor.getCredential(), "s3cret");
            return null;
        });
        assertArrayEquals("password: hunter2".getBytes(), call(false, secret, 1));
    }

    @Test
    public void aPayloadWithANegativeLengthIsAnsweredAsMalformed() throws Exception {
        VelvaTorFactory.VelvaTor velvaTor = VelvaTorFactory.create(device.app, device.account);
        StatusProvider status = KeysDevice.background(velvaTor::getCredential);
        KeysDevice.background(() -> {
            velvaTor.removeCredential(status, "s3cret");
            return null;
        });
        // version 0, then a ciphertext length of -1
        byte[] payload = {0, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 1, 2, 3, 4};
        try {
            call(false, payload, 1);
            throw new AssertionError("a malformed payload was decrypted");
        } catch (ResultCodeException e) {
            assertEquals(-500, e.getResultCode());
        }
    }
}
