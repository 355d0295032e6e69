/*
 * Checks that an activity built on StatAppCompatActivity, whose needRecordStats returns true,
 * records a start and an end page view in MiStat. It also checks that the page records an
 * enter-source event naming where the user came from, written as "referrer -> page".
 */
package com.miui.cloudservice.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.stat.MiStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatPagesTest {
    /** A page on the stats base, as the app's screens are. */
    public static class StatsPage extends StatAppCompatActivity {
        @Override
        public String getPageName() {
            return "StatsPage";
        }

        /**
         * Returning true opts this page into recording, which is the behaviour the test asserts.
         */
        @Override
        public boolean needRecordStats() {
            return true;
        }
    }

    @Test
    public void aStatPageRecordsItsViewAndWhereTheUserCameFrom() {
        Stats.signIn(RuntimeEnvironment.getApplication());

        // setup() runs the activity through create, start and resume, which gives the
        // "start:StatsPage" entry.
        ActivityController<StatsPage> page = Robolectric.buildActivity(StatsPage.class).setup();
        // Pausing is what produces the "end:StatsPage" entry.
        page.pause();

        assertTrue(MiStat.getPages().containsAll(java.util.List.of("start:StatsPage", "end:StatsPage")));
        // The page was opened by another app: Robolectric's referrer, "referrer".
        assertEquals("referrer -> StatsPage", Stats.params("category_enter_source/category_enter_source_key_enter_source")
                .get("param_enter_source_to_target"));
    }
}
