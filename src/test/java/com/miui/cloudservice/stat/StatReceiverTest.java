/*
 * Checks that a NetSuccessStatParam broadcast to the app becomes the latest MiStat net event. The
 * event keeps the response code, and its flag is the request URL with the query string cut off.
 */
package com.miui.cloudservice.stat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.micloudsdk.stat.NetSuccessStatParam;
import com.xiaomi.stat.MiStat;
import com.xiaomi.stat.NetAvailableEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNetResultSentToTheAppIsRecordedWithoutItsQuery() {
        Stats.signIn(app);

        // setPackage restricts the broadcast to this app's own receivers; the extra is the
        // parcelable the receiver reads.
        app.sendBroadcast(new Intent("com.miui.cloudservice.action.RECEIVE_NET_STAT_PARAM").setPackage(app.getPackageName())
                .putExtra("net_stat_param", new NetSuccessStatParam("https://host/mic/sync?ts=1", 5L, 200, 1, 0)));
        shadowOf(Looper.getMainLooper()).idle();

        // The last entry is the one this broadcast produced, since signIn cleared earlier net
        // events.
        NetAvailableEvent event = MiStat.getNetEvents().get(MiStat.getNetEvents().size() - 1);
        assertEquals("https://host/mic/sync", event.flag);
        assertEquals(200, event.responseCode);
    }
}
