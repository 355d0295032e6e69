/*
 * Declares an empty public class with no members.
 */
package com.xiaomi.cloudkit.filesync.notification;

public class NotificationUtils {
}
