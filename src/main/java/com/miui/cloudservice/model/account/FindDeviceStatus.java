/*
 * Find-device status results, separating remote-call errors from other failures.
 */
package com.miui.cloudservice.model.account;

public enum FindDeviceStatus {
        STATUS_OPEN,
        STATUS_CLOSE,
        STATUS_LOAD_RPC_ERROR,
        STATUS_LOAD_OTHER_ERROR,
        STATUS_QUERYING,
}
