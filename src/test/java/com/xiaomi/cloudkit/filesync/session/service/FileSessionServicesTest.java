package com.xiaomi.cloudkit.filesync.session.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.miui.cloudservice.OtherAppProvider;
import com.miui.cloudservice.SignIn;
import com.xiaomi.cloudkit.CloudKitClient;
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager;
import com.xiaomi.cloudkit.filesync.protocol.CKFileSyncData;
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileItemInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileOperation;
import com.xiaomi.cloudkit.filesync.protocol.FileOperationResponse;
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;
import com.xiaomi.cloudkit.service.CloudKitService;
import com.xiaomi.cloudkit.service.ICloudKitService;

import localserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileSessionServicesTest {
    static final String CONTAINER = "files";
    static final String ZONE = CONTAINER + "#CK#default_scope";
    static final String CONFIG = "<config><pkg>com.example.notes</pkg><env>prod</env><container><schemaVersion>1</schemaVersion>"
            + "<containerName>files</containerName><containerId>2</containerId><recordZoneId>2</recordZoneId></container></config>";

    /** The notes app's side of file sync: the one transfer it asks for, its view of the cloud, its answers. */
    public static class FilesProvider extends OtherAppProvider {
        volatile Parcelable wanted;
        volatile String syncToken = "0";
        final Map<Integer, SyncCloudFileInfo> done = new ConcurrentHashMap<>();
        final Map<String, SyncCloudFileInfo> cloud = new ConcurrentHashMap<>();
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            calls.add(method);
            Bundle out = new Bundle();
            switch (method) {
                case "getSyncFileToken":
                    out.putString("sync_token", syncToken);
                    return out;
                case "fileSync": {
                    // The data crosses into the app's process as a parcel, as the binder carries it.
                    Parcel p = parcel(CKFileSyncData.CREATOR.createFromParcel(parcel(extras.getParcelable("CKFileSyncData"))));
                    p.readString();
                    p.readByte();
                    syncToken = p.readString();
                    List<SyncCloudFileInfo> files = new ArrayList<>();
                    p.readList(files, SyncCloudFileInfo.class.getClassLoader());
                    for (SyncCloudFileInfo file : files) {
                        cloud.put(file.id, file);
                    }
                    out.putString("status", "ok");
                    return out;
                }
                case "getFileOperationUploadType":
                case "getFileOperationDownloadType": {
                    ArrayList<FileOperation> tasks = new ArrayList<>();
                    Parcelable want = wanted;
                    if (want instanceof FileUploadInfo == method.endsWith("UploadType") && want != null) {
                        tasks.add(new FileOperation(want instanceof FileUploadInfo ? 2 : 1, want));
                    }
                    out.putParcelableArrayList("tasks", tasks);
                    return out;
                }
                case "fileOperationResponse": {
                    Parcel p = parcel(extras.getParcelable("response"));
                    FileOperation operation = p.readParcelable(FileOperation.class.getClassLoader());
                    if (p.readInt() == 0) {
                        wanted = null;
                        SyncCloudFileInfo result = p.readParcelable(SyncCloudFileInfo.class.getClassLoader());
                        done.put(operation.getType(), result != null ? result : ManagementProtocolRecord.NONE);
                    }
                    return null;
                }
                case "downloadFileCanMove":
                    out.putBoolean("canMove", true);
                    return out;
                default:
                    return null;
            }
        }

        private static Parcel parcel(Parcelable value) {
            Parcel p = Parcel.obtain();
            value.writeToParcel(p, 0);
            p.setDataPosition(0);
            return p;
        }
    }

    /** Marks a download answered without a cloud record. */
    static final class ManagementProtocolRecord {
        static final SyncCloudFileInfo NONE = new SyncCloudFileInfo(null, null, 0, 0, 0, 0, null, null, null, null, 0, null, null, null, false);
    }

    /** An upload of path as the app's SDK sends it (a parcel). */
    static FileUploadInfo upload(File path, String sha1) {
        Parcel p = Parcel.obtain();
        p.writeParcelable(new FileItemInfo("", sha1, path.lastModified(), path.lastModified()), 0);
        p.writeString(path.getName());
        p.writeString(path.getPath());
        p.writeString("0");
        p.writeString(FileUploadInfo.CHANNEL_APP);
        p.writeString(null);
        p.writeByte((byte) 0);
        p.writeLong(path.length());
        p.writeLong(System.currentTimeMillis());
        p.writeString(CloudKitClient.PKG);
        p.writeString(CONTAINER);
        p.writeLong(0);
        p.setDataPosition(0);
        return FileUploadInfo.CREATOR.createFromParcel(p);
    }

    /** A download of the cloud file into path. */
    static FileDownloadInfo download(SyncCloudFileInfo file, File path) {
        Parcel p = Parcel.obtain();
        p.writeString(file.id);
        p.writeString(file.name);
        p.writeString(file.sha1);
        p.writeString(path.getPath());
        p.writeByte((byte) 0);
        p.writeByte((byte) 0);
        p.writeLong(System.currentTimeMillis());
        p.writeLong(file.size);
        p.writeString(CloudKitClient.PKG);
        p.writeString(CONTAINER);
        p.writeLong(0);
        p.setDataPosition(0);
        return FileDownloadInfo.CREATOR.createFromParcel(p);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String title(List<Service> started, Class<? extends Service> cls) {
        Service service = started.stream().filter(cls::isInstance).findFirst().orElseThrow(AssertionError::new);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(service.getClass().getSimpleName() + " shows no notification", notification);
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    @Config(instrumentedPackages = CloudKitClient.PROCESS + "fileSessionUploadsTheAppsFileAndDownloadsItBackByItsRecord")
    public void fileSessionUploadsTheAppsFileAndDownloadsItBackByItsRecord() throws Exception {
        SignIn.as(server, "1001");
        FilesProvider files = CloudKitClient.install(FilesProvider.class, CONFIG);
        File note = folder.newFile("note.bin");
        byte[] content = new byte[200_000];
        new java.util.Random(7).nextBytes(content);
        Files.write(note.toPath(), content);
        StringBuilder sha1 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(content)) {
            sha1.append(String.format("%02x", b));
        }
        files.wanted = upload(note, sha1.toString());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudKitService.class);
        ICloudKitService service = ICloudKitService.Stub.asInterface(
                Robolectric.buildService(CloudKitService.class, intent).create().get().onBind(intent));
        ShadowBinder.setCallingUid(CloudKitClient.UID);
        service.requestSync(CloudKitClient.PKG, Collections.emptyList(), Collections.singletonList(ZONE), new Bundle());
        List<Service> started = CloudKitClient.runUntil(() -> files.done.containsKey(2)
                && !service.isSyncing(CloudKitClient.PKG));

        SyncCloudFileInfo uploaded = files.done.get(2);
        assertEquals("note.bin", uploaded.name);
        assertEquals(sha1.toString(), uploaded.sha1);
        assertEquals(content.length, uploaded.size);
        assertEquals("Syncing files", title(started, SyncSessionService.class));
        assertEquals("Uploading files", title(started, UploadSessionService.class));

        assertTrue(note.delete());
        files.wanted = download(uploaded, note);
        service.requestSync(CloudKitClient.PKG, Collections.emptyList(), Collections.singletonList(ZONE), new Bundle());
        started = CloudKitClient.runUntil(() -> files.done.containsKey(1) && !service.isSyncing(CloudKitClient.PKG));

        assertArrayEquals(content, Files.readAllBytes(note.toPath()));
        assertTrue(files.cloud.containsKey(uploaded.id));
        assertEquals("Downloading files", title(started, DownloadSessionService.class));
        assertEquals(SchedulingManager.Status.SUCCESS.ordinal(), service.getSyncStatus(CloudKitClient.PKG));
    }

    @Test
    @Config(instrumentedPackages = CloudKitClient.PROCESS + "fileSyncWaitsWhileOfflineAndGoesOnWhenConnectivityReturns")
    public void fileSyncWaitsWhileOfflineAndGoesOnWhenConnectivityReturns() throws Exception {
        SignIn.as(server, "1001");
        FilesProvider files = CloudKitClient.install(FilesProvider.class, CONFIG);
        File note = folder.newFile("offline.txt");
        Files.write(note.toPath(), "kept while offline".getBytes("UTF-8"));
        files.wanted = upload(note, "");
        CloudKitClient.setOnline(false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudKitService.class);
        ICloudKitService service = ICloudKitService.Stub.asInterface(
                Robolectric.buildService(CloudKitService.class, intent).create().get().onBind(intent));
        ShadowBinder.setCallingUid(CloudKitClient.UID);
        service.requestSync(CloudKitClient.PKG, Collections.emptyList(), Collections.singletonList(ZONE), new Bundle());
        CloudKitClient.runUntil(() -> files.calls.contains("getSyncFileToken"));
        Thread.sleep(1000);
        CloudKitClient.runUntil(() -> true);
        assertFalse(files.calls.contains("fileSync"));
        assertTrue(service.isSyncing(CloudKitClient.PKG));

        CloudKitClient.setOnline(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CloudKitClient.runUntil(() -> files.done.containsKey(2) && !service.isSyncing(CloudKitClient.PKG));
        assertEquals("offline.txt", files.done.get(2).name);
    }
}
