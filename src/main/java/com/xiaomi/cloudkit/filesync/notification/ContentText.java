/*
 * Declares one method that produces a display string from a given Context.
 */
package com.xiaomi.cloudkit.filesync.notification;

import android.content.Context;

public interface ContentText {
    String getText(Context context);
}
