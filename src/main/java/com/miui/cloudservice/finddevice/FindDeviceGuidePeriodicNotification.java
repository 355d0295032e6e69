/*
 * Repeatedly reminds the owner user to turn on the find-device feature until it is open or the
 * reminder schedule runs out. update reads a count and a reference time from shared preferences
 * and resets them to -1 and 0 while the feature is open. Otherwise it shows a notification when
 * getShowDelay returns 0 and schedules a JobScheduler job for the next check. Every owner-user run
 * ends by saving the state, so the next run continues the schedule.
 */
package com.miui.cloudservice.finddevice;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.MultiuserUtils;

import java.text.DateFormat;
import java.util.Date;

import miui.cloud.finddevice.FindDeviceStatusManagerProvider;

public class FindDeviceGuidePeriodicNotification {
    private static final String TAG = "FindDeviceGPN";
    private static final String PREF_NAME = "FindDeviceGPN";
    private static final String NS_COUNT = "ns_count";
    private static final String NS_LAST_TIME = "ns_last_time";
    private static final long FIRST_DELAY = 1; // 1day;
    private static final long SHORT_DELAY = 3; // 3days;
    private static final long LONG_DELAY = 7; // 7days;
    private static final int MAX_SHOW_COUNT = 7;

    /**
     * count drives the delay schedule: 0 means nothing shown yet and -1 means the feature was last
     * seen open. lastTime is the reference time for the next delay, or 0 if unset.
     */
    private static class NotificationState {
        int count;
        long lastTime;

        public static NotificationState load(SharedPreferences preferences) {
            NotificationState state = new NotificationState();
            state.count = preferences.getInt(NS_COUNT, 0);
            state.lastTime = preferences.getLong(NS_LAST_TIME, 0);
            return state;
        }

        public void save(SharedPreferences preferences) {
            // commit writes synchronously, so the state is stored before update returns.
            preferences.edit().putInt(NS_COUNT, count).putLong(NS_LAST_TIME, lastTime).commit();
        }

        @Override
        public String toString() {
            return "NotificationState{" +
                    "count=" + count +
                    ", lastTime=" + getDebugTimeSting(lastTime) +
                    '}';
        }
    }

    public static void update(Context context) {
        if (!MultiuserUtils.isOwnerUser()) {
            Log.i(TAG, "Not the owner user. IGNORE. ");
            return;
        }
        NotificationState ns = getLastNotificationState(context);
        boolean open = FindDeviceStatusManagerProvider.isLastStatusOpen(context);
        Log.i(TAG, "ns: " + ns + ", open: " + open + ". ");
        if (open) {
            // Marking -1 lets a later closed state restart the schedule without an immediate
            // reminder.
            ns.count = -1;
            ns.lastTime = 0;
        } else {
            long now = System.currentTimeMillis();
            // Coming back from open starts at count 1 with now as reference, so the first reminder
            // waits one day instead of showing immediately.
            if (ns.count == -1) {
                ns.count = 1;
                ns.lastTime = now;
            }
            long delay = getShowDelay(ns, now);
            Log.i(TAG, "Delay: " + (delay / (1000f * 60 * 60)) + "h. ");
            if (delay == 0) {
                showNotification(context);
                // Trace from a fresh state: count 0 gives delay 0, so the reminder shows and count
                // becomes 1. The recomputed delay is then one day. Later waits are 3 days at count
                // 2 and 7 days for counts 3 to 6, and count 7 stops the reminders.
                ns.count++;
                ns.lastTime = now;

                delay = getShowDelay(ns, now);
                Log.i(TAG, "Delay: " + (delay / (1000f * 60 * 60)) + "h. ");
            }
            // After a show the recomputed delay is either -1 or a positive gap, and a first delay
            // other than 0 is also -1 or positive; this check enforces that.
            if (!(delay > 0 || delay == -1)) {
                throw new IllegalStateException("delay <= 0 && delay != -1");
            }
            if (delay > 0) {
                setNextJob(context, delay);
            }
        }
        saveLastNotificationState(context, ns);
    }

    private static void setNextJob(Context context, long delay) {
        Log.i(TAG, "Next job delay: " + (delay / (1000 * 60 * 60)) + "h. ");
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling again with the same job id replaces any pending job, so only one next check
        // is queued; the deadline allows one hour past the minimum latency.
        js.schedule(new JobInfo.Builder(31,
                new ComponentName(context.getPackageName(), FindDeviceGuidePeriodicNotificationJob.class.getName()))
                .setMinimumLatency(delay)
                .setOverrideDeadline(delay + 60 * 60 * 1000)
                .build());
    }

    private static void showNotification(Context context) {
        String title = context.getString(R.string.brivator_find_device_guide_noti_title);
        String content = context.getString(R.string.brivator_find_device_guide_noti_content);
        FindDeviceGuideNotification.show(context, title, content, false);
    }

    private static long getShowDelay(NotificationState ns, long now) {
        // 0 means show now, -1 means never show again, otherwise the time left until the next show.
        if (ns.count == 0) {
            return 0;
        }
        if (ns.count >= MAX_SHOW_COUNT) {
            return -1;
        }

        // Days are converted to milliseconds: count 1 waits 1 day, count 2 waits 3 days, counts 3
        // to 6 wait 7 days.
        long delayNS = (ns.count == 2 ? SHORT_DELAY : (ns.count == 1 ? FIRST_DELAY : LONG_DELAY)) * (1000 * 60 * 60 * 24);
        long showTime = ns.lastTime + delayNS;
        Log.i(TAG, "Show time: " + getDebugTimeSting(showTime) + ". ");
        // A show time too far in the future is treated as due now.
        if (now < showTime && showTime - now <= delayNS * 2) {
            return showTime - now;
        }
        return 0;
    }

    private static NotificationState getLastNotificationState(Context context) {
        NotificationState ns = NotificationState.load(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
        Log.i(TAG, "getLastNotificationState: " + ns + ". ");
        return ns;
    }

    private static void saveLastNotificationState(Context context, NotificationState ns) {
        Log.i(TAG, "saveLastNotificationState: " + ns + ". ");
        ns.save(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
    }

    private static String getDebugTimeSting(long timestamp) {
        // Zero or negative timestamps, such as an unset lastTime, print as N/A.
        if (timestamp <= 0) {
            return "N/A";
        }
        return DateFormat.getDateTimeInstance().format(new Date(timestamp));
    }
}
