package com.xiaomi.cloudkit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.miui.cloudservice.OtherAppProvider;
import com.miui.cloudservice.SignIn;
import com.xiaomi.cloudkit.CloudKitClient;
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudDataRequest;
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudDataResponse;
import com.xiaomi.cloudkit.dbsync.protocol.CloudToClientDataRequest;
import com.xiaomi.cloudkit.dbsync.protocol.CloudToClientDataResponse;
import com.xiaomi.cloudkit.dbsync.protocol.Record;
import com.xiaomi.cloudkit.dbsync.session.service.DatabaseService;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;

import localserver.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CloudKitServiceTest {
    static final String ZONE = "1#CK#default_scope";
    static final String CONFIG = "<config><pkg>com.example.notes</pkg><env>prod</env><container>"
            + "<schemaVersion>1</schemaVersion><containerName>notes</containerName><containerId>1</containerId>"
            + "<recordZoneId>1</recordZoneId><recordType><name>note</name><databaseName>notes.db</databaseName>"
            + "<field><name>title</name><type>string</type></field></recordType></container></config>";

    /** The notes app's side: its rows, which of them changed since the last sync, and its sync token. */
    public static class NotesProvider extends OtherAppProvider {
        final Map<String, Map<String, String>> rows = new ConcurrentHashMap<>();
        final List<String> changed = new CopyOnWriteArrayList<>();
        final List<String> calls = new CopyOnWriteArrayList<>();
        volatile String syncToken = "";
        volatile int applyResult = 0;
        volatile Bundle serviceError;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            calls.add(method);
            Bundle out = new Bundle();
            switch (method) {
                case "clientToCloudDataRequest": {
                    ArrayList<Record> records = new ArrayList<>();
                    for (String id : changed) {
                        records.add(new Record("note", id, 0, null, rows.get(id), null));
                    }
                    ArrayList<ClientToCloudDataRequest> list = new ArrayList<>();
                    if (!records.isEmpty()) {
                        list.add(new ClientToCloudDataRequest(CloudKitClient.PKG, "1", ZONE, syncToken, records, false));
                    }
                    out.putParcelableArrayList("clientToCloudDataRequest", list);
                    return out;
                }
                case "clientToCloudDataResponse":
                    for (ClientToCloudDataResponse response : extras.<ClientToCloudDataResponse>getParcelableArrayList(method)) {
                        for (Record record : response.getRecords()) {
                            changed.remove(record.getRecordID());
                        }
                        syncToken = response.getSyncToken();
                    }
                    out.putInt("result", 0);
                    return out;
                case "cloudToClientDataRequest":
                    out.putParcelableArrayList(method, new ArrayList<>(Collections.singletonList(
                            new CloudToClientDataRequest(CloudKitClient.PKG, "1", ZONE, syncToken))));
                    return out;
                case "cloudToClientDataResponse":
                    out.putInt("result", applyResult);
                    if (applyResult != 0) {
                        return out;
                    }
                    for (CloudToClientDataResponse response : extras.<CloudToClientDataResponse>getParcelableArrayList(method)) {
                        for (Record record : response.getRecords()) {
                            if (record.getRecordChangeType() == 2) {
                                rows.remove(record.getRecordID());
                            } else {
                                rows.put(record.getRecordID(), record.getContentJson());
                            }
                        }
                        syncToken = response.getSyncToken();
                    }
                    return out;
                case "reportServiceError":
                    serviceError = extras;
                    return null;
                default:
                    return null;
            }
        }
    }

    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static final String SERVER_ZONE = "ck/db/com.example.notes/" + ZONE + "/";
    private final List<SyncStatusResult> statuses = new CopyOnWriteArrayList<>();

    /** The notes app binds CloudKitService and listens to its sync status. */
    private ICloudKitService bind() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudKitService.class);
        IBinder binder = Robolectric.buildService(CloudKitService.class, intent).create().get().onBind(intent);
        ICloudKitService service = ICloudKitService.Stub.asInterface(binder);
        ShadowBinder.setCallingUid(CloudKitClient.UID);
        service.addStatusChangeCallback(new IPkgInfoStatusChangeCallback.Stub() {
            @Override
            public void onStatusChanged(String pkgName, SyncStatusResult result) {
                statuses.add(result);
            }
        });
        return service;
    }

    private SyncStatusResult syncAndWait(ICloudKitService service, String mode) throws Exception {
        Bundle extras = new Bundle();
        if (mode != null) {
            extras.putString("sync_mode", mode);
        }
        service.requestSync(CloudKitClient.PKG, Arrays.asList(ZONE), Collections.emptyList(), extras);
        CloudKitClient.runUntil(() -> !statuses.isEmpty() && !statuses.get(statuses.size() - 1).isSyncing());
        return statuses.get(statuses.size() - 1);
    }

    /** A note another phone wrote: the zone's row at version 1. */
    private void cloudHasNoteFromAnotherPhone() throws Exception {
        server.store.put("1001", SERVER_ZONE + "row/other-1", new JSONObject().put("cloudId", "other-1").put("recordType", "note")
                .put("status", 0).put("eTag", "1").put("contentJson", new JSONObject().put("title", "written elsewhere")).toString());
        server.store.put("1001", SERVER_ZONE + "version", "1");
    }

    private String cloudTitle(String id) throws Exception {
        return new JSONObject(server.store.get("1001", SERVER_ZONE + "row/" + id)).getJSONObject("contentJson").getString("title");
    }

    @Test
    @Config(instrumentedPackages = CloudKitClient.PROCESS + "requestedSyncPushesTheAppsRowsAndBringsBackTheCloudsRows")
    public void requestedSyncPushesTheAppsRowsAndBringsBackTheCloudsRows() throws Exception {
        SignIn.as(server, "1001");
        NotesProvider notes = CloudKitClient.install(NotesProvider.class, CONFIG);
        notes.rows.put("local-1", Collections.singletonMap("title", "written on this phone"));
        notes.changed.add("local-1");
        cloudHasNoteFromAnotherPhone();

        SyncStatusResult last = syncAndWait(bind(), "PULL_PUSH");

        assertFalse(last.getFailReason(), last.isFail());
        assertTrue(last.getSuccessTime() > 0);
        assertEquals("written elsewhere", notes.rows.get("other-1").get("title"));
        assertEquals("written on this phone", cloudTitle("local-1"));
        assertTrue(notes.changed.isEmpty());
        assertEquals("2", notes.syncToken);
        assertTrue(notes.calls.contains("reportDbSyncComplete"));
        CloudKitClient.runUntil(() -> CloudKitClient.services.stream()
                .anyMatch(s -> s instanceof DatabaseService && shadowOf(s).isStoppedBySelf()));
    }

    @Test
    @Config(instrumentedPackages = CloudKitClient.PROCESS + "pushFromBehindTheCloudTakesTheCloudsRowsFirst")
    public void pushFromBehindTheCloudTakesTheCloudsRowsFirst() throws Exception {
        SignIn.as(server, "1001");
        NotesProvider notes = CloudKitClient.install(NotesProvider.class, CONFIG);
        notes.rows.put("local-1", Collections.singletonMap("title", "written on this phone"));
        notes.changed.add("local-1");
        cloudHasNoteFromAnotherPhone();

        SyncStatusResult last = syncAndWait(bind(), null);

        assertFalse(last.isFail());
        assertEquals("written elsewhere", notes.rows.get("other-1").get("title"));
        assertEquals("written on this phone", cloudTitle("local-1"));
        assertEquals("2", notes.syncToken);
    }

    @Test
    @Config(instrumentedPackages = CloudKitClient.PROCESS + "appThatCannotTakeTheCloudsRowsFailsTheSync")
    public void appThatCannotTakeTheCloudsRowsFailsTheSync() throws Exception {
        SignIn.as(server, "1001");
        NotesProvider notes = CloudKitClient.install(NotesProvider.class, CONFIG);
        notes.applyResult = 7;
        cloudHasNoteFromAnotherPhone();

        SyncStatusResult last = syncAndWait(bind(), "PULL_PUSH");

        assertTrue(last.isFail());
        assertEquals("cloudToClientDataResponse got 7", last.getFailReason());
        assertFalse(notes.calls.contains("reportDbSyncError"));
        assertEquals("", notes.syncToken);
    }

    @Test
    @Config(instrumentedPackages = CloudKitClient.PROCESS + "cloudThatTurnsThePullDownFailsTheSync")
    public void cloudThatTurnsThePullDownFailsTheSync() throws Exception {
        SignIn.as(server, "1001");
        NotesProvider notes = CloudKitClient.install(NotesProvider.class, CONFIG);
        cloudHasNoteFromAnotherPhone();
        // The server answers the pull with an error; its route goes ahead of the usual one.
        server.on("GET", "/mic/cloudkit/records/v1/recordszones/sync", call -> CloudServer.Response.ok(
                new JSONObject().put("code", 10008).put("result", "error").put("description", "busy")
                        .put("data", new org.json.JSONArray()).toString()));
        java.lang.reflect.Field field = CloudServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Object> routes = (List<Object>) field.get(server);
        routes.add(0, routes.remove(routes.size() - 1));

        SyncStatusResult last = syncAndWait(bind(), "PULL_PUSH");

        assertTrue(last.isFail());
        assertEquals("", notes.syncToken);
    }

    @Test
    @Config(instrumentedPackages = CloudKitClient.PROCESS + "appThatIsNeitherPreinstalledNorAuthorizedIsRefused")
    public void appThatIsNeitherPreinstalledNorAuthorizedIsRefused() throws Exception {
        SignIn.as(server, "1001");
        NotesProvider notes = CloudKitClient.install(NotesProvider.class, CONFIG, false);
        ICloudKitService service = bind();

        service.requestSync(CloudKitClient.PKG, Arrays.asList(ZONE), Collections.emptyList(), new Bundle());
        CloudKitClient.runUntil(() -> notes.serviceError != null);

        assertEquals(2001, notes.serviceError.getInt("errorCode"));
        assertFalse(service.isSyncing(CloudKitClient.PKG));
        assertEquals(-1, service.getLastSyncTime(CloudKitClient.PKG));
        assertFalse(notes.calls.contains("clientToCloudDataRequest"));
    }

    @Test
    @Config(instrumentedPackages = CloudKitClient.PROCESS + "appInAnotherProcessIsAnsweredThroughTheBinder")
    public void appInAnotherProcessIsAnsweredThroughTheBinder() throws Exception {
        SignIn.as(server, "1001");
        CloudKitClient.install(NotesProvider.class, CONFIG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudKitService.class);
        IBinder local = Robolectric.buildService(CloudKitService.class, intent).create().get().onBind(intent);
        // Another process holds only the binder's handle: calls go through transact.
        IBinder remote = new android.os.Binder() {
            @Override
            public android.os.IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                    throws android.os.RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        ICloudKitService service = ICloudKitService.Stub.asInterface(remote);
        ShadowBinder.setCallingUid(CloudKitClient.UID);

        service.setNetworkSyncStrategy(CloudKitClient.PKG, 1);
        List<SyncStatusResult> results = new CopyOnWriteArrayList<>();
        service.querySyncStatus(Arrays.asList(CloudKitClient.PKG), new ISyncStatusCallback.Stub() {
            @Override
            public void onResult(List<SyncStatusResult> list) {
                results.addAll(list);
            }
        });

        assertEquals(1, service.getNetworkSyncStrategy(CloudKitClient.PKG));
        assertTrue(service.isSyncSwitchOn(CloudKitClient.PKG));
        assertEquals(CloudKitClient.PKG, results.get(0).getPackageName());
        assertTrue(results.get(0).isSyncOn());
        assertFalse(results.get(0).isSyncing());
        assertEquals("com.xiaomi", service.getAccount().type);
        assertEquals("1001", service.getAccount().name);
    }

    @Test
    @Config(instrumentedPackages = CloudKitClient.PROCESS + "createFolderMakesTheNamedFolderUnderThePath")
    public void createFolderMakesTheNamedFolderUnderThePath() throws Exception {
        SignIn.as(server, "1001");
        CloudKitClient.install(NotesProvider.class, CONFIG);

        SyncCloudFileInfo folder = bind().createFolder("0", "Trips");

        assertEquals("Trips", folder.name);
        assertEquals("0", folder.parentId);
    }
}
