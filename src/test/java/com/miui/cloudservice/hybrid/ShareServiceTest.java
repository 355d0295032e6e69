/*
 * Binds the share service directly through onBind and drives it with Messenger messages. A message
 * with what=1 that carries a resource bundle must start the share entrance activity, with the
 * bundle's fields translated into its extras. Any other what starts nothing. The message reaches
 * the service through a handler queue, so each test idles the main looper before looking for a
 * started activity.
 */
package com.miui.cloudservice.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.miui.cloudservice.ui.sharesdk.ShareEntranceActivity;

import app.mode.SelectionMode;
import app.resource.ChannelParamsFiller;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class ShareServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new service instance and wraps its binder, so tests share no service
     * state. The service is only created, never started or destroyed.
     */
    private Messenger bind() {
        ServiceController<ShareService> controller = Robolectric.buildService(ShareService.class).create();
        IBinder binder = controller.get().onBind(new Intent(app, ShareService.class));
        return new Messenger(binder);
    }

    @Test
    public void aShareMessageOpensTheShareEntranceWithTheCallersResource() throws Exception {
        Bundle data = new Bundle();
        data.putString("appId", "gallery");
        data.putString("resId", "album-7");
        data.putString("subResId", "photos");
        // The index array becomes the permission id list extra and the default-checked array
        // becomes the default-checked list, both read back as Integer ArrayLists.
        data.putIntArray("indexList", new int[]{1, 3});
        data.putString("extraInfo", "from-gallery");
        data.putString("shareContentStr", "Holiday");
        data.putIntArray("defaultCheckedIndexList", new int[]{3});
        // Code 1 is the message that opens the share page. The second test shows that code 2 does
        // nothing.
        Message message = Message.obtain(null, 1);
        message.setData(data);

        bind().send(message);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, ShareEntranceActivity.class), started.getComponent());
        assertEquals("gallery", started.getStringExtra("share_app_id"));
        // The package name reported is this app's own; the bundle does not supply it. The SDK
        // version extra is fixed at 20.
        assertEquals(app.getPackageName(), started.getStringExtra("share_package_name"));
        assertEquals(20, started.getIntExtra("share_sdk_version", 0));
        assertEquals(Arrays.asList(1, 3), started.getIntegerArrayListExtra("share_permission_id_list"));
        assertEquals(Arrays.asList(3), started.getIntegerArrayListExtra("share_permission_default_checked_permission_id_list"));
        // The choose mode is sent as the enum's ordinal int, so the test compares ordinals.
        assertEquals(SelectionMode.MODE_MULTIPLE.ordinal(), started.getIntExtra("share_permission_choose_mode", -1));
        // extraInfo and shareContentStr travel together inside one parcelable, as its invite extra
        // and update reason fields.
        ChannelParamsFiller extension = started.getParcelableExtra("share_server_extension");
        assertEquals("from-gallery", extension.inviteExtra);
        assertEquals("Holiday", extension.updateReason);
        // A service has no task of its own, so the platform requires the new-task flag to start an
        // activity from it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void otherMessagesStartNothing() throws Exception {
        bind().send(Message.obtain(null, 2));
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity returns null when nothing was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
