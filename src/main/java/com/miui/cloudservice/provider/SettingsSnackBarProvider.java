/*
 * Exposes one snack bar item through a content provider and relays its show and click events.
 * query asks SnackBarManager for the current item and returns it as zero or one cursor row, with
 * either six basic columns or nine full ones. call passes show and click events for an item id to
 * SnackBarManager. Writes and MIME types are not supported.
 */
package com.miui.cloudservice.provider;

import snackbar.SnackBarManager;

import snackbar.SnackBarItem;

import logging.Logger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Provide Snack Bar item to Settings.
 */
public class SettingsSnackBarProvider extends ContentProvider {
    /**
     * BASIC_COLUMNS is a prefix of FULL_COLUMNS, so the row builder can fill the first six columns
     * by index for either shape.
     */
    private static final String[] BASIC_COLUMNS = new String[]{
            "id", "text", "priority", "style", "action", "extras"
    };
    private static final String[] FULL_COLUMNS = new String[]{
            "id", "text", "priority", "style", "action", "extras",
            "summary", "icon", "url"
    };

    public SettingsSnackBarProvider() {}

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A missing method or extras, or an empty id, throws IllegalArgumentException. An unknown
        // method is only logged.
        if (TextUtils.isEmpty(method) || extras == null) {
            throw new IllegalArgumentException("Null params get! " +
                    "Unknown how to do with settings snack bar item");
        }
        String id = extras.getString("id", "");
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Null item id get!");
        }

        switch (method) {
            case "show":
                SnackBarManager.onItemShown(getContext(), id);
                break;
            case "click":
                SnackBarManager.onItemClicked(getContext(), id);
                break;
            default:
                Logger.warn("SettingsSnackBarProvider",
                        "Unknown method: " + method + " but ignore.");
                break;
        }

        // Once the event is recorded, the base ContentProvider call supplies the return value.
        return super.call(method, arg, extras);
    }

    @Override
    public String getType(Uri uri) {
        return null; // No type mime support yet.
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Not supported yet.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Not supported yet.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Not supported yet.
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Any non-null projection whose length differs from six selects the full columns, and the
        // projection's names are otherwise ignored. For example, null or six names give six
        // columns, while nine names give nine. The same flag goes to SnackBarManager.getItem.
        boolean fullQueryValid = (projection != null && projection.length != BASIC_COLUMNS.length);
        final String[] defaultColumns = fullQueryValid ? FULL_COLUMNS : BASIC_COLUMNS;
        final MatrixCursor cursor = new MatrixCursor(defaultColumns);

        SnackBarItem item = SnackBarManager.getItem(getContext(), fullQueryValid);
        if (item != null) {
            // The text and summary maps are looked up by the configuration locale's string form,
            // for example "en_US".
            final String local = getContext().getResources().getConfiguration().locale.toString();
            // Only a text for locale now.
            String text = item.texts.get(local);
            MatrixCursor.RowBuilder builder = cursor.newRow();
            builder.add(defaultColumns[0], item.id)
                    .add(defaultColumns[1], text)
                    .add(defaultColumns[2], item.priority)
                    .add(defaultColumns[3], item.style)
                    .add(defaultColumns[4], item.action)
                    .add(defaultColumns[5], item.extras);
            if (fullQueryValid) {
                // Only a summary for locale now.
                Object summary = item.summaries.get(local);
                // The three extra values are added only when the cursor was built with nine
                // columns, which keeps each row as wide as the cursor.
                builder.add(defaultColumns[6], summary)
                        .add(defaultColumns[7], item.icon)
                        .add(defaultColumns[8], item.url);
            }
        }

        return cursor;
    }
}
