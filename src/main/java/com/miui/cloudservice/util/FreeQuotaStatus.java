package com.miui.cloudservice.util;

/**
 * The account's free space upgrade status as the cloud answers it, such as "AvailableToUpgrade".
 */
public class FreeQuotaStatus {
    public final String status;

    public FreeQuotaStatus(String status) {
        this.status = status;
    }
}
