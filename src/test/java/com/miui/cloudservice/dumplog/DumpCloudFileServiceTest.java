/*
 * Checks the cloud-file dump flow end to end. A content provider posing as another app's dump
 * provider lists two paths, and the package manager is taught to resolve the dump action to that
 * provider. A broadcast to DumpCloudFileReceiver starts DumpCloudFileService, which copies each
 * listed file into cloudDump/<package> under the app's external files folder. The test polls for
 * the copied file, compares its contents, and checks that the path climbing out of the provider's
 * root was not copied outside the package folder.
 */
package com.miui.cloudservice.dumplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import com.miui.cloudservice.OtherAppProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DumpCloudFileServiceTest {
    private static final String AUTHORITY = "com.example.notes.dump";

    /** Another app's dump provider: lists its dump files and opens them. */
    public static class NotesDumpProvider extends OtherAppProvider {
        /**
         * Static because Robolectric builds the provider instance itself; the test must set it
         * before the provider is created, and it stays shared across tests in the class.
         */
        static File root;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            if ("getDumpFilePaths".equals(method)) {
                // Lists one path that climbs out of root and one inside it; any method other than
                // getDumpFilePaths gets an empty bundle.
                result.putStringArrayList("dumpFilePaths", new ArrayList<>(Arrays.asList("../escape.log", "logs/sync.log")));
            }
            return result;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the requested path under root read-only, so "../escape.log" would reach the
            // file written beside the dump folder.
            return ParcelFileDescriptor.open(new File(root, uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dumpCopiesWhatEachDumpProviderListsIntoItsPackageFolder() throws Exception {
        // The temp layout is notes/escape.log containing "outside" and notes/dump/logs/sync.log
        // containing "synced 3 notes", with notes/dump as the provider's root.
        File notes = Files.createTempDirectory("notes").toFile();
        Files.write(new File(notes, "escape.log").toPath(), "outside".getBytes(StandardCharsets.UTF_8));
        NotesDumpProvider.root = new File(notes, "dump");
        new File(NotesDumpProvider.root, "logs").mkdirs();
        Files.write(new File(NotesDumpProvider.root, "logs/sync.log").toPath(), "synced 3 notes".getBytes(StandardCharsets.UTF_8));
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = "com.example.notes";
        provider.name = NotesDumpProvider.class.getName();
        // Creating with this ProviderInfo registers the provider under the authority and package
        // name set just above.
        Robolectric.buildContentProvider(NotesDumpProvider.class).create(provider);
        ResolveInfo resolved = new ResolveInfo();
        resolved.providerInfo = provider;
        // Resolves the dump action to the provider so the service can discover it through the
        // package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.miui.action.ACTION_DUMP_CLOUD_FILE"), resolved);

        // The explicit component routes the broadcast to the receiver; idling delivers it so the
        // service start it triggers is recorded.
        app.sendBroadcast(new Intent("com.miui.action.DUMP_CLOUD_FILE").setComponent(new ComponentName(app, DumpCloudFileReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DumpCloudFileService.class.getName(), start.getComponent().getClassName());
        // The service is built with the receiver's own start intent, so whatever extras the
        // receiver set reach it unchanged.
        Robolectric.buildService(DumpCloudFileService.class, start).create().startCommand(0, 1);

        File dumped = new File(app.getExternalFilesDir(null), "cloudDump/com.example.notes/logs/sync.log");
        // Waits up to 500 tries of 10 ms, 5 seconds, for the copy to appear; the extra 50 ms
        // allows for the file existing before all bytes are written.
        for (int i = 0; i < 500 && !dumped.exists(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        assertEquals("synced 3 notes", new String(Files.readAllBytes(dumped.toPath()), StandardCharsets.UTF_8));
        // A path leading out of the package's folder is not followed.
        assertFalse(new File(app.getExternalFilesDir(null), "cloudDump/escape.log").exists());
    }
}
