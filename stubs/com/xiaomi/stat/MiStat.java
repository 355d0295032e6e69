// Stand-in for the stats SDK: the stats service is not rebuilt, so what the app reports is kept
// here in memory: page starts and ends, events ("group/name" with their parameters), user
// properties and network events.
package com.xiaomi.stat;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiStat {
    private static volatile String appId;
    private static final List<String> pages = new CopyOnWriteArrayList<>();
    private static final List<String> events = new CopyOnWriteArrayList<>();
    private static final Map<String, MiStatParams> eventParams = new ConcurrentHashMap<>();
    private static final Map<String, Object> userProperties = new ConcurrentHashMap<>();
    private static final List<NetAvailableEvent> netEvents = new CopyOnWriteArrayList<>();

    /**
     * Only the id is kept; the other arguments are ignored, unlike the real SDK, which sets up
     * reporting with them.
     */
    public static void initialize(Context context, String id, String key, boolean useSystemUploadingService, String channel) {
        appId = id;
    }

    public static void trackPageStart(String pageName) {
        pages.add("start:" + pageName);
    }

    public static void trackPageEnd(String pageName) {
        pages.add("end:" + pageName);
    }

    public static void trackEvent(String eventName, String eventGroup) {
        events.add(eventGroup + "/" + eventName);
    }

    public static void trackEvent(String eventName, String eventGroup, MiStatParams params) {
        trackEvent(eventName, eventGroup);
        // A later event of the same group/name replaces these params; the real SDK reports each
        // event's own.
        eventParams.put(eventGroup + "/" + eventName, params);
    }

    public static void setUserProperty(String key, String value) {
        userProperties.put(key, value);
    }

    public static void setUserProperty(MiStatParams params) {
        userProperties.putAll(params.getParams());
    }

    public static void trackNetAvaliable(NetAvailableEvent event) {
        netEvents.add(event);
    }

    public static List<String> getPages() {
        return pages;
    }

    public static List<String> getEvents() {
        return events;
    }

    public static MiStatParams getEventParams(String groupAndName) {
        return eventParams.get(groupAndName);
    }

    public static Map<String, Object> getUserProperties() {
        return userProperties;
    }

    public static List<NetAvailableEvent> getNetEvents() {
        return netEvents;
    }
}
