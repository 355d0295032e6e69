/*
 * Possible results of a cloud backup status query.
 */
package com.miui.cloudservice.model.account;

public enum BackupStatus {
    STATUS_OPEN,
    STATUS_CLOSE,
    STATUS_LOAD_FAILED,
    STATUS_QUERYING,
    STATUS_UNAVAILABLE
}
