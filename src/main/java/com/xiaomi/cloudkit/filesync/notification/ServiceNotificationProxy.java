/*
 * Declares an empty interface, implemented by DefaultNotificationProxy inside
 * ServiceNotificationHelper.
 */
package com.xiaomi.cloudkit.filesync.notification;

public interface ServiceNotificationProxy {

}
