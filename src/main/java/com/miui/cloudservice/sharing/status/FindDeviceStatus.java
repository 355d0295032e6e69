/*
 * States that the find-device setting can be in, including load errors.
 */
package com.miui.cloudservice.sharing.status;

public enum FindDeviceStatus {
    STATUS_OPEN,
    STATUS_CLOSE,
    STATUS_LOAD_RPC_ERROR,
    STATUS_LOAD_OTHER_ERROR,

    STATUS_QUERYING
}
