/*
 * Calls the app's AI action provider through ContentResolver with a method name and an action
 * type, and reads the JSON status it returns. The tests show that only execute_action with the
 * activation-info type, from a caller holding the permission, starts the activation page. They
 * also fake the app's task list to check that a page already on top is left alone.
 */
package com.miui.cloudservice.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.miui.cloudservice.ui.DeviceActivationInfoActivity;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;

import action.ActionHelper;

/** The AIoT assistant asks the app, through its provider, to run an action by its type. */
@RunWith(RobolectricTestRunner.class)
public class AIActionProviderTest {
    private static final Uri URI = Uri.parse("content://com.miui.cloudservice.ai.AIActionProvider");
    private static final String ACTIVATION_INFO =
            "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.cloudservice/jumppage/activation_info]:0:1.0";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper after the call, so any work queued there runs before the test checks
     * for a started activity.
     */
    private Bundle call(String method, String type) {
        Bundle extras = new Bundle();
        extras.putString("type", type);
        Bundle reply = app.getContentResolver().call(URI, method, null, extras);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private static int status(Bundle reply) throws Exception {
        // The reply carries its JSON under target_out. target_code is expected to be 0 in every
        // reply here, and status carries the outcome.
        JSONObject out = new JSONObject(reply.getString("target_out"));
        assertEquals(0, out.getInt("target_code"));
        return out.getInt("status");
    }

    @Test
    public void activationInfoActionOpensTheActivationPageUnlessItIsOpen() throws Exception {
        shadowOf(app).grantPermissions(ActionHelper.PERMISSION_AI_ACTION);

        assertEquals(0, status(call("execute_action", ACTIVATION_INFO)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceActivationInfoActivity.class.getName(), started.getComponent().getClassName());
        // Exactly these two flags are expected, so the page opens as the root of a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());

        // The page is now on top of one of the app's tasks: a second request leaves it alone.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        // The shadow activity manager then reports one app task whose top activity is the
        // activation page.
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.topActivity = new ComponentName(app, DeviceActivationInfoActivity.class);
        shadowOf(task).setTaskInfo(info);
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));
        // With the page already on top, the provider answers -10 and starts nothing.
        assertEquals(-10, status(call("execute_action", ACTIVATION_INFO)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void otherActionsAndCallersWithoutThePermissionAreRefused() throws Exception {
        // Without the permission the call returns no bundle at all, rather than a status.
        assertNull(call("execute_action", ACTIVATION_INFO));

        shadowOf(app).grantPermissions(ActionHelper.PERMISSION_AI_ACTION);
        // With the permission, an unknown action type and the query_action method both get status
        // -1.
        assertEquals(-1, status(call("execute_action", "urn:aiot-spec-v3:com.mi.phones:action:[other]:0:1.0")));
        assertEquals(-1, status(call("query_action", ACTIVATION_INFO)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
