package common;

import com.miui.cloudservice.stat.StatHelper;

/**
 * Page statistics of the key pages: each page is counted under its stat name when it opens.
 */
public class ActivityStats {
    /** Receives the page's stat events; a page may pass none. */
    public interface Callback {
    }

    public static void onPageOpened(String statName, Callback callback) {
        StatHelper.recordCountEvent("e2ee_page", statName);
    }
}
