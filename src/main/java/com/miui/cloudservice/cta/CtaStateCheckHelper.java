/*
 * Decides which registered sync authorities still lack CTA consent and posts a notification for
 * each, at most once a day and only after a day has passed since the provision time. checkCtaState
 * checks the account, the timing and the stored counts. checkAuthorities then sorts the
 * authorities into a notified set and a handled set. buildNotifiedCountRecord folds those sets
 * into new counts, which are saved with the check time in the "pref_cta_check" preferences. The
 * counts are stored as a JSON array of authority/count objects. handleNotificationClick reads the
 * extras that showCtaNotification puts on the proxy intent.
 */
package com.miui.cloudservice.cta;

import android.accounts.Account;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;
import android.util.ArraySet;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.miui.cloudservice.NotificationProxyActivity;
import com.miui.cloudservice.R;
import com.miui.cloudservice.merge.SyncableAuthorityHelper;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.AuthorityDisplayNameHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import sdk.cloud.base.crypto.EncryptionException;
import miui.cloud.common.XLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CtaStateCheckHelper {

    /**
     * If fetching the merge status throws, the count record and check time are not saved, so the
     * next call repeats the whole pass; any notifications already posted in that pass go
     * uncounted.
     */
    public static void checkCtaState(Context context) throws BadPaddingException, EncryptionException, IllegalBlockSizeException, JSONException, HttpResponseException, IOException {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount == null) {
            XLogger.logd("CTAStateCheckHelper", "account null");
            return;
        }
        List<String> authorities = CtaIntentRegistry.getRegisteredKeys();
        Map<String, Integer> notifiedCounts = loadNotifiedCountRecord(context);
        long currentTime = System.currentTimeMillis();
        // The timing gate runs before the count check. A reference time of -1 stops every check.
        if (!isValidCheckTime(currentTime, CtaProvisionStore.getProvisionTime(context), getLastCheckTime(context))) {
            XLogger.logd("CTAStateCheckHelper", "not valid time to check cta state");
            return;
        }
        if (isAllHandled(authorities, notifiedCounts)) {
            XLogger.logd("CTAStateCheckHelper", "all cta granted or notified count exceed");
            return;
        }
        Set<String> notifiedAuthorities = new ArraySet<>();
        Set<String> handledAuthorities = new ArraySet<>();
        checkAuthorities(context, xiaomiAccount, authorities, notifiedCounts, notifiedAuthorities, handledAuthorities);
        // The new record is built only from the registered keys, so entries for authorities that
        // are no longer registered are dropped.
        saveNotifiedCountRecord(context, buildNotifiedCountRecord(authorities, notifiedCounts, notifiedAuthorities, handledAuthorities));
        // The check time is written last, only after the record has been saved.
        saveCheckTime(context, currentTime);
    }

    /**
     * Applies the same count test as checkCtaState, with no account or timing check.
     */
    public static boolean isAllCtaHandled(Context context) {
        return isAllHandled(CtaIntentRegistry.getRegisteredKeys(), loadNotifiedCountRecord(context));
    }

    private static long getLastCheckTime(Context context) {
        // A default of -1 means no check has been saved; isValidCheckTime treats it as the first
        // check.
        return context.getSharedPreferences("pref_cta_check", Context.MODE_PRIVATE).getLong("check_time", -1L);
    }

    private static Map<String, Integer> loadNotifiedCountRecord(Context context) {
        String stored = context.getSharedPreferences("pref_cta_check", Context.MODE_PRIVATE).getString("notified_count_json", null);
        // With no stored record the map is empty, so every authority counts as unhandled.
        if (stored == null) {
            return new ArrayMap<>();
        }
        try {
            Map<String, Integer> record = new ArrayMap<>();
            JSONArray jsonArray = new JSONArray(stored);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                record.put(jsonObject.getString("authority"), jsonObject.getInt("count"));
            }
            return record;
        } catch (JSONException e) {
            XLogger.loge("CTAStateCheckHelper", e);
            return new ArrayMap<>();
        }
    }

    // Integer.MAX_VALUE marks an authority that needs no further notification.
    private static boolean isAllHandled(List<String> list, Map<String, Integer> map) {
        for (String authority : list) {
            Integer count = map.get(authority);
            // For example, a count of 2 returns false and the authority is notified again. A count
            // of 3 or MAX_VALUE counts as handled. A missing count means the authority has never
            // been notified.
            if (count == null || (count != Integer.MAX_VALUE && count < 3)) {
                return false;
            }
        }
        return true;
    }

    // Needs a recorded reference time; checks run at most once a day and not within a day of it.
    private static boolean isValidCheckTime(long now, long referenceTime, long lastCheckTime) {
        if (referenceTime == -1) {
            return false;
        }
        // On the first check only the distance from the reference time matters.
        if (lastCheckTime == -1) {
            return Math.abs(now - referenceTime) >= 86400000;
        }
        // Example with days as units: reference at 0 and last check at 1.5. At 2.0 the gap since
        // the last check is 0.5, so the result is false. At 2.6 both gaps are at least one day, so
        // the result is true. Math.abs makes a clock set backwards count as distance too.
        return (Math.abs(now - referenceTime) < 86400000 || Math.abs(now - lastCheckTime) < 86400000) ? false : true;
    }

    private static void checkAuthorities(Context context, Account account, List<String> list, Map<String, Integer> map,
            Set<String> notifiedAuthorities, Set<String> handledAuthorities) throws BadPaddingException, EncryptionException, IllegalBlockSizeException, JSONException, HttpResponseException, IOException {
        // The list is copied so the caller's list, which is reused to build the record, stays
        // intact. Only authorities returned by the merge-status fetch are kept.
        List<String> authorities = new ArrayList<>(list);
        authorities.retainAll(SyncableAuthorityHelper.fetchMergeStatus(context, account));
        removeExceededAuthorities(authorities, map);
        Iterator<String> it = authorities.iterator();
        while (it.hasNext()) {
            String next = it.next();
            // Authorities with auto-sync off land in neither set, so buildNotifiedCountRecord
            // keeps their count unchanged and they are retried on a later check.
            if (!ContentResolver.getSyncAutomatically(account, next)) {
                XLogger.logd("CTAStateCheckHelper", next + " sync auto is false");
            } else {
                AuthorityCtaQuerier ctaQuerier = CtaIntentRegistry.getHandler(next);
                // A missing querier also leaves the count unchanged.
                if (ctaQuerier == null) {
                    XLogger.loge("CTAStateCheckHelper", next + " can't get ctaQuerier for ");
                } else if (ctaQuerier.isCtaGranted(context)) {
                    XLogger.logd("CTAStateCheckHelper", next + " cta permission is granted");
                    handledAuthorities.add(next);
                } else {
                    Intent ctaIntent = ctaQuerier.getCtaIntent(context);
                    // A null intent counts as handled, so the authority gets MAX_VALUE and is
                    // never checked again.
                    if (ctaIntent == null) {
                        XLogger.loge("CTAStateCheckHelper", next + " cta intent is null");
                        handledAuthorities.add(next);
                    } else {
                        showCtaNotification(context, next, ctaIntent, ctaQuerier.getNotificationId());
                        notifiedAuthorities.add(next);
                    }
                }
            }
        }
    }

    private static void removeExceededAuthorities(List<String> list, Map<String, Integer> map) {
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            Integer count = map.get(it.next());
            // Uses the same threshold as isAllHandled, so authorities notified three times or
            // marked handled are skipped.
            if (count != null && (count == Integer.MAX_VALUE || count >= 3)) {
                it.remove();
            }
        }
    }

    private static void showCtaNotification(Context context, String authority, Intent intent, int notificationId) {
        String displayName = AuthorityDisplayNameHelper.getProviderLabel(context, authority);
        String title = context.getString(R.string.cta_notification_content_title, displayName);
        String text = context.getString(R.string.cta_notification_content_text, displayName);
        Intent proxyIntent = new Intent(context, NotificationProxyActivity.class);
        proxyIntent.putExtra("proxy_action", "grant_cta");
        proxyIntent.putExtra("grant_cta_intent", intent);
        proxyIntent.putExtra("grant_cta_authority", authority);
        // Using the notification id as the request code gives each authority its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras when the notification is posted
        // again.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, proxyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CloudServiceChannelId");
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.normal_notification_small_icon);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        // Posting with the same id replaces any earlier CTA notification for this authority.
        NotificationManagerCompat.from(context).notify(notificationId, notification);
        StatReporter.recordEventWithStat("category_cta", "notification_show", new CtaStatKeyOne(authority));
    }

    public static void handleNotificationClick(Context context, Intent intent) {
        String authority = intent.getStringExtra("grant_cta_authority");
        Intent grantIntent = intent.getParcelableExtra("grant_cta_intent");
        // setFlags replaces any flags the querier set. NEW_TASK is needed because the context may
        // not be an Activity.
        grantIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StatReporter.recordEventWithStat("category_cta", "notification_click", new CtaStatKeyTwo(authority));
        context.startActivity(grantIntent);
    }

    /**
     * Each authority ends up in at most one of the two sets. Notified adds one to its count;
     * handled gets MAX_VALUE; otherwise any old count is copied. Authorities that were never
     * counted get no entry.
     */
    private static Map<String, Integer> buildNotifiedCountRecord(List<String> list, Map<String, Integer> map,
            Set<String> notifiedAuthorities, Set<String> handledAuthorities) {
        Map<String, Integer> record = new ArrayMap<>();
        for (String authority : list) {
            boolean notified = notifiedAuthorities.contains(authority);
            boolean handled = handledAuthorities.contains(authority);
            Integer count = map.get(authority);
            if (notified) {
                // Example: a stored count of 1 becomes 2. MAX_VALUE authorities were removed
                // before notifying, so the addition cannot overflow.
                record.put(authority, count != null ? 1 + count : 1);
            } else if (handled) {
                record.put(authority, Integer.MAX_VALUE);
            } else if (count != null) {
                record.put(authority, count);
            }
        }
        return record;
    }

    private static void saveNotifiedCountRecord(Context context, Map<String, Integer> map) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("authority", entry.getKey());
                jsonObject.put("count", entry.getValue());
                jsonArray.put(jsonObject);
            }
            // commit writes synchronously. If a JSON error occurs, the previously stored record
            // stays in place.
            context.getSharedPreferences("pref_cta_check", Context.MODE_PRIVATE).edit().putString("notified_count_json", jsonArray.toString()).commit();
        } catch (JSONException e) {
            XLogger.loge("CTAStateCheckHelper", "save notifiedCountRecord error", e);
        }
    }

    private static void saveCheckTime(Context context, long time) {
        context.getSharedPreferences("pref_cta_check", Context.MODE_PRIVATE).edit().putLong("check_time", time).commit();
    }
}
