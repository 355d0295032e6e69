/*
 * Decides when to post a guide notification that urges the owner user to turn on find device, and
 * keeps that schedule across runs. checkAndNotify is the entry point: it returns early for a
 * secondary user or an unprovisioned device, then loads a count and last-shown time from private
 * SharedPreferences, and resets them when find device is already open. Otherwise computeDelay
 * turns the count into a wait. A zero wait shows the notification, bumps the count and recomputes,
 * and a positive wait schedules a job to run again later. The updated state is written back at the
 * end.
 */
package com.miui.cloudservice.finddevice;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.cloudcontrol.ConfigManager;
import com.miui.cloudservice.util.AccountUtils;

import java.text.DateFormat;
import java.util.Date;

import miui.cloud.finddevice.FindDeviceStatusManagerProvider;

public class FindDeviceGuideNotifier {

    private static void showGuideNotification(Context context) {
        FindDeviceNotifications.showNotification(
                context,
                context.getString(R.string.brivator_find_device_guide_noti_title),
                context.getString(R.string.brivator_find_device_guide_noti_content),
                false);
    }

    private static NotificationState loadState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "FindDeviceGPN", Context.MODE_PRIVATE);

        NotificationState state = NotificationState.load(prefs);
        Log.i("FindDeviceGPN", "getLastNotificationState: " + state + ". ");

        return state;
    }

    private static void saveState(Context context, NotificationState state) {
        Log.i("FindDeviceGPN", "saveLastNotificationState: " + state + ". ");

        SharedPreferences prefs = context.getSharedPreferences(
                "FindDeviceGPN", Context.MODE_PRIVATE);

        state.save(prefs);
    }

    private static void scheduleJob(Context context, long delay) {
        // Integer division truncates, so a 90-minute delay is logged as 1h.
        Log.i("FindDeviceGPN", "Next job delay: " + delay / 3600000 + "h. ");

        // Job id 31 is fixed, so each schedule call replaces any pending job with that id. The job
        // may run anywhere from delay to one hour after delay.
        JobInfo jobInfo = new JobInfo.Builder(
                31,
                new ComponentName(context.getPackageName(), FindDeviceGuidePeriodicNotificationJob.class.getName()))
                .setMinimumLatency(delay)
                .setOverrideDeadline(delay + 3600000)
                .build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

    /**
     * Returns -1 once seven notifications have been shown; otherwise it returns the milliseconds
     * left until the next one, or 0 if it is due now. The wait is measured from lastTime and
     * depends on the count: count 0 uses the cloud-config delay, 1 waits one day, 2 waits three
     * days, and 3 to 6 wait seven days.
     */
    private static long computeDelay(Context context, NotificationState lastState, long now) {
        // try show 7 times at most
        if (lastState.count >= 7) {
            return -1;
        }

        long delay = 7 * 24 * 3600 * 1000L;    // 7d

        if (lastState.count == 0) {
            delay = ConfigManager.getInstance().loadConfig(context).getFindDeviceNotificationDelay();
        }

        if (lastState.count == 1) {
            delay = 24 * 3600 * 1000L;  // 1d
        }

        if (lastState.count == 2) {
            delay = 3 * 24 * 3600 * 1000L;  // 3d
        }

        long showTime = lastState.lastTime + delay;
        Log.i("FindDeviceGPN", "Show time: " + formatTime(showTime) + ". ");

        // Example: count 1, lastTime at noon yesterday and now at 6 am today give a showTime of
        // noon today, so the method returns 6 hours.
        if (now < showTime && (showTime - now) <= delay * 2) {
            return (showTime - now);
        } else {
            // show immediately: already due, or the show time lies implausibly far ahead
            return 0;
        }
    }

    private static String formatTime(long when) {
        // Zero or below means no time is recorded, as in the state reset after find device was
        // seen open.
        if (when <= 0) {
            return "N/A";
        }

        return DateFormat.getDateTimeInstance().format(new Date(when));
    }

    public static void checkAndNotify(Context context) {
        if (!AccountUtils.isMainUser()) {
            Log.i("FindDeviceGPN", "Not the owner user. IGNORE. ");
            return;
        }

        // A missing setting reads as 0, so an unset flag counts as not provisioned.
        int provisionStatus = Settings.Global.getInt(
                context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED,
                0);
        boolean isProvisioned = provisionStatus == 1;
        if (!isProvisioned) {
            miui.cloud.common.XLogger.logi("provision not complete yet. IGNORE.");
            return;
        }

        NotificationState state = loadState(context);
        boolean open = FindDeviceStatusManagerProvider.isLastStatusOpen(context);
        Log.i("FindDeviceGPN", "ns: " + state + ", open: " + open + ". ");

        // Count -1 with lastTime 0 marks that find device was open. Nothing is shown or scheduled
        // in that case.
        if (open) {
            state.count = -1;
            state.lastTime = 0L;
        } else {
            long now = System.currentTimeMillis();

            // When find device has been turned off again, the cycle restarts at count 1, so the
            // next notice comes one day from now rather than after the config delay.
            if (state.count == -1) {
                state.count = 1;
                state.lastTime = now;
            }

            // On the very first run, the config-delay wait starts from now. Starting from time
            // zero would make showTime long past and show the notice at once.
            if (state.count == 0 && state.lastTime == 0L) {
                state.lastTime = now;
            }

            long delay = computeDelay(context, state, now);
            Log.i("FindDeviceGPN", "Delay: " + delay / (3600 * 1000f) + "h. ");

            // When due, the notice is shown now and the wait is recomputed from the new state. For
            // example, count 2 becomes 3 with a seven-day wait, and count 6 becomes 7, which gives
            // -1.
            if (delay == 0L) {
                showGuideNotification(context);
                state.count += 1;
                state.lastTime = now;

                delay = computeDelay(context, state, now);
                Log.i("FindDeviceGPN", "Delay: " + delay / (3600 * 1000f) + "h. ");
            }
            // -1 means the seven-notice limit has been reached. The state is still saved, so later
            // runs stay at that limit and schedule nothing.
            if (delay > 0 || delay == -1) {
                if (delay > 0) {
                    scheduleJob(context, delay);
                }
                // else: won't try in the future, so no job
            } else {
                throw new IllegalStateException("delay <= 0 && delay != -1");
            }
        }

        saveState(context, state);
    }

    /**
     * Mutable holder for the number of notices shown and the last show time in epoch millis; a
     * count of -1 means find device was found open. Missing preference keys load as count 0 and
     * time 0.
     */
    private static class NotificationState {
        int count;
        long lastTime;

        public static NotificationState load(SharedPreferences prefs) {
            NotificationState state = new NotificationState();
            state.count = prefs.getInt("ns_count", 0);
            state.lastTime = prefs.getLong("ns_last_time", 0L);
            return state;
        }

        /**
         * commit() writes synchronously, so the state is stored before checkAndNotify returns.
         */
        public void save(SharedPreferences prefs) {
            prefs
                    .edit()
                    .putInt("ns_count", count)
                    .putLong("ns_last_time", lastTime)
                    .commit();
        }

        @Override
        public String toString() {
            return "NotificationState{" +
                    "count=" + count +
                    ", lastTime=" + formatTime(lastTime) +
                    '}';
        }
    }
}
