/*
 * Exercises the sync log provider through ContentResolver.call. A caller with the sync-tag
 * permission must get a remote logger binder in the result bundle, and one without it must get
 * none. In the granted case the test writes a line through the logger and asks it to dump. It
 * pumps the main looper until the dump's ResultReceiver fires, then searches every file under
 * dump/sync_log for the line.
 */
package com.miui.cloudservice.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import app.sync.log.ISyncLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncLogProviderTest {
    private static final android.net.Uri URI = android.net.Uri.parse("content://com.miui.cloudservice.SyncLogProvider");
    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Before
    public void setUp() throws Exception {
        // the process-wide log file sender is made with the first application; each test has its own
        java.lang.reflect.Field logger = SyncLogProvider.SyncLogManagerHolder.class.getDeclaredField("logger");
        logger.setAccessible(true);
        // Field.set with a null target writes the static field, so the holder has no logger left
        // from an earlier test.
        logger.set(null, null);
    }

    /**
     * Calls OPEN_SYNC_LOG for the notes authority and returns the bundle that holds the logger
     * binder, if there is one.
     */
    private Bundle open() {
        Bundle extras = new Bundle();
        extras.putString("sync_log_key_authority", "notes");
        return app.getContentResolver().call(URI, "OPEN_SYNC_LOG", null, extras);
    }

    /**
     * Joins the contents of every file below dir, descending into subdirectories. listFiles gives
     * null for a missing directory, which is read as empty, so a missing dump fails the contains
     * check instead of throwing.
     */
    private static String readAll(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            sb.append(f.isDirectory() ? readAll(f) : new String(Files.readAllBytes(f.toPath())));
        }
        return sb.toString();
    }

    @Test
    public void aSyncAdapterWritesItsLinesIntoTheSyncLog() throws Exception {
        shadowOf(app).grantPermissions("com.xiaomi.permission.SYNC_TAG_DATA");
        ISyncLogger logger = ISyncLogger.Stub.asInterface(open().getBinder("sync_log_key_remote_logger"));
        assertNotNull(logger);

        logger.writeLog("NotesSync", "pushed 3 notes");
        CountDownLatch dumped = new CountDownLatch(1);
        // The receiver's Handler is on the main looper, which Robolectric runs only when idled, so
        // the loop below alternates idling with short awaits.
        logger.dumpLogs(new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                dumped.countDown();
            }
        });
        // At most 1500 rounds of 20 ms, about 30 seconds, before the latch count is checked.
        for (int i = 0; i < 1500 && !dumped.await(20, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, dumped.getCount());

        assertTrue(readAll(new File(app.getFilesDir(), "dump/sync_log")).contains("pushed 3 notes"));
    }

    @Test
    public void aCallerWithoutThePermissionGetsNoLogger() {
        shadowOf(app).denyPermissions("com.xiaomi.permission.SYNC_TAG_DATA");

        // The call still returns a bundle when the permission is denied, only without the binder.
        assertNull(open().getBinder("sync_log_key_remote_logger"));
    }
}
