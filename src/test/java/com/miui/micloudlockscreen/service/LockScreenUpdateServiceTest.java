/*
 * Tests that the lock screen update service escrows the lock screen PIN to the cloud. The binder
 * call passes the lock type and version with a callback, and the callback encrypts a PIN to the
 * public key it receives. A PIN upload job then sends the result to the server. setUp installs the
 * local key store, starts the server, sets ANDROID_ID and signs in user 1001. The second test
 * stops the server before the job runs, then starts a new one so that the @After method has a
 * server to stop.
 */
package com.miui.micloudlockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.SignIn;
import com.miui.micloudlockscreen.ILockScreenUpdate;
import com.miui.micloudlockscreen.IRequestSecretPinCallback;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import localkeystore.AndroidKeyStoreProvider;
import localserver.CloudServer;

import miui.net.CloudManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

@RunWith(RobolectricTestRunner.class)
public class LockScreenUpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        server = CloudServer.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c0d11e4b7a5");
        SignIn.as(server, "1001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The lock screen's side: encrypts its PIN to the public key the service hands out. */
    private static class LockScreen extends IRequestSecretPinCallback.Stub {
        /**
         * Records the account name the service passes in and the base64 ciphertext it returned,
         * for comparison with the server's copy.
         */
        String account;
        String sentPin;

        /**
         * Decodes the base64 X.509 public key, encrypts the fixed PIN with RSA OAEP using SHA-256
         * and MGF1, and returns the base64 ciphertext; any failure is rethrown as
         * IllegalStateException.
         */
        @Override
        public String onRequestResult(String publicKey, String accountName) {
            try {
                account = accountName;
                PublicKey key = KeyFactory.getInstance("RSA")
                        .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
                Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                sentPin = Base64.encodeToString(cipher.doFinal("135790".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
                return sentPin;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void updatedLockScreenPinIsEscrowedToTheCloud() throws Exception {
        ILockScreenUpdate binder = ILockScreenUpdate.Stub.asInterface(
                Robolectric.buildService(LockScreenUpdateService.class).create().get().onBind(new Intent()));
        LockScreen lockScreen = new LockScreen();

        // Lock type 2 and lock version 7 go in here and come back from the server as the strings
        // "2" and "7".
        binder.onLockScreenUpdated(2, 7, lockScreen);
        // Runs the job under the PIN upload id from e3.CloudSyncManager, which the binder call
        // left scheduled.
        ShadowJobService job = JobRunner.run(e3.CloudSyncManager.JOB_ID_PIN_UPLOAD);

        assertEquals("1001", lockScreen.account);
        assertFalse(job.getIsRescheduleNeeded());
        // The escrow is stored under the signed-in user at lockscreen/ followed by this device's
        // id.
        String stored = server.store.get("1001", "lockscreen/" + CloudManager.getDeviceId(app));
        assertNotNull(stored);
        JSONObject escrow = new JSONObject(stored);
        assertEquals(lockScreen.sentPin, escrow.getString("pin"));
        assertEquals("2", escrow.getString("lockType"));
        assertEquals("7", escrow.getString("lockVersion"));
        // only this app's key opens the escrowed PIN
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // Loads the key store installed in setUp and decrypts the escrowed PIN with the private
        // key under lock_screen_pin_alias; getting the plain PIN back shows that key pairs with
        // the public key handed to the callback.
        keyStore.load(null);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, (PrivateKey) keyStore.getKey("lock_screen_pin_alias", null));
        assertEquals("135790", new String(cipher.doFinal(Base64.decode(escrow.getString("pin"), Base64.NO_WRAP)), StandardCharsets.UTF_8));
    }

    @Test
    public void uploadRefusedByTheServerIsRetried() throws Exception {
        ILockScreenUpdate binder = ILockScreenUpdate.Stub.asInterface(
                Robolectric.buildService(LockScreenUpdateService.class).create().get().onBind(new Intent()));
        binder.onLockScreenUpdated(2, 7, new LockScreen());
        // Stopping the server after the binder call but before the job makes the upload fail, so
        // the job must ask for a reschedule.
        server.stop();

        ShadowJobService job = JobRunner.run(e3.CloudSyncManager.JOB_ID_PIN_UPLOAD);
        assertTrue(job.getIsRescheduleNeeded());
        // A new server is started so the @After method has a running server to stop.
        server = CloudServer.start();
    }
}
