/*
 * Picks the test or production pair of base addresses once, at class load, depending on whether a
 * preview marker file exists on the device.
 */
package com.xiaomi.cloudkit.dbsync.server.protocol;

import java.io.File;

public class DatabaseSyncBaseUrl {
    private static final boolean usePreview = (new File("/data/system/xiaomi_account_preview")).exists();

    public static final String URL_BASE;
    public static final String URL_BASE_DEV;

    static {
        if (usePreview) {
            URL_BASE = "http://test.records.example";
            URL_BASE_DEV = "http://test-dev.records.example";
        } else {
            URL_BASE = "https://records.example";
            URL_BASE_DEV = "https://dev.records.example";
        }
    }
}
