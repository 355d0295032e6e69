package com.miui.cloudservice.keybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.miui.cloudservice.R;
import com.miui.cloudservice.velvator.KeysDevice;

import core.MasterKeyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyBoxMainActivityTest {
    private KeysDevice device;

    @Before
    public void setUp() throws Exception {
        device = new KeysDevice();
        LockScreen.set("2468");
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private KeyBoxMainActivity open(String requestType, int verifyMode) {
        Intent intent = new Intent("com.xiaomi.action.BRIVATOR_KEYBOX").setPackage(device.app.getPackageName())
                .putExtra("request_type", requestType).putExtra("appId", "notes").putExtra("verify_mode", verifyMode);
        assertEquals(KeyBoxMainActivity.class.getName(),
                device.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(KeyBoxMainActivity.class, intent).setup().get();
    }

    private static void enter(Activity activity, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.lock_screen_password)).setText(password);
        activity.findViewById(R.id.lock_screen_confirm).performClick();
        KeysDevice.await(() -> activity.isFinishing() || activity.findViewById(R.id.lock_screen_confirm).isEnabled());
    }

    @Test
    public void theLockScreenPasswordGuardsTheNewMasterKey() throws Exception {
        KeyBoxMainActivity activity = open("createMasterKey", 1);
        enter(activity, "1111");
        assertEquals(activity.getString(R.string.lock_screen_wrong),
                ((android.widget.TextView) activity.findViewById(R.id.lock_screen_error)).getText().toString());
        assertNull(new MasterKeyManager(device.app).getInstalledKey());

        enter(activity, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(new MasterKeyManager(device.app).getInstalledKey());
        assertEquals("1", device.server.store.get(device.user, "vault/2/version"));
    }

    @Test
    public void aNewDeviceRecoversTheKeyWithATrustedDevicesLockScreenPassword() throws Exception {
        KeysDevice.background(() -> {
            new MasterKeyManager(device.app).createMasterKey("2468");
            return null;
        });
        localkeystore.AndroidKeyStoreProvider.install();
        LockScreen.set("1357");

        KeyBoxMainActivity activity = open("recoveryMasterKey", 3);
        enter(activity, "1357");
        enter(activity, "0000");
        assertEquals(activity.getString(R.string.lock_screen_other_wrong),
                ((android.widget.TextView) activity.findViewById(R.id.lock_screen_error)).getText().toString());
        assertNull(new MasterKeyManager(device.app).getInstalledKey());

        enter(activity, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(new MasterKeyManager(device.app).getInstalledKey());
    }

    @Test
    public void theProxyChecksTheAccountNeedsAKeyThenForwards() throws Exception {
        Intent request = new Intent().setClass(device.app, KeyBoxProxyActivity.class)
                .putExtra("request_type", "createMasterKey").putExtra("appId", "notes");
        KeyBoxProxyActivity proxy = Robolectric.buildActivity(KeyBoxProxyActivity.class, request).setup().get();
        KeysDevice.await(() -> shadowOf(proxy).peekNextStartedActivityForResult() != null);
        Intent forwarded = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(KeyBoxMainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.xiaomi.action.BRIVATOR_KEYBOX", forwarded.getAction());
        assertEquals("notes", forwarded.getStringExtra("appId"));

        // the account has a key already: nothing to create
        KeysDevice.background(() -> {
            new MasterKeyManager(device.app).createMasterKey("2468");
            return null;
        });
        KeyBoxProxyActivity again = Robolectric.buildActivity(KeyBoxProxyActivity.class, request).setup().get();
        KeysDevice.await(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
