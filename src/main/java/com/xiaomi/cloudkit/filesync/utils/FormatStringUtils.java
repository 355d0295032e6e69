/*
 * Declares no members, so it is an empty class.
 */
package com.xiaomi.cloudkit.filesync.utils;

public class FormatStringUtils {
}
