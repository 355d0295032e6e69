/*
 * Checks that the clipboard service's download puts text shared by another device onto this
 * device's clipboard, and that it fetches nothing while clipboard sync is off. Setup seeds the
 * local cloud server with one text record, r1, at version 1 for user 1001. Each test then drives
 * the service through download() and inspects the system ClipboardManager.
 */
package com.miui.cloudservice.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;

import com.miui.cloudservice.SignIn;

import localserver.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
        // another device of the account copied a text to the shared clipboard
        server.store.put("1001", "pdc/clipboard/clipboard/record/r1", new JSONObject().put("eTag", 1).put("id", "r1")
                .put("type", "text").put("status", "NORMAL").put("content", new JSONObject().put("text", "copied on the pad")).toString());
        server.store.put("1001", "pdc/clipboard/clipboard/version", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the service and runs onHandleIntent on a worker thread, off the main thread.
     * Meanwhile, this thread keeps idling the main looper so that anything the service posts there
     * can run. The loop joins the worker in 20 ms steps and has no overall time limit, so it ends
     * only when the worker finishes.
     */
    private void download() throws Exception {
        Intent intent = new Intent("DOWNLOAD_CLIPBOARD");
        ClipboardService service = Robolectric.buildService(ClipboardService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
    }

    @Test
    public void downloadSetsTheSharedTextAsTheClipboard() throws Exception {
        // This switch is the only difference from the other test. With auto-sync on for the
        // clipboard authority, the download goes ahead.
        ContentResolver.setSyncAutomatically(account, ClipboardSyncManager.AUTHORITY, true);

        download();

        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("copied on the pad", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void nothingIsFetchedWhileClipboardSyncIsOff() throws Exception {
        // Auto-sync is never turned on here, so the seeded record must not reach the clipboard.
        download();

        assertFalse(app.getSystemService(ClipboardManager.class).hasPrimaryClip());
    }
}
