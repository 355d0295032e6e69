/*
 * Lists the sync states the state service holds, saves and reports to callbacks by name. UNKNOWN
 * serves as both the starting value and the fallback.
 */
package com.miui.cloudservice.state;

public enum BrivaTorSyncState {
    UNKNOWN,
    DISCONNECTED,
    MEMORY_LOW,
    DEVICE_IDLE,
    SYNCING,
    ALL_SYNC_OFF,
    MASTER_SYNC_OFF,
    MASTER_WIFI_ONLY,
    STORAGE_FULL,
    QUERY_ERROR,
    BATTERY_LOW,
    PENDING,
    DEPEND_WIFI,
    ERROR,
    STORAGE_LOW,
    SYNCED_WITH_OFF,
    SYNCED,
    MULTI_USER_ERROR,
    PAUSING,
    NEED_CHARGING;
}
