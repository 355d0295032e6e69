/*
 * Defines the notification for gallery items that failed to auto sync. Its title carries the
 * unsynced count, and a tap goes through NotificationProxyActivity with a proxy action and that
 * count. The factory reuses one static instance until a post brings a different count. Around each
 * post, isLimited fetches a notify code from GalleryAutoSyncFailHelper and blocks on -1, and
 * beforeShow cancels the gallery space-full notification. afterShow then records the time under
 * that code, resets the code and logs a show stat, so isLimited must run before afterShow.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.miui.cloudservice.NotificationProxyActivity;
import com.miui.cloudservice.R;
import com.miui.cloudservice.state.userinfo.GallerySpaceFullCheckHelper;

public class GalleryAutoSyncFailNotification extends BaseNotification {
    /**
     * Always positive, because the constructor throws for null extras or for a count of 0 or less.
     */
    private final int unsyncedCount;
    /**
     * Notify code saved by the last isLimited call; -1 means none, and afterShow sets it back to
     * -1 after recording.
     */
    private int storedId = -1;

    static final class GalleryAutoSyncFailNotificationFactory extends BaseNotificationFactory {
        private static GalleryAutoSyncFailNotification instance;

        public GalleryAutoSyncFailNotificationFactory(int notificationId) {
            super(notificationId);
        }

        @Override
        public BaseNotification create(Context context, Bundle extras) {
            // recreate when the unsynced count changed
            if (instance == null || hasDifferentCount(extras)) {
                instance = new GalleryAutoSyncFailNotification(context, extras, this.notificationId);
            }
            return instance;
        }

        public boolean hasDifferentCount(Bundle extras) {
            // A missing key reads as -1, which never equals a valid stored count, so it forces a
            // rebuild. That rebuild then throws in the constructor. With 5 stored and 7 received,
            // a new instance is made.
            return extras.getInt("extra_unsynced_count", -1) != instance.unsyncedCount;
        }
    }

    protected GalleryAutoSyncFailNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
        if (extras != null) {
            int receivedCount = extras.getInt("extra_unsynced_count", -1);
            // signum gives -1, 0 or 1, so this rejects zero and negatives, including the -1
            // default for a missing key.
            if (Integer.signum(receivedCount) <= 0) {
                throw new IllegalArgumentException("The received unSyncedCount is " + receivedCount + ", which is invalid when creating gallery auto sync fail notification");
            }
            this.unsyncedCount = receivedCount;
            return;
        }
        throw new IllegalArgumentException("Bundle should not be null!");
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, NotificationProxyActivity.class);
        intent.putExtra("proxy_action", "gallery_auto_sync_fail_noti_on_click");
        intent.putExtra("extra_unsynced_count", this.unsyncedCount);
        // Request code 2010 matches this type's registered id, and FLAG_CANCEL_CURRENT makes the
        // newest count the one delivered on tap.
        return PendingIntent.getActivity(context, 2010, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.gallery_auto_sync_fail_noti_content);
    }

    @Override
    protected String getContentTitle(Context context) {
        Resources res = context.getResources();
        int i = this.unsyncedCount;
        return res.getQuantityString(R.plurals.gallery_auto_sync_fail_noti_title, i, Integer.valueOf(i));
    }

    @Override
    public boolean isLimited() {
        this.storedId = GalleryAutoSyncFailHelper.getNotifyCode(this.context);
        // The helper's code is kept for afterShow, and a code of -1 blocks the post.
        return this.storedId == -1;
    }

    @Override
    public void beforeShow() {
        // Runs just before notify, so the space-full notification is gone before this one appears.
        GallerySpaceFullCheckHelper.cancelNotification(this.context);
    }

    @Override
    public void afterShow() {
        // Relies on the code saved by isLimited during the same attempt; without that call, the -1
        // default would be passed.
        GalleryAutoSyncFailHelper.recordNotifyTime(this.context, this.storedId);
        this.storedId = -1;
        // Logs the show together with the unsynced count.
        GalleryAutoSyncFailHelper.logNotifyStat("key_show", this.unsyncedCount);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context, "BrivaTorGalleryAutoSyncFailNotification", getNotificationId());
    }
}
