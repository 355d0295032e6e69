package com.miui.cloudservice.state;

import android.content.Context;

/**
 * The last sync state the state service worked out, kept across restarts.
 */
public class StatePrefs {
    public static void saveSyncState(Context context, BrivaTorSyncState state) {
        context.getSharedPreferences("brivator_sync_state", Context.MODE_PRIVATE).edit()
                .putString("sync_state", state.name()).apply();
    }
}
