// Stand-in for the account SDK's com.xiaomi.accountsdk.activate.ActivateStatusReceiver: keeps each SIM
// slot's activation info as the account app broadcasts it (ACTION_ACTIVATE_STATUS_CHANGED with
// the slot's extras, heard once updateActivateInfo has run) and tells the listeners of changes.
// Status 1 unactivated, 2 activating, 3 activated; 0 while nothing is known.
package com.xiaomi.accountsdk.activate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivateStatusReceiver extends BroadcastReceiver {
    public static final String ACTION_ACTIVATE_STATUS_CHANGED = "com.xiaomi.accountsdk.action.ACTIVATE_STATUS_CHANGED";
    public static final String EXTRA_SIM_INDEX = "sim_index";
    public static final String EXTRA_ACTIVATE_STATUS = "activate_status";

    public enum Event {
        EVENT_ACTIVATED, EVENT_UNACTIVATED
    }

    public interface ActivateStatusListener {
        void onActivateStatusChanged(int simIndex, Event event, Bundle extras);
    }

    private static final Map<Integer, Bundle> INFO = new ConcurrentHashMap<>();
    private static final List<ActivateStatusListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static Context registeredWith;

    public static int getActivateStatus(int simIndex) {
        return getActivateInfo(simIndex).getInt(EXTRA_ACTIVATE_STATUS, 0);
    }

    public static Bundle getActivateInfo(int simIndex) {
        Bundle info = INFO.get(simIndex);
        return info == null ? new Bundle() : new Bundle(info);
    }

    public static void addListener(ActivateStatusListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(ActivateStatusListener listener) {
        LISTENERS.remove(listener);
    }

    /** Starts listening to the account app's activation broadcasts (simIndex -1: all slots). */
    public static synchronized void updateActivateInfo(Context context, int simIndex) {
        Context app = context.getApplicationContext();
        if (registeredWith != app) {
            registeredWith = app;
            app.registerReceiver(new ActivateStatusReceiver(),
                    new IntentFilter(ACTION_ACTIVATE_STATUS_CHANGED), Context.RECEIVER_EXPORTED);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!ACTION_ACTIVATE_STATUS_CHANGED.equals(intent.getAction()) || extras == null) {
            return;
        }
        int simIndex = extras.getInt(EXTRA_SIM_INDEX, -1);
        if (simIndex < 0) {
            return;
        }
        int before = getActivateStatus(simIndex);
        INFO.put(simIndex, new Bundle(extras));
        int status = getActivateStatus(simIndex);
        Event event = status == 3 ? Event.EVENT_ACTIVATED : Event.EVENT_UNACTIVATED;
        if (status != before) {
            for (ActivateStatusListener listener : LISTENERS) {
                listener.onActivateStatusChanged(simIndex, event, extras);
            }
        }
    }
}
