/*
 * Robolectric tests for how broadcasts reach the stats code and become either recorded events or a
 * scheduled job. An activation report ends up as one event whose parameters carry the source, the
 * result and an init flag. A stat request without a key adds no event, and a boot broadcast
 * addressed to the receiver leaves the daily stats job pending. Each test first calls
 * Stats.signIn, which drops whatever MiStat recorded before, and idles the main looper so queued
 * broadcasts are delivered before anything is asserted.
 */
package com.miui.cloudservice.stat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;

import app.sync.util.AnalyticsHelper;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.SyncAdapters;
import com.xiaomi.stat.MiStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anActivationReportIsRecordedAsAOneOffStat() throws Exception {
        // Switching "notes" on for the signed-in account means at least one adapter syncs, which
        // is why the init parameter below is expected to be "false".
        SyncAdapters.registerHosted(app);
        ContentResolver.setSyncAutomatically(Stats.signIn(app), "notes", true);

        AnalyticsHelper.reportActivate(app, "settings", true);
        // reportActivate only queues work on the main looper, so idling it is needed before the
        // event's parameters can be read.
        shadowOf(Looper.getMainLooper()).idle();

        String event = "category_activate/category_activate_event_id_brivator_activate_source";
        assertEquals("settings", Stats.params(event).get("event_key_brivator_activate_source"));
        assertEquals("true", Stats.params(event).get("event_key_brivator_activate_result"));
        // The app's notes adapter already syncs the account, so not all sync was off.
        assertEquals("false", Stats.params(event).get("event_key_brivator_activate_init"));
    }

    @Test
    public void aStatRequestWithoutKeyIsDroppedAndAnyOtherBroadcastSchedulesTheDailyStats() {
        Stats.signIn(app);
        // Baseline event count, because the check below is that the keyless stat request added
        // nothing.
        int sent = MiStat.getEvents().size();

        // The request carries a type and a category but no key extra, and setPackage limits
        // delivery to this app's own receivers.
        app.sendBroadcast(new Intent("com.xiaomi.action.BRIVATOR_STAT").setPackage(app.getPackageName())
                .putExtra("extra_stat_type", 0).putExtra("extra_stat_category", "category_activate"));
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED")
                .setComponent(new ComponentName(app, StatBroadcastReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(sent, MiStat.getEvents().size());
        // Job 63 must be pending and must point at StatService.
        assertEquals(StatService.class.getName(), JobRunner.scheduler().getPendingJob(63).getService().getClassName());
        // 24 × 3600 × 1000 = 86,400,000 ms, so the job repeats once a day.
        assertEquals(24 * 3600 * 1000L, JobRunner.scheduler().getPendingJob(63).getIntervalMillis());
    }
}
