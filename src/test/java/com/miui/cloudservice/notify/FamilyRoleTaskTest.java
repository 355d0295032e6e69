/*
 * Checks that the family role fetched from the local cloud server decides whether storage
 * notifications are allowed: an Organizer who is sharing qualifies and a Sharer does not. Each
 * test runs signed in as user 1001 under a China default locale with master sync on, and query()
 * runs a fresh FamilyRoleTask to completion before its result is read.
 */
package com.miui.cloudservice.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;

import com.miui.cloudservice.SignIn;

import java.util.Locale;

import localserver.CloudServer;

import miui.cloud.sync.FamilyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FamilyRoleTaskTest {
    private CloudServer server;
    private Locale locale;

    @Before
    public void signedInOnAChinaPhone() throws Exception {
        // The default locale is shared by the whole JVM, so the previous one is saved here and put
        // back in stop().
        locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        server = CloudServer.start();
        SignIn.as(server, "1001");
        ContentResolver.setMasterSyncAutomatically(true);
    }

    @After
    public void stop() {
        server.stop();
        Locale.setDefault(locale);
    }

    private FamilyRoleTask.FamilyRoleResult query() throws Exception {
        FamilyRoleTask task = new FamilyRoleTask(RuntimeEnvironment.getApplication());
        task.execute();
        // Polls at most 500 times, about five seconds of sleeping in all. Queued main-looper work
        // runs only when the test idles the looper, so each pass idles it before checking again.
        for (int i = 0; i < 500 && !task.isFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(task.isFinished());
        return task.getResult();
    }

    @Test
    public void familyOrganizerIsToldAboutStorageButASharingMemberIsNot() throws Exception {
        server.store.put("1001", "status/family", "{\"role\":\"Organizer\",\"status\":\"Sharing\"}");
        FamilyInfo organizer = query().roleInfo;
        assertEquals("Organizer", organizer.getRole());
        assertTrue(NotifyHelper.isFamilyNotifiable(organizer));

        // Overwrites the same entry for user 1001. The second query() builds a new task, so it
        // reads the changed role.
        server.store.put("1001", "status/family", "{\"role\":\"Sharer\",\"status\":\"Sharing\"}");
        assertFalse(NotifyHelper.isFamilyNotifiable(query().roleInfo));
    }
}
