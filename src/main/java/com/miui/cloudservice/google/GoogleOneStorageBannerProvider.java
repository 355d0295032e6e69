/*
 * A read-only content provider that serves at most one Google One banner row and reports
 * impressions and clicks on it. The first query lazily initializes GoogleOneBannerManager with the
 * application context. Every later query refreshes the manager, takes its current card, and
 * returns that card as a row in a MatrixCursor. The cursor uses six or nine columns depending on
 * the caller's projection. Through call, "show" reports an impression and "click" is forwarded as
 * a click for the card id passed in the extras.
 */
package com.miui.cloudservice.google;

import googleone.BannerCard;
import googleone.GoogleOneBannerManager;

import logging.Logger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GoogleOneStorageBannerProvider extends ContentProvider {
    public static final ProviderCompanion companion = new ProviderCompanion(null);
    /**
     * Column order here sets the cursor's column order. RowBuilder.add fills a value by column
     * name.
     */
    private static final List defaultColumns = CollectionsKt.listOf(new String[]{"id", "text", "priority", "style", "action", "extras"});
    private static final List extendedColumns = CollectionsKt.listOf(new String[]{"id", "text", "priority", "style", "action", "extras", "summary", "icon", "url"});
    /**
     * Becomes true only after the manager has been initialized. If no context is available it
     * stays false, and the next query tries again.
     */
    private boolean initialized;
    /**
     * The card read by the most recent successful query. Only query writes it.
     */
    private BannerCard bannerCard;

    /**
     * Safe to call repeatedly: after the first success it returns at once and the manager is not
     * initialized again.
     */
    private void ensureInitialized() {
        if (this.initialized) {
            return;
        }
        Context context = getContext();
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                GoogleOneBannerManager.INSTANCE.init(applicationContext);
                this.initialized = true;
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    /**
     * Acts only when extras is non-null and holds an "id" string. Any other method name is only
     * logged. In every case the result of super.call is returned.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String TAG = "GoogleOneStorageBannerProvider";

        Logger.debug(TAG, "#call, method=" + method + ", arg=" + arg);
        if (extras != null) {
            String cardId = extras.getString("id");
            if (cardId != null) {
                if (Intrinsics.areEqual(method, "show")) {
                    GoogleOneBannerManager.INSTANCE.reportEvent(cardId, "CARD_IMPRESSION");
                } else if (Intrinsics.areEqual(method, "click")) {
                    GoogleOneBannerManager.INSTANCE.onCardClicked(cardId);
                }
            }
        }
        return super.call(method, arg, extras);
    }

    @Override
    public boolean onCreate() {
        String TAG = "GoogleOneStorageBannerProvider";
        Logger.debug(TAG, "#onCreate");
        // Nothing is initialized here. The manager is set up on the first query instead.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ensureInitialized();
        // A projection other than the six base columns asks for the extended columns
        boolean baseColumnsOnly = projection == null || projection.length == 6;
        // For example, a null projection gives the six default columns. A projection of length 3
        // or 9 gives all nine extended columns.
        List list = !baseColumnsOnly ? extendedColumns : defaultColumns;
        MatrixCursor matrixCursor = new MatrixCursor((String[]) list.toArray(new String[0]));
        // Without initialization the caller gets the column headers but no rows.
        if (!this.initialized) {
            return matrixCursor;
        }
        GoogleOneBannerManager bannerManager = GoogleOneBannerManager.INSTANCE;
        bannerManager.refresh();
        BannerCard card = bannerManager.getBannerCard();
        this.bannerCard = card;
        String TAG = "GoogleOneStorageBannerProvider";
        Logger.debug(TAG, "#query: bannerCard=" + card);
        // A null or invalid card leaves the cursor empty.
        if (card != null && card.isValid()) {
            MatrixCursor.RowBuilder row = matrixCursor.newRow();
            // The style and action values are fixed. The extras value has the form "cardId=<id>",
            // using the same key that GoogleOneDeeplinkActivity reads from its intent.
            row.add("id", card.getId())
                    .add("text", card.getText())
                    .add("priority", card.getPriority())
                    .add("style", "enter")
                    .add("action", "com.google.one.storage.DEEPLINK")
                    .add("extras", "cardId=" + card.getId());
            // These three columns exist only in the extended set. Here url is always an empty
            // string.
            if (!baseColumnsOnly) {
                row.add("summary", card.getSummary())
                        .add("icon", card.getIcon())
                        .add("url", "");
            }
        }
        return matrixCursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    public static final class ProviderCompanion {
        public ProviderCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private ProviderCompanion() {
        }
    }
}
