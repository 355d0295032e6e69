/*
 * Builds the list of per-tag sync watermarks that the cloud push provider reports for an account.
 * getWatermarkList first loads every row of the SyncTagCacheProvider content provider into a map,
 * then walks the fixed tag list in order. For each tag it picks one of three sources: contacts,
 * micard, wifi, notes and call log are read live through the static getters below; other tags take
 * their cached value; tags with no cached value get 0. Each tag yields one Watermark with the same
 * "p" argument.
 */
package com.miui.cloudservice.push;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindowAllocationException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.calendar.CalendarSyncUtil;
import com.miui.cloudservice.calllog.CallLogSyncAdapter;
import com.miui.cloudservice.contacts.ContactsSyncAdapter;
import com.miui.cloudservice.contacts.MicardSyncUtil;
import com.miui.cloudservice.notes.AccountEntity;
import com.miui.cloudservice.wifi.WifiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import miui.provider.CloudPushProvider;

public class BrivatorPushProviderImpl extends CloudPushProvider {
    /**
     * Filled once by the static block; its order is the order of the returned watermarks.
     */
    private static List<String> syncTagList = new ArrayList();

    static {
        syncTagList.add("brivator.contact.sync");
        syncTagList.add("brivator.micard.default.sync");
        syncTagList.add("brivator.sms.sync");
        syncTagList.add("brivator.priaddr.sync");
        syncTagList.add("brivator.stkthrd.sync");
        syncTagList.add("brivator.wifi.sync");
        syncTagList.add("brivator.note.sync");
        syncTagList.add("brivator.calllog.sync");
        syncTagList.add("brivator.browser.bookmark.sync");
        syncTagList.add("brivator.browser.history.sync");
        syncTagList.add("brivator.browser.tab.sync");
        syncTagList.add("brivator.browser.novel.sync");
        syncTagList.add("brivator.kit.bvf.vfavor.sync");
        syncTagList.add("brivator.kit.bvh.vhistory.sync");
        syncTagList.add("brivator.kit.bhp.hp.sync");
        syncTagList.add("brivator.kit.bup.up.sync");
        syncTagList.add("brivator.gallery.sync");
        syncTagList.add("brivator.gallery.albumlist.sync");
        syncTagList.add("brivator.gallery.albuminfo.sync");
        syncTagList.add("brivator.gallery.sharerlist.sync");
        syncTagList.add("brivator.gallery.imagelist.sync");
        syncTagList.add("brivator.kit.music.default.sync");
        syncTagList.add("brivator.kit.pcb.default.sync");
        syncTagList.add("brivator.kit.arm.default.sync");
        syncTagList.add("brivator.kit.calendar.default.sync");
        syncTagList.add("brivator.kit.cloudcard.mycard.sync");
        syncTagList.add("brivator.kit.cloudcard.message.sync");
        syncTagList.add("brivator.kit.cloudcard.relation.sync");
        syncTagList.add("brivator.kit.clipboard.clipboard.sync");
    }

    protected List<CloudPushProvider.Watermark> getWatermarkList(Context context, Account account) {
        List<CloudPushProvider.Watermark> watermarks = new ArrayList<>();
        HashMap<String, Long> cachedWatermarks = new HashMap<>();
        Cursor cursor = null;
        try {
            // Reads all rows, since there is no selection; the three columns are then read by
            // index 0 to 2, so this projection order must match those reads.
            cursor = context.getContentResolver().query(Uri.parse("content://com.miui.cloudservice.SyncTagCacheProvider"),
                    new String[]{"sync_id", "sync_bind_id", "sync_data"}, null, null, null);
            // On a null or empty cursor the map stays empty and every cache-backed tag falls
            // through to 0.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String syncId = cursor.getString(0);
                    long bindId = cursor.getLong(1);
                    long syncData = cursor.getLong(2);
                    // Bound entries are keyed as "<sync id>_<bind id>"
                    if (bindId != -1) {
                        // For example, "brivator.sms.sync" with bind id 3 becomes
                        // "brivator.sms.sync_3". No tag in syncTagList contains an underscore, so
                        // these bound keys are never matched by the loop below.
                        syncId = syncId + "_" + bindId;
                    }
                    // If two rows give the same key, the later row wins.
                    cachedWatermarks.put(syncId, syncData);
                    Log.e("BrivatorPushService", "inserted " + syncId);
                } while (cursor.moveToNext());
            }
        } catch (CursorWindowAllocationException e) {
            // Rows read before the failure stay in the map, so the loop still uses that partial
            // cache.
            Log.e("BrivatorPushService", "db exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (String syncTag : syncTagList) {
            long watermark;
            // The five live tags are tested before the cache, so any cached row for them is
            // ignored.
            if ("brivator.contact.sync".equals(syncTag)) {
                watermark = getContactWatermark(context, account);
            } else if ("brivator.micard.default.sync".equals(syncTag)) {
                watermark = getMicardWatermark(context, account);
            } else if ("brivator.wifi.sync".equals(syncTag)) {
                watermark = getWifiWatermark(context, account);
            } else if ("brivator.note.sync".equals(syncTag)) {
                watermark = getNoteWatermark(context, account);
            } else if ("brivator.calllog.sync".equals(syncTag)) {
                watermark = getCallLogWatermark(context, account);
            } else if (cachedWatermarks.containsKey(syncTag)) {
                // This lookup is safe to unbox because containsKey was checked first and the
                // stored values come from getLong, never null.
                watermark = cachedWatermarks.get(syncTag);
            } else {
                // 0 is the value reported for a tag that has no known watermark.
                watermark = 0;
            }
            watermarks.add(new CloudPushProvider.Watermark(syncTag, watermark, "p"));
        }
        return watermarks;
    }

    protected String getAuthority() {
        return "com.miui.cloudservice";
    }

    public static long getContactWatermark(Context context, Account account) {
        long ret = 0;
        try {
            // If the sync key cannot be read, the IOException is logged and 0 is returned.
            ret = ContactsSyncAdapter.getSyncKey(context, account);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static long getMicardWatermark(Context context, Account account) {
        long ret = 0;
        try {
            ret = MicardSyncUtil.getSyncWatermark(context, account);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static long getWifiWatermark(Context context, Account account) {
        return WifiUtils.getSyncTag(context, account);
    }

    public static long getNoteWatermark(Context context, Account account) {
        long ret = 0;
        // With no stored account entity, or an empty stored tag, the result stays 0; otherwise the
        // tag is a decimal string parsed to a long.
        AccountEntity state = AccountEntity.getAccount(context, account);
        if (state != null) {
            String anchor = state.getSyncTag();
            if (!TextUtils.isEmpty(anchor)) {
                ret = Long.parseLong(anchor);
            }
        }
        return ret;
    }

    public static long getCallLogWatermark(Context context, Account account) {
        long ret = 0;
        try {
            // A key that is null or non-numeric makes parseLong throw NumberFormatException, which
            // is caught, so the result is 0.
            ret = Long.parseLong(CallLogSyncAdapter.getDefaultSyncKey(context, account));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getCalendarWatermark(Context context, Account account) {
        // Returns the calendar watermark as its decimal text, unlike the long-valued getters.
        return String.valueOf(CalendarSyncUtil.getSyncWatermark(context, account));
    }
}
