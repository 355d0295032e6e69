/*
 * Declares an empty utility class with no fields or methods.
 */
package com.xiaomi.cloudkit.dbsync.utils;

public class DiskSpaceUtils {}
