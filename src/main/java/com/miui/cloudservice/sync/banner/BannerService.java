/*
 * Fetches banner data for the signed-in Xiaomi account and posts banner notifications when they
 * are due. A start intent with no type extra runs BannerFetchTask in the background, and its
 * result feeds the shared banner field. A start intent carrying the show-notification type reloads
 * the cached response instead and checks notifications at once. Both paths schedule their next run
 * through alarmCheckBannerInfo, which uses request code 0 for fetch alarms and 1 for show alarms.
 * Because the codes differ, each kind keeps one pending alarm without replacing the other.
 */
package com.miui.cloudservice.sync.banner;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.miui.cloudservice.notification.NotificationCenter;
import com.miui.cloudservice.provider.BrivaTorProvider;
import com.miui.cloudservice.sync.banner.model.Banner;
import com.miui.cloudservice.sync.banner.model.BannerContent;
import com.miui.cloudservice.sync.banner.model.BannerItem;
import com.miui.cloudservice.sync.banner.model.BannerPayload;
import com.miui.cloudservice.util.NetworkUtils;
import com.xiaomi.micloudsdk.exception.CloudServerException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;

import org.apache.http.client.ClientProtocolException;

/**
 * used for fetching banner info and showing notification
 */
public class BannerService extends Service {
    private static final String TAG = "BannerService";
    private static final String EXTRA_TYPE = "extra_type";
    private static final String VALUE_ALARM_SHOW_NOTIFICATION = "value_alarm_show_notification";
    private static final String ACTION_CLOUD_BANNER = "action_cloud_banner";
    private static final String IS_SHOW = "is_show";
    /**
     * Added to the current time after a successful fetch to get the next fetch time: 24 ×
     * 86,400,000 ms.
     */
    private static final long VALIDITY_BANNER = 2073600000L;

    /**
     * Read again on every start command; when it is null the command does nothing and only returns
     * START_NOT_STICKY.
     */
    private Account mAccount;
    /**
     * Shared by both paths: loadBannerResponse or onPostExecute sets it, and checkNotification
     * reads it; null means nothing to show.
     */
    private Banner banner;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service runs only through start intents such as its own
        // alarms.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mAccount = ExtraAccountManager.getXiaomiAccount(this);
        if (mAccount != null) {
            String type = intent.getStringExtra(EXTRA_TYPE);
            if (type == null) {
                // The fetch path does not stop the service here; the task calls stopSelf when it
                // finishes.
                checkBannerInfo(this);
            } else if (VALUE_ALARM_SHOW_NOTIFICATION.equals(type)) {
                // The show path runs synchronously, so the service can stop right after the check.
                loadBannerResponse(this);
                checkNotification(this);
                stopSelf();
            }
        }
        // If the service is killed it is not recreated; the alarms set below start it again.
        return START_NOT_STICKY;
    }

    private void loadBannerResponse(Context context) {
        // The cache is looked up by account name; with no cached response or payload, banner keeps
        // its earlier value.
        BannerResponse response = BannerHelper.loadCachedResponse(context, mAccount.name);
        if (response != null) {
            BannerPayload payload = response.getPayload();
            if (payload != null) {
                banner = payload.getBanner();
            }
        }
    }

    /**
     * Each item with a notification is shown at most once: it is skipped after
     * markNotificationShown, or while it needs network and the device is offline. The earliest show
     * time among items not yet due schedules a show-notification alarm.
     */
    private void checkNotification(Context context) {
        Log.d(TAG, "checkNotification()");
        if (banner != null) {
            // Long.MAX_VALUE marks that no item is waiting; it is replaced only by a real show
            // time.
            long nextShowTime = Long.MAX_VALUE;
            for (BannerItem item : banner.getItems()) {
                if (item.hasNotification()) {
                    BannerContent content = item.getNotification();
                    // && binds tighter than ||, so an item is skipped if it was already shown, or
                    // if it needs network while offline.
                    if (BannerHelper.isNotificationShown(context, item.getId())
                            || content.needsNetwork() && !NetworkUtils.isNetworkConnected(context)) {
                        // already shown, or needs network while offline
                        continue;
                    }
                    if (BannerHelper.isTimeToShow(content)) {
                        // The click and text fields travel to NotificationCenter as extras of this
                        // bundle.
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_click_type", item.getClickType());
                        bundle.putString("extra_click_action", item.getClickAction());
                        bundle.putString("extra_click_content", item.getClickContent());
                        bundle.putBoolean("extra_use_sso", item.useSso());
                        bundle.putString("extra_content_title", content.getTitle());
                        bundle.putString("extra_content_text", content.getDescription());
                        NotificationCenter.showNotification(context, "BrivaTorBannerNotification", bundle);
                        // Marked after posting so later passes, from alarms or fetches, skip this
                        // item.
                        BannerHelper.markNotificationShown(context, item.getId());
                    } else {
                        // Show-notification alarms share one request code, so with
                        // FLAG_UPDATE_CURRENT each set replaces the previous one; only the
                        // earliest pending show time is scheduled.
                        nextShowTime = Math.min(nextShowTime, BannerHelper.getShowTime(content));
                    }
                }
            }
            // Example: pending show times of now+5h and now+2h set an alarm at now+2h. When that
            // alarm fires, the pass posts the first item and sets a new alarm at now+5h.
            if (nextShowTime != Long.MAX_VALUE) {
                alarmCheckBannerInfo(nextShowTime, VALUE_ALARM_SHOW_NOTIFICATION);
            }
        }
    }

    private void checkBannerInfo(Context context) {
        Log.d(TAG, "checkBannerInfo()");
        new BannerFetchTask(context, mAccount.name).execute();
    }

    private void alarmCheckBannerInfo(long time, String type) {
        Log.d(TAG, "alarmCheckBannerInfo()");
        // RTC uses wall-clock time and does not wake the device, so a due alarm runs on the next
        // wake-up.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, BannerService.class);
        intent.setPackage(getPackageName());
        // A null type leaves the extra unset, so onStartCommand treats the alarm as a fetch
        // request.
        if (type != null) {
            intent.putExtra(EXTRA_TYPE, type);
        }
        alarmManager.set(AlarmManager.RTC, time, PendingIntent.getService(this,
                type == null ? 0 : 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void scheduleCheck(long time) {
        alarmCheckBannerInfo(time, null);
    }

    private class BannerFetchTask extends AsyncTask<Void, Void, Boolean> {
        private BannerResponse response;
        private Context mContext;
        private String mUserId;

        private BannerFetchTask(Context context, String userId) {
            mContext = context;
            mUserId = userId;
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            try {
                // The result is kept in a field for onPostExecute; true is returned even if the
                // response is null, which onPostExecute checks.
                response = BannerHelper.fetchBannerResponse(mContext, mUserId);
                return true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (CloudServerException e) {
                e.printStackTrace();
            }
            // Any of the caught failures ends here and leads to the two-hour retry.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success && response != null && response.getPayload() != null) {
                Banner data = response.getPayload().getBanner();
                // update banner timeout
                BannerHelper.saveTimeout(mContext, System.currentTimeMillis() + data.getTimeout());
                // set banner and then check
                banner = data;
                // The banner must be set first, because checkNotification reads the field rather
                // than a parameter.
                checkNotification(mContext);
                // Schedules the next full fetch 24 days out.
                scheduleCheck(System.currentTimeMillis() + VALIDITY_BANNER);
                updateShowState(mContext, data);
                // The broadcast is limited to this package, so only this app's receivers learn the
                // banner changed.
                Intent intent = new Intent(ACTION_CLOUD_BANNER);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            } else {
                // retry 2 hours later
                scheduleCheck(System.currentTimeMillis() + 2 * 60 * 60 * 1000);
            }
            // Called on both branches, on the main thread after the task finishes.
            stopSelf();
        }

        /**
         * Make sure data.is_show had set to database.
         * First query the db and update db if is_show is not set.
         */
        private void updateShowState(Context context, Banner data) {
            // queryShowState returns 0 both when no row exists and when the stored value is 0, so
            // either case leads to an update.
            if (context != null && data != null && queryShowState(context) == 0) {
                String bannerId = data.getBannerId();
                // update db only once for each banner id
                if (!BannerHelper.isShowStateUpdated(context, bannerId)) {
                    ContentValues values = new ContentValues();
                    values.put(IS_SHOW, 1);
                    // The selection is null, so every row under bannerUri gets is_show = 1.
                    BannerService.this.getContentResolver().update(BrivaTorProvider.bannerUri, values, null, null);
                    // Recorded after the update, so a repeat fetch of the same banner id skips the
                    // write.
                    BannerHelper.markShowStateUpdated(context, bannerId);
                }
            }
        }

        /**
         * Returns the first column of the first row, or 0 when the cursor is null or empty;
         * finally closes the cursor even if the query throws.
         */
        private int queryShowState(Context context) {
            int result = 0;
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = resolver.query(BrivaTorProvider.bannerUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }
}
