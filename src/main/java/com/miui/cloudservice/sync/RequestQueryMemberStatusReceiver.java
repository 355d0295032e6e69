/*
 * Schedules the immediate quota and member info jobs when it receives the QUERY_MEMBER_STATUS
 * action; a null intent or any other action is ignored.
 */
package com.miui.cloudservice.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.cloudservice.state.userinfo.UserInfoQueryLauncher;

/**
 * receive the broadcast of QUERY_MEMBER_STATUS
 */
public class RequestQueryMemberStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.miui.cloudservice.action.QUERY_MEMBER_STATUS".equals(intent.getAction())) {
            UserInfoQueryLauncher.scheduleImmediateQueries(context);
        }
    }
}
