/*
 * Serves a content-provider call entry point that runs one action: opening
 * DeviceActivationInfoActivity. call first checks permission through ActionHelper, then maps the
 * method and the extras' "type" to an integer status. It wraps that status in a JSON string under
 * "target_out" and returns it at once. The same status and extras are handed to
 * ActionHelper.runAction on a short-lived background thread. The query, insert, update, delete and
 * getType methods do nothing and return null or 0.
 */
package com.miui.cloudservice.ai;

import logging.Logger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.miui.cloudservice.CloudApp;
import com.miui.cloudservice.ui.DeviceActivationInfoActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import action.ActionHelper;

public class AIActionProvider extends ContentProvider {
    @Override // android.content.ContentProvider
    public boolean onCreate() {
        return false;
    }

    /**
     * Returns -1 for any type other than the one accepted string, -10 if the activity is already
     * running, and 0 after starting it.
     */
    private int startActivationInfo(String type) {
        Context context = getContext();
        type.hashCode();
        if (!type.equals("urn:aiot-spec-v3:com.mi.phones:action:[com.miui.cloudservice/jumppage/activation_info]:0:1.0")) {
            return -1;
        }
        // Checked before launching, so a second request while the screen is open starts nothing
        // and reports -10.
        if (isActivityRunning()) {
            return -10;
        }
        Intent intent = new Intent();
        intent.setPackage("com.miui.cloudservice");
        intent.setClass(context, DeviceActivationInfoActivity.class);
        // NEW_TASK is needed because the provider's context is not an Activity; CLEAR_TASK removes
        // whatever the task already held.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        return 0;
    }

    private boolean isActivityRunning() {
        // Relies on the application object being CloudApp, which tracks running activities.
        return ((CloudApp) getContext().getApplicationContext()).hasRunningActivity(DeviceActivationInfoActivity.class);
    }

    @Override // android.content.ContentProvider
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.info("AIActionProvider", "action call receiver:" + method);
        // A failed check returns null, so the caller gets no status and runAction is never
        // scheduled.
        if (!ActionHelper.checkPermission(getContext())) {
            Logger.error("AIActionProvider", "error: checkPermission failed");
            return null;
        }
        method.hashCode();
        // Example: method "execute_action" with the accepted type and no running activity gives
        // status 0, so target_out is {"status":0,"target_code":0}; any other method gives -1.
        int status = !method.equals("execute_action") ? -1 : startActivationInfo(extras.getString("type"));
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("target_code", 0);
        } catch (JSONException e) {
            Logger.error("AIActionProvider", "JSON error: " + e);
        }
        Bundle reply = new Bundle();
        reply.putString("target_out", json.toString());
        // runAction runs off the calling thread, so the reply is returned without waiting for it.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ActionHelper.runAction(AIActionProvider.this.getContext(), extras, status);
            }
        });
        // The already-queued task still runs; shutdown only lets the executor's thread end once
        // the task finishes.
        executorService.shutdown();
        return reply;
    }

    /**
     * The authority is dropped, and both overloads share the same handling.
     */
    @Override // android.content.ContentProvider
    public Bundle call(String authority, String method, String arg, Bundle extras) {
        return call(method, arg, extras);
    }

    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        return null;
    }

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
