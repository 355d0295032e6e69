/*
 * Holds shared string keys, tag prefixes, a separator and a time interval as compile-time
 * constants; the private constructor leaves INSTANCE as the only instance.
 */
package com.xiaomi.cloudkit.dbsync.utils;

public final class CKConstants {
    public static final CKConstants INSTANCE = new CKConstants() ;

    public static final String CONFIG_NAME = "com.cloudkit.config" ;
    public static final String PKG_NAMES = "packages" ;
    public static final String CLOUDKIT = "cloudkit" ;
    public static final String CONTAINER = "container" ;
    public static final String SYNC_MODE = "sync_mode" ;
    public static final String DEFAULT_SCOPE = "default_scope" ;
    public static final String PUSH_NAME_FILE = "brivator.cloudkit.file.sync" ;
    public static final String PUSH_NAME_DB = "brivator.cloudkit.records.sync" ;
    public static final String FORCE_SYNC = "force_sync" ;
    public static final String PKG_NAME = "pkgName" ;
    public static final String CK_TAG_PREFIX = "SYC_" ;
    public static final String CK_NET_TAG_PREFIX = "SYC_NET_" ;

    public static final String SPLIT = "#CK#";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, computed in int, where it fits,
     * and then widened to long.
     */
    public static final long CHECK_FREQUENCY_DAILY = 24 * 60 * 60 * 1000;

    private CKConstants() {}
}
