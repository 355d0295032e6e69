/*
 * Declares one method that supplies an int icon value to its caller.
 */
package com.xiaomi.cloudkit.filesync.notification;

public interface ContentIcon {
    int getIcon();
}
