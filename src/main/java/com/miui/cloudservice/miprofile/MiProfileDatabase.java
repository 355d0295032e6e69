/*
 * Caches profile messages and relations in the MiProfile provider, and writes whole profiles into
 * the system contacts provider as raw contacts of account type "com.xiaomi.miprofile". The cache
 * uses two tables: profile rows and number rows, linked by a shared sid. Request and recommend
 * messages only add cache rows. Relation updates first drop the cached SendCard/Snapshot rows for
 * a sid, then do one of three things: save the full profile as a raw contact, cache a snapshot or
 * snippet, or delete the raw contact. saveMiProfile runs one batch to replace or create the raw
 * contact. It then marks recommend status, starts downloads, clears the dirty flag, joins contacts
 * and stamps accept times on pending requests.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.miui.cloudservice.contacts.ContactManagerUtils;
import com.miui.cloudservice.miprofile.schema.MiProfileAddressSchema;
import com.miui.cloudservice.miprofile.schema.MiProfileItemSchema;
import com.miui.cloudservice.miprofile.schema.MiProfileMessageSchema;
import com.miui.cloudservice.miprofile.schema.MiProfileNumberSchema;
import com.miui.cloudservice.miprofile.schema.MiProfileOrganizationSchema;
import com.miui.cloudservice.miprofile.schema.MiProfileRelationSchema;
import com.miui.cloudservice.miprofile.schema.MiProfileSchema;
import com.miui.cloudservice.util.ProviderQuery;
import com.miui.cloudservice.util.ProviderQuery.QueryResult;
import com.miui.cloudservice.util.ProviderQuery.QueryRow;

import java.util.ArrayList;
import java.util.List;

import miui.accounts.ExtraAccountManager;
import miui.provider.BatchOperation;
import miui.provider.MiProfile;

/**
 * Only static methods and constants, so there is no instance state; every call reads and writes
 * the two providers directly.
 */
public class MiProfileDatabase {

    /**
     * Serves as the target package of both broadcasts and as the authority handed to every
     * BatchOperation in this class.
     */
    private static final String CONTACTS_PACKAGE_NAME = "com.android.contacts";

    private static final String TAG = "MiProfileDatabase";

    /**
     * For each number, finds a cached Request sid through the numbers URI and stamps acceptTime
     * with the current time on that sid's profile rows. Numbers with no matching request are
     * skipped, and an empty list does nothing.
     */
    public static void onAcceptMiProfile(Context context, List<String> numbers) {
        for (String number : numbers) {
            QueryResult sids = ProviderQuery.from(context).uri(MiProfile.MIPROFILE_NUMBERS_URI)
                    .project("sid").where("type=?")
                    .where("number=?").args("Request", number).query();
            // Only the first matching sid is used; any other Request sid for the same number keeps
            // its old acceptTime.
            String sid = sids.isEmpty() ? "" : sids.first().getString();

            if (!TextUtils.isEmpty(sid)) {
                ContentValues values = new ContentValues();
                // The update matches on sid alone, so every profile row with that sid gets the new
                // acceptTime, whatever its type.
                values.put("acceptTime", System.currentTimeMillis());

                // The update runs inside the log argument, so removing or guarding this log line
                // would also drop the acceptTime write.
                XLogger.debug(TAG, "onAcceptMiProfile(): id = " + sid
                        + ", count = " + ProviderQuery.from(context).uri(MiProfile.MIPROFILE_URI)
                                .where("sid=?").args(sid).values(values).update());
            }
        }
    }

    /**
     * Caches a recommended profile only when a local raw contact with SOURCE_ID equal to
     * recommendProfile.contactId has a non-empty display name. That name, not the profile's own,
     * becomes the cached name. It writes one profile row and one number row.
     */
    public static void cacheMiProfileRecommendMessage(Context context, MiProfileMessageSchema message) {
        // skip not recommend type message
        if (!TextUtils.equals(message.msgType, "Recommend")) {
            XLogger.debug(TAG, "cacheMiProfileRecommendMessage(): not recommend message, skip");
            return;
        }

        // skip binded number
        if (new MiBindedNumbers(MiProfileHelper.getUserPhoneList(context)).
                isBindedNumber(message.recommendProfile.phoneNumber)) {
            XLogger.warn(TAG, "cacheMiProfileRecommendMessage(): ignore binded number");
            return;
        }

        XLogger.debug(TAG, "cacheMiProfileRecommendMessage(): contact sourceId:" + message.recommendProfile.contactId);

        // Searches raw contacts of every account and does not filter out deleted rows; when
        // several match, the first row's name wins.
        QueryResult displayNames = ProviderQuery.from(context).uri(RawContacts.CONTENT_URI)
                .project(RawContacts.DISPLAY_NAME_PRIMARY).where(RawContacts.SOURCE_ID + " =?")
                .args(message.recommendProfile.contactId).query();
        String displayName = displayNames.isEmpty() ? null : displayNames.first().getString();
        if (TextUtils.isEmpty(displayName)) {
            XLogger.debug(TAG, "cacheMiProfileRecommendMessage(): local contact has no display name");
            return;
        }

        XLogger.logv("cacheMiProfileRecommendMessage(): " + message.toLogString());
        ContentValues values = new ContentValues();
        values.put("sid", message.recommendProfile.sourceId);
        values.put("name", displayName);
        values.put("type", message.msgType);
        values.put("expireTime", message.expireTime);
        values.put("json", message.recommendProfile.toJson());
        values.put("read", message.read);
        // Recommend rows store the message's updateTime as acceptTime. Request rows use it as
        // createTime until the profile is accepted.
        values.put("acceptTime", message.updateTime);
        insertMiProfileRow(context, values);

        // The number row ties the recommended phone number to the same sid, so number-based
        // lookups such as updateMiProfileRecommendStatus can reach this profile row.
        values = new ContentValues();
        values.put("sid", message.recommendProfile.sourceId);
        values.put("number", message.recommendProfile.phoneNumber);
        insertMiProfileNumberRow(context, values);
    }

    /**
     * Caches a friend request. It stores one profile row and one number row per verified number of
     * the sender, then broadcasts the unread request count to the contacts app.
     */
    public static void cacheMiProfileRequestMessage(Context context, MiProfileMessageSchema message) {
        // skip not request type message
        if (!TextUtils.equals(message.msgType, "Request")) {
            XLogger.debug(TAG, "cacheMiProfileMessage(): not request message, skip");
            return;
        }

        // skip no verified number message
        List<String> verifiedNumbers = message.profile.getVerifiedNumbers();
        if (verifiedNumbers.isEmpty()) {
            XLogger.error(TAG, "cacheMiProfileMessage(): no verified numbers");
            return;
        }

        XLogger.debug(TAG, "cacheMiProfileMessage(): " + message.toLogString());

        // A single invalid number vetoes the whole message, but only for unaccepted profiles.
        // Example: numbers [A, B], B invalid, accepted false, so nothing is written and no
        // broadcast is sent. With accepted true the check is skipped entirely.
        boolean shouldUpdate = true;
        for (String number : verifiedNumbers) {
            if (!message.profile.accepted && MiProfileHelper.isInvalidRequestMessage(context, number)) {
                shouldUpdate = false;
                break;
            }
        }
        if (!shouldUpdate) {
            XLogger.debug(TAG, "cacheMiProfileMessage(): invalid request message, don't update");
            return;
        }

        // The same profile row values are inserted once per verified number, so a two-number
        // request issues two profile inserts with identical content.
        for (String number : verifiedNumbers) {
            ContentValues values = new ContentValues();
            values.put("sid", message.profile.sourceId);
            values.put("name", message.profile.name.formatted);
            values.put("type", message.msgType);
            values.put("expireTime", message.expireTime);
            values.put("json", message.profile.toJson());
            values.put("read", message.read);
            // -1 marks a time that is not set: unaccepted requests get a creation time, while
            // accepted ones get an accept time instead.
            if (!message.profile.accepted) {
                values.put("createTime", message.updateTime);
                values.put("acceptTime", -1);
            } else {
                values.put("createTime", -1);
                values.put("acceptTime", message.updateTime);
            }
            insertMiProfileRow(context, values);

            values = new ContentValues();
            values.put("sid", message.profile.sourceId);
            values.put("number", number);
            insertMiProfileNumberRow(context, values);
        }

        if (verifiedNumbers.size() > 0) {
            // Runs after all inserts, so the count it queries already includes this message's
            // rows.
            broadcastHasNewRequestNotice(context, message.profile.name.formatted);
        }
    }

    /**
     * Returns the provider's Uri for the inserted row; the callers in this class ignore it.
     */
    private static Uri insertMiProfileRow(Context context, ContentValues values) {
        return ProviderQuery.from(context).uri(MiProfile.MIPROFILE_URI).values(values).insert();
    }

    private static Uri insertMiProfileNumberRow(Context context, ContentValues values) {
        return ProviderQuery.from(context).uri(MiProfile.MIPROFILE_NUMBERS_URI).values(values).insert();
    }

    /**
     * Sends a new-request broadcast only when the count is non-zero. The sender's name is attached
     * only when the count is exactly 1. Example: with count 1 the intent carries count 1 and the
     * name; with count 3 it carries only the count.
     */
    private static void broadcastHasNewRequestNotice(Context context, String name) {
        int count = queryNewRequestCount(context);
        if (count != 0) {
            Intent intent = new Intent("com.android.contacts.miprofile.action.NEWREQUEST");
            intent.setPackage(CONTACTS_PACKAGE_NAME);
            intent.putExtra("EXTRA_NEW_REQUEST_COUNT", count);
            if (count == 1 && !TextUtils.isEmpty(name)) {
                intent.putExtra("EXTRA_NEW_REQUEST_NAME", name);
            }
            context.sendBroadcast(intent);
        } else {
            XLogger.warn(TAG, "cacheMiProfileMessage(): new request count is 0");
        }
    }

    /**
     * Counts unread Request rows whose expireTime is later than now, with the current time written
     * into the selection as a literal. With no Xiaomi account it returns 0, which suppresses the
     * broadcast.
     */
    private static int queryNewRequestCount(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return 0;
        }

        return ProviderQuery.from(context).uri(MiProfile.MIPROFILE_URI)
                .project("sid").where("type=?")
                .where("expireTime > " + System.currentTimeMillis())
                .where("read=0").args("Request").count();
    }

    /**
     * Brings local state in line with a relation. If both sides know each other, the full profile
     * is saved as a raw contact and cached as SendCard. Otherwise, a snapshot is saved as a
     * snapshot contact and cached, and a snippet is cached and downloaded. With neither, the raw
     * contact is removed.
     */
    public static void updateMiProfileRelation(Context context, MiProfileRelationSchema relation, boolean notify) {
        XLogger.debug(TAG, "updateMiProfileRelation(): relation = " + relation.toLogString());

        // Checked before anything is deleted or saved, so it tells whether a raw contact existed
        // before this update. -1 means none.
        boolean exist = getMiProfileRawContactId(context, relation.sourceId) != -1;
        // Clears the old SendCard/Snapshot rows and every number row for this sid first, so the
        // re-caching below does not mix with stale rows.
        uncacheMiProfileRelation(context, relation);
        if (relation.knowMe && relation.iKnow) {
            if (relation.profile == null) {
                XLogger.error(TAG, "updateMiProfileRelation(): bi-relation missing profile!");
            } else {
                // A null uri here (no account or save failure) still continues to caching; it only
                // prevents the agreed broadcast.
                Uri uri = saveMiProfile(context, relation.profile.toJson(), false);
                if (notify) {
                    broadcastRequestAgreedNotice(context, relation, uri);
                }

                // Cached after the save. That ordering matters because saveMiProfile ends with
                // onAcceptMiProfile, which reads number rows that uncache just removed for this
                // sid.
                cacheMiProfileRelation(context, relation.profile, "SendCard");

                if (exist) {
                    // Runs after cacheMiProfileRelation, adding hasUpdate=1 number rows for the
                    // verified numbers of a contact that already existed before this update.
                    setMiProfileRelationUpdated(context, relation);
                }
            }
        } else {
            if (relation.hasSnapshot()) {
                saveMiProfile(context, relation.snapshotProfile.toJson(), true);
                cacheMiProfileRelation(context, relation.snapshotProfile, "Snapshot");
            }

            if (relation.hasSnippet()) {
                cacheMiProfileRelation(context, relation.snippetProfile, "SendCard");
                // -1L because a snippet has no raw contact of its own to attach downloaded data
                // to.
                MiProfileDownloader.download(context, relation.snippetProfile, -1L);
            }

            if (!relation.hasSnapshot() && !relation.hasSnippet()) {
                // Only the raw contact is removed here; the cache rows for this sid were already
                // cleared by uncacheMiProfileRelation.
                deleteMiProfileRelation(context, relation.sourceId);
            }
        }
    }

    /**
     * Writes one profile row of the given type with expireTime -1 and no read or time fields. It
     * then writes one number row per verified number, so an unverified-only profile leaves just
     * the profile row.
     */
    private static void cacheMiProfileRelation(Context context, MiProfileSchema profile, String type) {
        ContentValues values = new ContentValues();
        values.put("sid", profile.sourceId);
        values.put("type", type);
        values.put("name", profile.name.formatted);
        values.put("expireTime", -1);
        values.put("json", profile.toJson());
        insertMiProfileRow(context, values);

        List<String> numbers = profile.getVerifiedNumbers();
        for (String number : numbers) {
            values = new ContentValues();
            values.put("sid", profile.sourceId);
            values.put("number", number);
            insertMiProfileNumberRow(context, values);
        }

        XLogger.debug(TAG, "cacheMiProfileRelation(): id = " + profile.sourceId
                + ", type = " + type + ", numberCount = " + numbers.size());
    }

    /**
     * Deletes every profile row of any type for the sid, then every number row. Both deletes run
     * inside the log argument, left to right, so the log line is what performs them.
     */
    public static void deleteMiProfileMessage(Context context, String sourceId) {
        XLogger.debug(TAG, "deleteMiProfileMessage(): sourceId = " + sourceId + ", count = "
                + ProviderQuery.from(context).uri(MiProfile.MIPROFILE_URI).where("sid=?")
                        .args(sourceId).delete()
                + " " + ProviderQuery.from(context).uri(MiProfile.MIPROFILE_NUMBERS_URI)
                        .where("sid=?").args(sourceId).delete());
    }

    /**
     * Profile deletion is limited to SendCard and Snapshot types, so Request and Recommend rows
     * for the sid survive. Number rows are deleted for the sid regardless of type. The args bind
     * in order: sid, then the two types.
     */
    private static void uncacheMiProfileRelation(Context context, MiProfileRelationSchema relation) {
        int profiles = ProviderQuery.from(context).uri(MiProfile.MIPROFILE_URI)
                .where("sid=?")
                .where("type=? OR type=?")
                .args(relation.sourceId, "SendCard", "Snapshot")
                .delete();
        int numbers = ProviderQuery.from(context).uri(MiProfile.MIPROFILE_NUMBERS_URI)
                .where("sid=?").args(relation.sourceId).delete();

        XLogger.debug(TAG, "uncacheMiProfileRelation(): id = " + relation.sourceId + ", delete profileCount = "
                + profiles + ", delete numberCount = " + numbers);
    }

    /**
     * Re-inserts number rows with hasUpdate=1 from relation.profile, so it must only be called
     * when that profile is non-null.
     */
    private static void setMiProfileRelationUpdated(Context context, MiProfileRelationSchema relation) {
        List<String> numbers = relation.profile.getVerifiedNumbers();
        for (String number : numbers) {
            ContentValues values = new ContentValues();
            values.put("sid", relation.sourceId);
            values.put("number", number);
            values.put("hasUpdate", 1);
            insertMiProfileNumberRow(context, values);
        }

        XLogger.debug(TAG, "setMiProfileRelationUpdated(): id = " + relation.sourceId);
    }

    private static void deleteMiProfileRelation(Context context, String sourceId) {
        // Limited to raw contacts of the MiProfile account type, so a contact with the same source
        // id in another account is never touched.
        int contacts = ProviderQuery.from(context)
                .uri(ContactManagerUtils.addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI))
                .where(RawContacts.ACCOUNT_TYPE + "=?").where(RawContacts.SOURCE_ID + "=?")
                .args("com.xiaomi.miprofile", sourceId).delete();

        XLogger.debug(TAG, "deleteMiProfileRelation(): id = " + sourceId + ", contactCount = " + contacts);
    }

    /**
     * Sends the agreed notice only when the save produced a uri and the relation says the other
     * side accepted; any other operator or reason sends nothing.
     */
    private static void broadcastRequestAgreedNotice(Context context, MiProfileRelationSchema relation, Uri uri) {
        if (uri != null && "theOther".equals(relation.operator) && "accept".equals(relation.reason)) {
            Intent intent = new Intent("com.android.contacts.miprofile.action.REQUEST_AGREED");
            intent.setPackage(CONTACTS_PACKAGE_NAME);
            intent.putExtra("EXTRA_REQUEST_AGREED_CONTACT_URI", uri.toString());
            intent.putExtra("EXTRA_REQUEST_AGREED_CONTACT_NAME", relation.profile.name.formatted);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Returns the first non-deleted raw contact id of the MiProfile account type with this source
     * id, or -1 when none exists.
     */
    private static long getMiProfileRawContactId(Context context, String sourceId) {
        QueryResult rawContactIds = ProviderQuery.from(context).uri(RawContacts.CONTENT_URI)
                .project(RawContacts._ID).typed(Long.class).where(RawContacts.SOURCE_ID + "=?")
                .where(RawContacts.ACCOUNT_TYPE + "=?").where(RawContacts.DELETED + "=0")
                .args(sourceId, "com.xiaomi.miprofile").query();
        long rawContactId = rawContactIds.isEmpty() ? -1 : rawContactIds.first().getLong();

        XLogger.debug(TAG, "getMiProfileRawContactId(): id=" + sourceId + ", rawContactId=" + rawContactId);
        return rawContactId;
    }

    /**
     * Saves without a target contact; contactId -1 makes the private overload join by the
     * profile's verified numbers.
     */
    public static Uri saveMiProfile(Context context, String profileJson, boolean snapshot) {
        return saveMiProfile(context, profileJson, -1, snapshot);
    }

    /**
     * Saves a non-snapshot profile and joins it with the given contact id instead of joining by
     * number.
     */
    public static Uri saveMiProfile(Context context, String profileJson, long contactId) {
        return saveMiProfile(context, profileJson, contactId, false);
    }

    /**
     * Returns the lookup Uri of the saved contact, or the joined contact when a join succeeds. It
     * returns null when there is no account, when the raw contact id is -1, or when no lookup Uri
     * exists.
     */
    private static Uri saveMiProfile(Context context, String profileJson, long contactId, boolean snapshot) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            XLogger.warn(TAG, "saveMiProfile(): no xiaomi account");
            return null;
        }

        MiProfileSchema profile = MiProfileSchema.fromJson(profileJson);
        XLogger.debug(TAG, "saveMiProfile(): miprofileJson=" + profile.toLogString());
        List<String> numbers = profile.getVerifiedNumbers();
        // Only a warning: the save continues, and later steps receive an empty number list.
        if (numbers.isEmpty()) {
            XLogger.warn(TAG, "saveMiProfile(): no verified numbers");
        }

        boolean update = false;
        long rawContactId = getMiProfileRawContactId(context, profile.sourceId);
        // Update path: every data row except photo and video is deleted and rebuilt with direct
        // raw contact ids, so existing photo and video rows survive a refresh.
        if (rawContactId > 0) {
            update = true;
            BatchOperation batchOperation = new BatchOperation(context.getContentResolver(),
                    CONTACTS_PACKAGE_NAME);
            MiProfileHelper.deleteRawContactNonPhotoVideoData(batchOperation, rawContactId);
            // updateAccount selects the raw contact by account name, type and source id, and
            // rewrites only the snapshot flag in SYNC1.
            updateAccount(batchOperation, new Account(account.name, account.type),
                    profile.sourceId, snapshot);
            insertName(batchOperation, rawContactId, profile);
            insertNumbers(batchOperation, rawContactId, profile, snapshot);
            insertOrganizations(batchOperation, rawContactId, profile);
            insertEmails(batchOperation, rawContactId, profile);
            insertIms(batchOperation, rawContactId, profile);
            insertEvents(batchOperation, rawContactId, profile);
            insertUrls(batchOperation, rawContactId, profile);
            insertAddresses(batchOperation, rawContactId, profile);
            insertSips(batchOperation, rawContactId, profile);
            batchOperation.execute();
        } else {
            // Insert path: insertAccount must be the batch's first operation, because getBuilder
            // with id -1 back-references operation 0 for RAW_CONTACT_ID.
            BatchOperation batchOperation = new BatchOperation(context.getContentResolver(),
                    CONTACTS_PACKAGE_NAME);
            insertAccount(batchOperation, new Account(account.name, account.type), profile.sourceId, snapshot);
            insertName(batchOperation, -1, profile);
            insertNumbers(batchOperation, -1, profile, snapshot);
            insertOrganizations(batchOperation, -1, profile);
            insertEmails(batchOperation, -1, profile);
            insertIms(batchOperation, -1, profile);
            insertEvents(batchOperation, -1, profile);
            insertUrls(batchOperation, -1, profile);
            insertAddresses(batchOperation, -1, profile);
            insertSips(batchOperation, -1, profile);
            // Takes the last path segment of the Uri returned by execute() as the new raw contact
            // id. A non-numeric or null segment throws NumberFormatException here.
            rawContactId = Long.parseLong(batchOperation.execute().getLastPathSegment());
        }

        if (rawContactId == -1) {
            XLogger.error(TAG, "saveMiProfile(): save failded!");
            return null;
        }

        // update MiProfile recommend status
        updateMiProfileRecommendStatus(context, numbers);

        // Called with the real raw contact id, so downloaded data can be attached to the contact
        // just written.
        MiProfileDownloader.download(context, profile, rawContactId);
        
        // clear dirty flag of the new saved raw contact
        MiProfileHelper.clearRawContactDirtyFlag(context, rawContactId, false);

        // The standard contact lookup Uri ends with the aggregate contact id, which is parsed
        // below as the MiProfile contact id.
        Uri contactLookupUri = RawContacts.getContactLookupUri(context.getContentResolver(),
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId));
        if (contactLookupUri == null) {
            XLogger.warn(TAG, "saveMiProfile(): contact not existing, fail!");
            return null;
        }

        long miprofileContactId = Long.parseLong(contactLookupUri.getLastPathSegment());
        XLogger.info(TAG, "saveMiProfile(): " + (update ? "UPDATE" : "SAVE")
                + " rawContactId = " + rawContactId + ", miprofileContactId = " + miprofileContactId
                + ", contactId = " + contactId);
        // With an explicit contactId, joins the two contacts directly; otherwise joins by verified
        // numbers. If a join returns null, the plain lookup Uri is kept.
        if (contactId != -1) {
            Uri joinContactLookupUri = MiProfileJoiner.joinContacts(context, contactId, miprofileContactId);
            contactLookupUri = joinContactLookupUri != null ? joinContactLookupUri : contactLookupUri;
        } else {
            Uri joinContactLookupUri = MiProfileJoiner.joinMiProfileContacts(context, miprofileContactId, numbers);
            contactLookupUri = joinContactLookupUri != null ? joinContactLookupUri : contactLookupUri;
        }

        // mark pending requests from these numbers as accepted
        onAcceptMiProfile(context, numbers);

        return contactLookupUri;
    }

    /**
     * Number rows in status "verifying" whose number is in the list give a set of sids. Every
     * profile row with one of those sids is set to "verified". Example: numbers [A], number row
     * (S, A, verifying) leads to profile rows with sid S getting status verified.
     */
    private static void updateMiProfileRecommendStatus(Context context, List<String> numbers) {
        QueryResult sids = ProviderQuery.from(context).uri(MiProfile.MIPROFILE_NUMBERS_URI)
                .project("sid")
                .where("number" + ProviderQuery.inClause(numbers.iterator(), String.class))
                .where("status=?").args("verifying")
                .queryAll();
        if (sids.isEmpty()) {
            XLogger.debug(TAG, "updateMiProfileRecommendStatus(): no recommend contacts with numbers");
            return;
        }

        List<String> allSids = new ArrayList<String>();
        for (QueryRow row : sids) {
            allSids.add(row.getString());
        }
        if (allSids.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("status", "verified");
            int updateCount = ProviderQuery.from(context).uri(MiProfile.MIPROFILE_URI)
                    .where("sid" + ProviderQuery.inClause(allSids.iterator(), String.class))
                    .values(values).update();
            XLogger.debug(TAG, "updateMiProfileRecommendStatus(): sids:" + allSids.size() + ", count:" + updateCount);
        }
    }

    /**
     * Builds the raw contact insert with the snapshot flag stored in SYNC1 and default
     * aggregation, so the provider may merge it with matching contacts.
     */
    private static void insertAccount(BatchOperation batchOperation, Account account,
            String sourceId, boolean snapshot) {
        Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        builder.withValue(RawContacts.ACCOUNT_NAME, account.name);
        builder.withValue(RawContacts.ACCOUNT_TYPE, "com.xiaomi.miprofile");
        builder.withValue(RawContacts.SOURCE_ID, sourceId);
        builder.withValue(RawContacts.SYNC1, snapshot);
        builder.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DEFAULT);
        batchOperation.add(builder.build());
    }

    private static void updateAccount(BatchOperation batchOperation, Account account,
            String sourceId, boolean snapshot) {
        Builder builder = ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI);
        builder.withSelection(RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE
                + "=? AND " + RawContacts.SOURCE_ID + "=?",
                new String[] { account.name, "com.xiaomi.miprofile", sourceId });
        builder.withValue(RawContacts.SYNC1, snapshot);
        batchOperation.add(builder.build());
    }

    /**
     * A rawContactId of 0 or less means the raw contact is being inserted in the same batch. In
     * that case RAW_CONTACT_ID is back-referenced to operation 0's result. Example: -1 targets
     * Data.CONTENT_URI through the back reference, while 42 targets MiProfileHelper.getDataUri(42,
     * false).
     */
    public static Builder getBuilder(long rawContactId, ContentValues values) {
        boolean addRawContactRef = rawContactId <= 0;
        return addRawContactRef
                ? ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValues(values)
                : ContentProviderOperation.newInsert(MiProfileHelper.getDataUri(rawContactId, false))
                        .withValues(values);
    }

    /**
     * A name row is always added; a nickname row is added only for a non-empty nickname.
     */
    private static void insertName(BatchOperation batchOperation, long rawContactId, MiProfileSchema profile) {
        Builder builder = getBuilder(rawContactId, MiProfileValues.getNameValues(profile));
        batchOperation.add(builder.build());
        if (!TextUtils.isEmpty(profile.nickName)) {
            builder = getBuilder(rawContactId, MiProfileValues.getNicknameValues(profile));
            batchOperation.add(builder.build());
        }
    }

    /**
     * Snapshots keep every number, while full profiles keep only verified ones. Example: numbers
     * [A verified, B unverified] give A and B for a snapshot, only A otherwise.
     */
    private static void insertNumbers(BatchOperation batchOperation, long rawContactId,
            MiProfileSchema profile, boolean snapshot) {
        if (profile.phoneNumbers != null && !profile.phoneNumbers.isEmpty()) {
            for (MiProfileNumberSchema number : profile.phoneNumbers) {
                // unless saving a snapshot, only insert verified numbers
                if (!snapshot && !number.verified) {
                    continue;
                }

                Builder builder = getBuilder(rawContactId, MiProfileValues.getNumberValues(number));
                batchOperation.add(builder.build());
            }
        }
    }

    /**
     * Like the other list helpers below, a null or empty list adds no operations, and each element
     * becomes one data insert.
     */
    private static void insertOrganizations(BatchOperation batchOperation, long rawContactId,
            MiProfileSchema profile) {
        if (profile.organizations != null && !profile.organizations.isEmpty()) {
            for (MiProfileOrganizationSchema organization : profile.organizations) {
                Builder builder = getBuilder(rawContactId,
                        MiProfileValues.getOrganizationValues(organization));
                batchOperation.add(builder.build());
            }
        }
    }

    private static void insertEmails(BatchOperation batchOperation, long rawContactId,
            MiProfileSchema profile) {
        if (profile.emails != null && !profile.emails.isEmpty()) {
            for (MiProfileItemSchema email : profile.emails) {
                Builder builder = getBuilder(rawContactId, MiProfileValues.getEmailValues(email));
                batchOperation.add(builder.build());
            }
        }
    }

    private static void insertSips(BatchOperation batchOperation, long rawContactId,
            MiProfileSchema profile) {
        if (profile.sipPhones != null && !profile.sipPhones.isEmpty()) {
            for (MiProfileItemSchema sip : profile.sipPhones) {
                Builder builder = getBuilder(rawContactId, MiProfileValues.getSipValues(sip));
                batchOperation.add(builder.build());
            }
        }
    }

    private static void insertIms(BatchOperation batchOperation, long rawContactId,
            MiProfileSchema profile) {
        if (profile.ims != null && !profile.ims.isEmpty()) {
            for (MiProfileItemSchema im : profile.ims) {
                Builder builder = getBuilder(rawContactId, MiProfileValues.getImValues(im));
                batchOperation.add(builder.build());
            }
        }
    }

    /**
     * Adds the lunar birthday row separately from the event list, and only when profile.lunar is
     * non-empty.
     */
    private static void insertEvents(BatchOperation batchOperation, long rawContactId,
            MiProfileSchema profile) {
        if (profile.events != null && !profile.events.isEmpty()) {
            for (MiProfileItemSchema event : profile.events) {
                Builder builder = getBuilder(rawContactId, MiProfileValues.getEventValues(event));
                batchOperation.add(builder.build());
            }
        }

        // insert lunar
        if (!TextUtils.isEmpty(profile.lunar)) {
            Builder builder = getBuilder(rawContactId, MiProfileValues.getLunarValues(profile));
            batchOperation.add(builder.build());
        }
    }

    private static void insertUrls(BatchOperation batchOperation, long rawContactId,
            MiProfileSchema profile) {
        if (profile.urls != null && !profile.urls.isEmpty()) {
            for (MiProfileItemSchema url : profile.urls) {
                Builder builder = getBuilder(rawContactId, MiProfileValues.getUrlValues(url));
                batchOperation.add(builder.build());
            }
        }
    }

    /**
     * Runs last in both save paths, so its rows come after all other data inserts in the batch.
     */
    private static void insertAddresses(BatchOperation batchOperation, long rawContactId,
            MiProfileSchema profile) {
        if (profile.addresses != null && !profile.addresses.isEmpty()) {
            for (MiProfileAddressSchema address : profile.addresses) {
                Builder builder = getBuilder(rawContactId, MiProfileValues.getAddressValues(address));
                batchOperation.add(builder.build());
            }
        }
    }
}
