package com.miui.cloudservice.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.miui.cloudservice.SignIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import localprovider.WifiProvider;
import localserver.CloudServer;

import miui.net.IWifiShareManagerResponse;
import miui.net.IWifiShareManagerService;
import miui.provider.Wifi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WifiShareServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private Account account;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
        Robolectric.setupContentProvider(WifiProvider.class, Wifi.AUTHORITY);
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Resolves the action to this app's service through the manifest, as the Wi-Fi settings app does, and starts it. */
    @SuppressWarnings("unchecked")
    private ServiceController<WifiShareService> start(String action) throws Exception {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        assertNotNull(action, resolved);
        ServiceController<WifiShareService> controller = Robolectric.buildService(
                (Class<WifiShareService>) Class.forName(resolved.serviceInfo.name), intent);
        controller.create().startCommand(0, 1);
        return controller;
    }

    private int shareState() {
        try (Cursor c = resolver.query(Wifi.CONTENT_URI, new String[] {"share_state"}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void aSharedNetworkIsUploadedAndAnotherPhoneDownloadsItsPassword() throws Exception {
        ContentValues cafe = new ContentValues();
        cafe.put("uuid", "12");
        cafe.put("ssid", "\"Cafe\"");
        cafe.put("bssid", "aa:bb:cc:dd:ee:ff");
        cafe.put("psk", "latte2024");
        cafe.put("share_state", 1);
        resolver.insert(Wifi.WIFI_URI, cafe);

        ServiceController<WifiShareService> controller = start("com.xiaomi.action.WIFI_SHARE_UPLOAD");
        await(() -> shareState() == 2);
        assertEquals(2, shareState());

        IWifiShareManagerService service = IWifiShareManagerService.Stub.asInterface(
                controller.get().onBind(new Intent("com.xiaomi.action.WIFI_SHARE_DOWNLOAD")
                        .setPackage(app.getPackageName())));
        assertEquals("result", downloadCafe(service));
        try (Cursor c = resolver.query(Wifi.WifiShare.CONTENT_URI, new String[] {"bssid", "psk", "share_state"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("aa:bb:cc:dd:ee:ff", c.getString(0));
            assertEquals("latte2024", c.getString(1));
            assertEquals(5, c.getInt(2));
        }
    }

    @Test
    public void theConnectResultOfADownloadedNetworkIsReportedOnce() throws Exception {
        // the Wi-Fi settings app recorded that the downloaded password connected
        ContentValues cafe = new ContentValues();
        cafe.put("ssid", "\"Cafe\"");
        cafe.put("bssid", "aa:bb:cc:dd:ee:ff");
        cafe.put("psk", "latte2024");
        cafe.put("share_state", 5);
        cafe.put("share_connect_state", 1);
        resolver.insert(Wifi.WifiShare.CONTENT_URI, cafe);

        start("com.xiaomi.action.WIFI_SHARE_FEEDBACK");
        await(() -> server.store.get(null, "wifishare/report/aa:bb:cc:dd:ee:ff") != null);

        assertEquals("connectSucc", server.store.get(null, "wifishare/report/aa:bb:cc:dd:ee:ff"));
        await(() -> feedback() == 1);
        assertEquals(1, feedback());
    }

    private int feedback() {
        try (Cursor c = resolver.query(Wifi.WifiShare.CONTENT_URI, new String[] {"share_feedback"}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void everyKeyTheServerHasForADownloadedNetworkIsStored() throws Exception {
        // an earlier download stored the network's one key then
        ContentValues cafe = new ContentValues();
        cafe.put("ssid", "\"Cafe\"");
        cafe.put("bssid", "aa:bb:cc:dd:ee:ff");
        cafe.put("psk", "latte2024");
        cafe.put("share_state", 5);
        resolver.insert(Wifi.WifiShare.CONTENT_URI, cafe);
        server.store.put(null, "wifishare/aa:bb:cc:dd:ee:ff", new JSONObject().put("bssid", "aa:bb:cc:dd:ee:ff")
                .put("ssid", "\"Cafe\"").put("psk", "[\"latte2024\",\"mocha2025\"]").toString());

        // the Wi-Fi settings app binds to the service and asks for the network's keys
        IWifiShareManagerService service = IWifiShareManagerService.Stub.asInterface(
                Robolectric.buildService(WifiShareService.class).create().get().onBind(
                        new Intent("com.xiaomi.action.WIFI_SHARE_DOWNLOAD").setPackage(app.getPackageName())));
        assertEquals("result", downloadCafe(service));
        try (Cursor c = resolver.query(Wifi.WifiShare.CONTENT_URI, new String[] {"psk"}, "bssid=?",
                new String[] {"aa:bb:cc:dd:ee:ff"}, "psk")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("latte2024", c.getString(0));
            c.moveToNext();
            assertEquals("mocha2025", c.getString(0));
        }
    }

    /** Asks the service for the cafe's keys, as the Wi-Fi settings app does, and waits for the answer. */
    private String downloadCafe(IWifiShareManagerService service) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        Bundle wanted = new Bundle();
        wanted.putStringArrayList("miui.intent.extra.BSSIDS", new ArrayList<>(Arrays.asList("aa:bb:cc:dd:ee:ff")));
        wanted.putStringArrayList("miui.intent.extra.BSSID", new ArrayList<>(Arrays.asList("\"Cafe\"")));
        service.downloadWifi(new IWifiShareManagerResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                answer.set("result");
            }

            @Override
            public void onError(int errorCode, String errorMessage, Bundle extras) {
                answer.set("error " + errorCode);
            }
        }, account, wanted);
        await(() -> answer.get() != null);
        return answer.get();
    }
}
