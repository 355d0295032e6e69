package com.miui.cloudservice.mms;

import android.content.ContentResolver;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * The SIM cards that the SMS sync knows, from the telephony provider's sim-cards table: each row
 * is a SIM (its _id the SIM id) and the bind id the cloud gave its number.
 */
public class SmsBackup {
    public static void prepare(ContentResolver resolver) {
        // The sim-cards table is read on demand; nothing is loaded ahead.
    }

    public static long optLong(JSONObject entry, String key) {
        return entry.optLong(key);
    }

    /** The SIM id of the card bound to bindId, or -1 when no card is. */
    public static long getSimIdByBindId(ContentResolver resolver, long bindId) {
        Cursor c = resolver.query(Constants.SIM_CARD_URI, new String[] {"_id"}, "bind_id=?",
                new String[] {String.valueOf(bindId)}, null);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }
}
