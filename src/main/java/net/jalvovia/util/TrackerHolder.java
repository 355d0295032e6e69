/*
 * Holds a shared Tracker behind a volatile field, so every thread reads the latest reference, plus
 * a copy-on-write set for listeners.
 */
package net.jalvovia.util;

import java.util.concurrent.CopyOnWriteArraySet;

public class TrackerHolder {

    public interface Tracker {
        void track(String category, String action);

        long currentTime();
    }

    private static volatile Tracker tracker;
    private static final CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<Object>();

    public static Tracker getTracker() {
        return tracker;
    }

}
