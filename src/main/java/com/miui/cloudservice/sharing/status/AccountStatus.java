/*
 * Lists the states that an account's cloud backup status can take.
 */
package com.miui.cloudservice.sharing.status;

public enum AccountStatus {
    STATUS_OPEN,
    STATUS_CLOSE,
    STATUS_LOAD_FAILED,
    STATUS_QUERYING,
    STATUS_UNAVAILABLE
}
