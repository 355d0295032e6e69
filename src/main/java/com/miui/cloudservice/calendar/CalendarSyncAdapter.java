/*
 * Adapts the table sync base to the calendar provider's events. Requests go through sync-adapter
 * URIs for the account, only events of the account's calendars are uploaded, and each newly
 * downloaded event is placed in the account's first calendar, which getCalendarId creates when
 * none exists.
 */
package com.miui.cloudservice.calendar;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.miui.cloudservice.PdcTableSyncAdapter;

/**
 * Keeps the events of the account's calendar in the cloud (app "calendar", namespace "events");
 * an event keeps its record id in _sync_id and its version in sync_data1. Downloaded events go to
 * the account's calendar, made when the account has none yet.
 */
public class CalendarSyncAdapter extends PdcTableSyncAdapter {

    public CalendarSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize, "calendar", "events", CalendarContract.Events._SYNC_ID,
                CalendarContract.Events.SYNC_DATA1);
    }

    private static Uri asSyncAdapter(Uri uri, Account account) {
        // Marking the caller as the sync adapter for this account lets the provider accept writes
        // to sync columns such as _sync_id and sync_data1.
        return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type).build();
    }

    @Override
    protected Uri getTableUri(Account account) {
        return asSyncAdapter(CalendarContract.Events.CONTENT_URI, account);
    }

    @Override
    protected String getAccountSelection(Account account) {
        // The base class binds the two ? to the account name and then the account type.
        return "calendar_id IN (SELECT _id FROM calendars WHERE account_name=? AND account_type=?)";
    }

    @Override
    protected void onDownloaded(Account account, ContentValues values) {
        // The calendar id in the cloud content may belong to another device, so it is replaced
        // with this account's calendar.
        values.remove(CalendarContract.Events.CALENDAR_ID);
        values.put(CalendarContract.Events.CALENDAR_ID, getCalendarId(account));
    }

    /**
     * Called for each newly inserted event; it returns the first calendar of the account, or
     * inserts one named after the account and returns the id parsed from the new row's URI.
     */
    private long getCalendarId(Account account) {
        Uri calendars = asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, account);
        try (Cursor c = mContext.getContentResolver().query(calendars, new String[] {"_id"},
                "account_name=? AND account_type=?", new String[] {account.name, account.type}, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
        calendar.put(CalendarContract.Calendars.NAME, account.name);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, account.name);
        return ContentUris.parseId(mContext.getContentResolver().insert(calendars, calendar));
    }
}
