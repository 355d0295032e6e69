/*
 * Turns one server copy of a contact into ContentProviderOperations and appends them to a shared
 * BatchOperation, for a new raw contact, an update against the local copy, or a delete. For
 * updates each field group is compared with the local copy by equals: a server item with no equal
 * local item becomes an insert, and the ids of unmatched local rows are queued and deleted after
 * everything else, so a changed value is replaced by a new row rather than edited. When the raw
 * contact is itself being inserted its id is not known yet, so data inserts and raw contact
 * updates refer back to the insert's position in the batch. A single flag switches every URI
 * between the contacts tables and the profile tables.
 */
package com.miui.cloudservice.contacts;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.android.collect.Lists;
import miui.cloud.common.XLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import miui.provider.BatchOperation;

/**
 * Collects the operations for one contact in order before the public entry points copy them into
 * the caller's batch, so a set can be measured or rebuilt before it is committed.
 */
public class ContactOperations extends ArrayList<ContentProviderOperation> {
    /**
     * Needed because ArrayList is Serializable.
     */
    private static final long serialVersionUID = 1;
    /**
     * Data rows of the profile contact live under the profile URI with a "data" path segment,
     * parallel to ContactsContract.Data.CONTENT_URI.
     */
    private static final Uri PROFILE_DATA_URI = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data");
    /**
     * Used only by diffGroups, to look up or create groups while ops are being built.
     */
    private ContentResolver mContentResolver;
    // Ids of local data rows that the server no longer has; deleted at the end of diffAllFields()
    private List<Long> mDeletedDataIdSet;
    /**
     * Chooses between profile and regular contacts URIs in getRawContactsUri and getDataUri.
     */
    private boolean mIsProfile;
    /**
     * Null when inserting a new contact; the diff helpers then treat every server item as new.
     */
    private SyncRawContact mLocalRawContact;
    /**
     * Batch size at construction, i.e. the position the first op of this set takes in the
     * BatchOperation. Back references read the result at this position, which is the raw contact
     * insert on the insert path.
     */
    private int mPreviousResultIndex;
    /**
     * Zero means the raw contact is not yet in the database and its id must come from a back
     * reference.
     */
    private long mRawContactId;
    /**
     * The server copy is required by every diff method; none of them checks it for null.
     */
    private SyncRawContact mServerRawContact;

    /**
     * Thin wrapper so putValue calls can be chained and the builder handed around before build()
     * is called once.
     */
    private static class OperationBuilder {
        ContentProviderOperation.Builder builder;

        public OperationBuilder(ContentProviderOperation.Builder builder) {
            this.builder = builder;
        }

        /**
         * The value for key is taken from the result of the op at index previousResult in the same
         * batch, i.e. the id of the row that insert created.
         */
        OperationBuilder putBackReferenceValue(String key, int previousResult) {
            this.builder.withValueBackReference(key, previousResult);
            return this;
        }

        OperationBuilder putValue(String key, Object value) {
            this.builder.withValue(key, value);
            return this;
        }

        public void setSelection(String selection, String[] selectionArgs) {
            this.builder.withSelection(selection, selectionArgs);
        }

        /**
         * Replaces selection argument selectionArgIndex with the result of the earlier op, so a
         * selection can name a row inserted in the same batch.
         */
        public void addSelectionBackReference(int selectionArgIndex, int previousResult) {
            this.builder.withSelectionBackReference(selectionArgIndex, previousResult);
        }

        ContentProviderOperation build() {
            return this.builder.build();
        }
    }

    /**
     * Used only for deletes, where no contact content is compared.
     */
    private ContactOperations(int previousIndex, ContentResolver resolver, boolean isProfile) {
        this(previousIndex, null, null, resolver, isProfile);
    }

    /**
     * mRawContactId comes from the local copy, so an update targets the existing row while an
     * insert (local null) keeps 0 and relies on back references.
     */
    private ContactOperations(int previousIndex, SyncRawContact localRawContact, SyncRawContact serverRawContact,
            ContentResolver resolver, boolean isProfile) {
        this.mPreviousResultIndex = previousIndex;
        this.mLocalRawContact = localRawContact;
        this.mServerRawContact = serverRawContact;
        this.mDeletedDataIdSet = Lists.newArrayList();
        this.mRawContactId = 0;
        this.mIsProfile = isProfile;
        if (this.mLocalRawContact != null) {
            this.mRawContactId = this.mLocalRawContact.getRawContactId();
        }
        this.mContentResolver = resolver;
    }

    /**
     * Both URI helpers read mIsProfile, so one instance never mixes profile and regular rows.
     */
    private Uri getRawContactsUri() {
        return this.mIsProfile ? ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI : ContactsContract.RawContacts.CONTENT_URI;
    }

    private Uri getDataUri() {
        return this.mIsProfile ? PROFILE_DATA_URI : ContactsContract.Data.CONTENT_URI;
    }

    /**
     * Inserts the raw contact row itself. On the insert path this is the first op added, so it
     * sits at mPreviousResultIndex and later back references resolve to its new id.
     */
    private void addSourceIdOp(String sourceId, Account account) {
        // buildAccountUri attaches the account and marks the call as coming from a sync adapter.
        ContentProviderOperation.Builder newInsert = ContentProviderOperation.newInsert(buildAccountUri(getRawContactsUri(), account.name, account.type));
        ContentValues contentValues = new ContentValues();
        contentValues.put("sourceid", sourceId);
        newInsert.withValues(contentValues);
        add(newInsert.build());
    }

    /**
     * Stores the server tag in the raw contact's sync1 column; an empty or null tag adds no op, so
     * the local value stays as it was.
     */
    private void addSyncTag() {
        String tag = this.mServerRawContact.getTag();
        if (!TextUtils.isEmpty(tag)) {
            OperationBuilder newRawContactUpdate = newRawContactUpdate(this.mRawContactId);
            newRawContactUpdate.putValue("sync1", tag);
            add(newRawContactUpdate.build());
        }
    }

    /**
     * Same rule as addSyncTag: the ringtone is written only when the server has one, and clearing
     * it on the server does not clear it locally.
     */
    private void addRingtone() {
        String ringtone = this.mServerRawContact.getRingtone();
        if (!TextUtils.isEmpty(ringtone)) {
            OperationBuilder newRawContactUpdate = newRawContactUpdate(this.mRawContactId);
            newRawContactUpdate.putValue("custom_ringtone", ringtone);
            add(newRawContactUpdate.build());
        }
    }

    /**
     * Only reached when updateLocal is true, with false, so the written contact is not left
     * flagged as changed.
     */
    private void addDirty(boolean dirty) {
        OperationBuilder newRawContactUpdate = newRawContactUpdate(this.mRawContactId);
        newRawContactUpdate.putValue("dirty", dirty);
        add(newRawContactUpdate.build());
    }

    /**
     * Unlike the ringtone and tag, starred is written on every pass, as 1 or 0.
     */
    private void addStarred() {
        boolean isStarred = this.mServerRawContact.isStarred();
        OperationBuilder newRawContactUpdate = newRawContactUpdate(this.mRawContactId);
        newRawContactUpdate.putValue("starred", isStarred ? 1 : 0);
        add(newRawContactUpdate.build());
    }

    /**
     * Runs only when generateSourceId is true; a null server source id is written as null.
     */
    private void addSourceId() {
        String sourceId = this.mServerRawContact.getSourceId();
        OperationBuilder newRawContactUpdate = newRawContactUpdate(this.mRawContactId);
        newRawContactUpdate.putValue("sourceid", sourceId);
        add(newRawContactUpdate.build());
    }

    /**
     * Returns the server items to insert, or null when there are none, and queues the ids of local
     * items to delete. A null local list returns serverItems as is; an empty server list deletes
     * all local items. Otherwise each server item consumes one equal local item. Example: local
     * [A, B], server [B, C]: B matches and is removed, C is returned for insert, A's id is queued
     * for deletion. Server [A, A] with local [A] inserts the second A. The local list is changed
     * in place.
     */
    private List<SyncUnTypeData> diffDataItems(ArrayList<SyncUnTypeData> localItems, ArrayList<SyncUnTypeData> serverItems) {
        List list = null;
        if (localItems == null) {
            return serverItems;
        }
        // An empty local list does not take the early return above but reaches the same result,
        // since nothing in it can match.
        if (serverItems == null || serverItems.size() == 0) {
            Iterator it = localItems.iterator();
            while (it.hasNext()) {
                this.mDeletedDataIdSet.add(((SyncUnTypeData) it.next()).getId());
            }
            return null;
        }
        Iterator it = serverItems.iterator();
        while (it.hasNext()) {
            SyncUnTypeData dataItem = (SyncUnTypeData) it.next();
            // contains and remove both use SyncUnTypeData.equals, so what counts as unchanged is
            // whatever equals compares; remove drops only the first equal item.
            if (localItems.contains(dataItem)) {
                localItems.remove(dataItem);
            } else {
                if (list == null) {
                    list = Lists.newArrayList();
                }
                list.add(dataItem);
            }
        }
        // Whatever is still in the local list had no equal server item.
        it = localItems.iterator();
        while (it.hasNext()) {
            this.mDeletedDataIdSet.add(((SyncUnTypeData) it.next()).getId());
        }
        return list;
    }

    /**
     * Diff for single-valued fields. Returns the server item when it must be inserted, else null.
     * Local present and server null: local id queued, nothing inserted. Both equal: nothing to do.
     * Both present but different: local id queued and server item returned, so the value is
     * replaced by delete plus insert. Local null: server item returned as is, which may itself be
     * null.
     */
    private SyncUnTypeData pickChangedItem(SyncUnTypeData localDataItem, SyncUnTypeData serverDataItem) {
        if (localDataItem != null) {
            if (serverDataItem == null) {
                this.mDeletedDataIdSet.add(localDataItem.getId());
                serverDataItem = null;
            } else if (serverDataItem.equals(localDataItem)) {
                serverDataItem = null;
            } else {
                this.mDeletedDataIdSet.add(localDataItem.getId());
            }
        }
        return serverDataItem;
    }

    /**
     * Same matching as diffDataItems for typed items, except an empty local list also returns the
     * server list unchanged.
     */
    private List<SyncData> diffTypedItems(ArrayList<SyncData> localList, ArrayList<SyncData> serverList) {
        List list = null;
        if (localList == null || localList.size() == 0) {
            return serverList;
        }
        if (serverList == null || serverList.size() == 0) {
            Iterator it = localList.iterator();
            while (it.hasNext()) {
                this.mDeletedDataIdSet.add(((SyncData) it.next()).getId());
            }
            return null;
        }
        Iterator it = serverList.iterator();
        while (it.hasNext()) {
            SyncData typedDataItem = (SyncData) it.next();
            if (localList.contains(typedDataItem)) {
                localList.remove(typedDataItem);
            } else {
                if (list == null) {
                    list = Lists.newArrayList();
                }
                list.add(typedDataItem);
            }
        }
        it = localList.iterator();
        while (it.hasNext()) {
            this.mDeletedDataIdSet.add(((SyncData) it.next()).getId());
        }
        return list;
    }

    /**
     * Same rules as diffTypedItems. Matching depends on SyncDataWithPrimary.equals, so whether an item
     * counts as changed follows whatever fields equals compares.
     */
    private List<SyncDataWithPrimary> diffPrimaryItems(ArrayList<SyncDataWithPrimary> localList, ArrayList<SyncDataWithPrimary> serverList) {
        // The list is created lazily, so a diff with no new server items returns null rather than
        // an empty list; callers test for null.
        List added = null;
        if (localList == null || localList.size() == 0) {
            return serverList;
        }
        // Unlike the sibling diffs this branch does not return early, but added is still null, so
        // the result is the same.
        if (serverList == null || serverList.size() == 0) {
            Iterator it = localList.iterator();
            while (it.hasNext()) {
                this.mDeletedDataIdSet.add(((SyncDataWithPrimary) it.next()).getId());
            }
        } else {
            Iterator serverIt = serverList.iterator();
            while (serverIt.hasNext()) {
                SyncDataWithPrimary primaryDataItem = (SyncDataWithPrimary) serverIt.next();
                if (localList.contains(primaryDataItem)) {
                    localList.remove(primaryDataItem);
                } else {
                    List newArrayList;
                    if (added == null) {
                        newArrayList = Lists.newArrayList();
                    } else {
                        newArrayList = added;
                    }
                    newArrayList.add(primaryDataItem);
                    added = newArrayList;
                }
            }
            Iterator localIt = localList.iterator();
            while (localIt.hasNext()) {
                this.mDeletedDataIdSet.add(((SyncDataWithPrimary) localIt.next()).getId());
            }
        }
        return added;
    }

    /**
     * Builds a data insert whose type column holds the client subtype that
     * ContactManagerUtils.getClientSubtype derives from the item's type string.
     */
    private OperationBuilder buildTypedValues(long rawContactId, String mimeType, String dataColumn, String typeColumn, SyncData dataItem) {
        OperationBuilder buildDataValues = buildDataValues(rawContactId, mimeType, dataColumn, dataItem.getValue());
        int typeId = ContactManagerUtils.getClientSubtype(mimeType, dataItem.getType());
        // For instant messaging the type column is the protocol and -1 marks a custom protocol,
        // whose name goes to data6 with data5 set to -1. For other mimetypes 0 marks a custom
        // type, whose label goes to data3 with data2 set to 0. An IM subtype of 0 is therefore an
        // ordinary protocol, not a custom one.
        if ("vnd.android.cursor.item/im".equals(mimeType)) {
            if (-1 == typeId) {
                buildDataValues.putValue("data6", dataItem.getType());
                buildDataValues.putValue("data5", -1);
            } else {
                buildDataValues.putValue(typeColumn, typeId);
            }
        } else if (typeId == 0) {
            buildDataValues.putValue("data3", dataItem.getType());
            buildDataValues.putValue("data2", 0);
        } else {
            buildDataValues.putValue(typeColumn, typeId);
        }
        // Writes the same typeId that each branch above already put in typeColumn, so the final
        // value is unchanged.
        buildDataValues.putValue(typeColumn, typeId);
        return buildDataValues;
    }

    private OperationBuilder buildPrimaryValues(long rawContactId, String mimeType, String dataColumn, String typeColumn, SyncDataWithPrimary dataItem) {
        // The cast relies on SyncDataWithPrimary being a SyncData. is_primary is stored as 1 or
        // 0.
        OperationBuilder buildTypedValues = buildTypedValues(rawContactId, mimeType, dataColumn, typeColumn, (SyncData) dataItem);
        buildTypedValues.putValue("is_primary", dataItem.isPrimary() ? 1 : 0);
        return buildTypedValues;
    }

    /**
     * Base of every single-column data insert: attaches the raw contact id or back reference via
     * newInsertBuilder, then the mimetype and one value column.
     */
    private OperationBuilder buildDataValues(long rawContactId, String mimeType, String dataColumn, String dataValue) {
        OperationBuilder newInsertBuilder = newInsertBuilder(rawContactId);
        newInsertBuilder.putValue("mimetype", mimeType);
        newInsertBuilder.putValue(dataColumn, dataValue);
        return newInsertBuilder;
    }

    /**
     * Thumbnail goes to data_sync1 and full photo to data_sync3, each paired with nulling the
     * following sync column. An empty value leaves both of its columns unset on the insert.
     */
    private OperationBuilder buildPhotoValues(String thumbnail, String photo) {
        OperationBuilder newInsertBuilder = newInsertBuilder(this.mRawContactId);
        newInsertBuilder.putValue("mimetype", "vnd.android.cursor.item/photo");
        if (!TextUtils.isEmpty(thumbnail)) {
            newInsertBuilder.putValue("data_sync1", thumbnail);
            newInsertBuilder.putValue("data_sync2", null);
        }
        if (!TextUtils.isEmpty(photo)) {
            newInsertBuilder.putValue("data_sync3", photo);
            newInsertBuilder.putValue("data_sync4", null);
        }
        return newInsertBuilder;
    }

    /**
     * Same column pairs as buildPhotoValues but on an existing row; an empty photo or thumbnail
     * leaves its columns untouched, which is why diffPhoto adds buildClearPhoto first.
     */
    private OperationBuilder buildPhotoUpdate(long dataId, String photo, String thumbnail) {
        OperationBuilder newUpdateBuilder = newUpdateBuilder(dataId);
        if (!TextUtils.isEmpty(thumbnail)) {
            newUpdateBuilder.putValue("data_sync1", thumbnail);
            newUpdateBuilder.putValue("data_sync2", null);
        }
        if (!TextUtils.isEmpty(photo)) {
            newUpdateBuilder.putValue("data_sync3", photo);
            newUpdateBuilder.putValue("data_sync4", null);
        }
        return newUpdateBuilder;
    }

    /**
     * Nulls only the full photo columns; the thumbnail columns are kept.
     */
    private OperationBuilder buildClearPhoto(long dataId) {
        OperationBuilder newUpdateBuilder = newUpdateBuilder(dataId);
        newUpdateBuilder.putValue("data_sync3", null);
        newUpdateBuilder.putValue("data_sync4", null);
        return newUpdateBuilder;
    }

    /**
     * Data inserts go through the data URI with the sync adapter parameter added by
     * ContactManagerUtils.
     */
    private OperationBuilder newInsertBuilder(long rawContactId) {
        OperationBuilder operationBuilder = new OperationBuilder(ContentProviderOperation.newInsert(ContactManagerUtils.addCallerIsSyncAdapterParameter(getDataUri())));
        if (rawContactId == 0) {
            // The raw contact is inserted in the same batch; refer to its result
            operationBuilder.putBackReferenceValue("raw_contact_id", this.mPreviousResultIndex);
        } else {
            operationBuilder.putValue("raw_contact_id", rawContactId);
        }
        return operationBuilder;
    }

    /**
     * Callers pass a positive data id; for zero or negative it returns null and the caller's
     * build() call would then fail.
     */
    private OperationBuilder newUpdateBuilder(long dataId) {
        if (dataId > 0) {
            OperationBuilder operationBuilder = new OperationBuilder(ContentProviderOperation.newUpdate(ContactManagerUtils.addCallerIsSyncAdapterParameter(getDataUri())));
            operationBuilder.setSelection("_id=?", new String[]{Long.toString(dataId)});
            return operationBuilder;
        }
        return null;
    }

    /**
     * Updates one raw contact row. With a known id the selection names it directly. Otherwise the
     * placeholder argument is filled at apply time from the op at mPreviousResultIndex. Example: a
     * batch holding 37 ops when this instance was built puts the raw contact insert at index 37,
     * and this update's "_id=?" argument becomes the id that insert returned.
     */
    private OperationBuilder newRawContactUpdate(long rawContactId) {
        OperationBuilder newUpdate = new OperationBuilder(ContentProviderOperation.newUpdate(ContactManagerUtils.addCallerIsSyncAdapterParameter(getRawContactsUri())));
        if (rawContactId > 0) {
            newUpdate.setSelection("_id=?", new String[]{String.valueOf(rawContactId)});
        } else {
            newUpdate.setSelection("_id=?", new String[1]);
            newUpdate.addSelectionBackReference(0, this.mPreviousResultIndex);
        }
        return newUpdate;
    }

    /**
     * Group memberships are stored by group row id in data1. An item with a local id of 0 carries
     * the group's value instead, which is resolved to a local group id, creating a temporary group
     * in the given account when the lookup returns 0.
     */
    private void diffGroups(Account account) {
        ArrayList<SyncUnTypeData> groups = this.mLocalRawContact == null ? null : this.mLocalRawContact.getGroups();
        List<SyncUnTypeData> diffDataItems = diffDataItems(groups, this.mServerRawContact.getGroups());
        if (diffDataItems != null) {
            for (SyncUnTypeData dataItem : diffDataItems) {
                long id = dataItem.getId();
                if (id == 0) {
                    id = ContactManagerUtils.getGroupCliendId(this.mContentResolver, dataItem.getValue());
                    if (id == 0) {
                        XLogger.warn("ContactOperations", "addGroup(): group with sourceId %s not exist, create temp group", dataItem.getValue());
                        id = GroupOperations.insertTempGroup(this.mContentResolver, dataItem.getValue(), account);
                    }
                }
                // The resolved group id is written as a string in data1 of a group membership row.
                add(buildDataValues(this.mRawContactId, "vnd.android.cursor.item/group_membership", "data1", String.valueOf(id)).build());
            }
        }
    }

    /**
     * Events, IMs, schools, websites and relations follow one pattern: diffTypedItems chooses what
     * to insert, and each new item becomes a typed insert with the value in data1.
     */
    private void diffEvents() {
        ArrayList<SyncData> localList = null;
        if (mLocalRawContact != null) {
            localList = mLocalRawContact.getEvents();
        }
        List<SyncData> list = diffTypedItems(localList, mServerRawContact.getEvents());
        if (list != null) {
            for (SyncData typedDataItem : list) {
                add(buildTypedValues(this.mRawContactId, "vnd.android.cursor.item/contact_event", "data1", "data2", typedDataItem).build());
            }
        }
    }

    /**
     * A name change deletes the old name row and inserts the whole server name, so every name
     * column comes from the server copy.
     */
    private void diffName() {
        SyncStructuredName serverName = this.mServerRawContact.getName();
        SyncStructuredName localName = this.mLocalRawContact == null ? null : this.mLocalRawContact.getName();
        SyncStructuredName structuredNameItem = null;
        // Both null: nothing to write or delete.
        if (serverName == null && localName == null) {
            return;
        }
        if (localName == null && serverName != null) {
            structuredNameItem = serverName;
        } else if (localName != null && serverName == null) {
            // The server dropped the name, so only the local row is removed.
            this.mDeletedDataIdSet.add(localName.getId());
        } else if (!serverName.equals(localName)) {
            // Both are non-null here since the two one-sided cases were handled above.
            this.mDeletedDataIdSet.add(localName.getId());
            structuredNameItem = serverName;
        }
        if (structuredNameItem != null) {
            OperationBuilder newInsertBuilder = newInsertBuilder(this.mRawContactId);
            newInsertBuilder.putValue("mimetype", "vnd.android.cursor.item/name");
            // Column mapping follows StructuredName: data1 display name, data2 given, data3
            // family, data4 prefix, data5 middle, data6 suffix, data7 to data9 the phonetic given,
            // middle and family names.
            newInsertBuilder.putValue("data2", structuredNameItem.getGivenName());
            newInsertBuilder.putValue("data3", structuredNameItem.getFamilyName());
            newInsertBuilder.putValue("data5", structuredNameItem.getMiddleName());
            newInsertBuilder.putValue("data6", structuredNameItem.getSuffix());
            newInsertBuilder.putValue("data1", structuredNameItem.getDisplayName());
            newInsertBuilder.putValue("data4", structuredNameItem.getPrefix());
            newInsertBuilder.putValue("data9", structuredNameItem.getPhoneticFamilyName());
            newInsertBuilder.putValue("data8", structuredNameItem.getPhoneticMiddleName());
            newInsertBuilder.putValue("data7", structuredNameItem.getPhoneticGivenName());
            add(newInsertBuilder.build());
        }
    }

    /**
     * Emails and phones use diffPrimaryItems so the is_primary flag travels with each inserted
     * row.
     */
    private void diffEmails() {
        ArrayList<SyncDataWithPrimary> localList = null;
        if (mLocalRawContact != null) {
            localList = mLocalRawContact.getEmails();
        }
        List<SyncDataWithPrimary> list = diffPrimaryItems(localList, mServerRawContact.getEmails());
        if (list != null) {
            for (SyncDataWithPrimary buildPrimaryValues : list) {
                add(buildPrimaryValues(this.mRawContactId, "vnd.android.cursor.item/email_v2", "data1", "data2", buildPrimaryValues).build());
            }
        }
    }

    /**
     * Untyped multi-value rows: each new server value becomes one row of this custom mimetype with
     * the value in data1.
     */
    private void diffXiaomiIds() {
        ArrayList<SyncUnTypeData> localList = null;
        if (mLocalRawContact != null) {
            localList = mLocalRawContact.getXiaomiIds();
        }
        List<SyncUnTypeData> list = diffDataItems(localList, mServerRawContact.getXiaomiIds());
        if (list != null) {
            for (SyncUnTypeData dataItem : list) {
                add(buildDataValues(this.mRawContactId, "vnd.com.miui.cursor.item/xiaomiId", "data1", dataItem.getValue()).build());
            }
        }
    }

    private void diffIms() {
        ArrayList<SyncData> localList = null;
        if (mLocalRawContact != null) {
            localList = mLocalRawContact.getIms();
        }
        List<SyncData> list = diffTypedItems(localList, mServerRawContact.getIms());
        if (list != null) {
            for (SyncData typedDataItem : list) {
                add(buildTypedValues(this.mRawContactId, "vnd.android.cursor.item/im", "data1", "data5", typedDataItem).build());
            }
        }
    }

    private void diffSipAddresses() {
        ArrayList<SyncUnTypeData> localList = null;
        if (mLocalRawContact != null) {
            localList = mLocalRawContact.getSipPhone();
        }
        List<SyncUnTypeData> list = diffDataItems(localList, mServerRawContact.getSipPhone());
        if (list != null) {
            for (SyncUnTypeData dataItem : list) {
                add(buildDataValues(this.mRawContactId, "vnd.android.cursor.item/sip_address", "data1", dataItem.getValue()).build());
            }
        }
    }

    private void diffSchools() {
        ArrayList<SyncData> localList = null;
        if (mLocalRawContact != null) {
            localList = mLocalRawContact.getSchools();
        }
        List<SyncData> list = diffTypedItems(localList, mServerRawContact.getSchools());
        if (list != null) {
            for (SyncData typedDataItem : list) {
                add(buildTypedValues(this.mRawContactId, "vnd.com.miui.cursor.item/schools", "data1", "data2", typedDataItem).build());
            }
        }
    }

    /**
     * The single-valued fields from here on each use pickChangedItem, so a changed value is
     * replaced by a new row and a removed value only queues a delete.
     */
    private void diffCharacteristic() {
        SyncUnTypeData characteristic = this.mServerRawContact.getCharacteristic();
        SyncUnTypeData dataItem = null;
        if (mLocalRawContact != null) {
            dataItem = mLocalRawContact.getCharacteristic();
        }
        characteristic = pickChangedItem(dataItem, characteristic);
        if (characteristic != null) {
            add(buildDataValues(this.mRawContactId, "vnd.com.miui.cursor.item/characteristic", "data1", characteristic.getValue()).build());
        }
    }

    private void diffDegree() {
        SyncUnTypeData degree = this.mServerRawContact.getDegree();
        SyncUnTypeData dataItem = null;
        if (mLocalRawContact != null) {
            dataItem = mLocalRawContact.getDegree();
        }
        degree = pickChangedItem(dataItem, degree);
        if (degree != null) {
            add(buildDataValues(this.mRawContactId, "vnd.com.miui.cursor.item/degree", "data1", degree.getValue()).build());
        }
    }

    private void diffHobby() {
        SyncUnTypeData hobby = this.mServerRawContact.getHobby();
        SyncUnTypeData dataItem = null;
        if (mLocalRawContact != null) {
            dataItem = mLocalRawContact.getHobby();
        }
        hobby = pickChangedItem(dataItem, hobby);
        if (hobby != null) {
            add(buildDataValues(this.mRawContactId, "vnd.com.miui.cursor.item/hobby", "data1", hobby.getValue()).build());
        }
    }

    private void diffInterest() {
        SyncUnTypeData interest = this.mServerRawContact.getInterest();
        SyncUnTypeData dataItem = null;
        if (mLocalRawContact != null) {
            dataItem = mLocalRawContact.getInterest();
        }
        interest = pickChangedItem(dataItem, interest);
        if (interest != null) {
            add(buildDataValues(this.mRawContactId, "vnd.com.miui.cursor.item/interest", "data1", interest.getValue()).build());
        }
    }

    private void diffEmotionStatus() {
        SyncUnTypeData emotionStatus = this.mServerRawContact.getEmotionStatus();
        SyncUnTypeData dataItem = null;
        if (mLocalRawContact != null) {
            dataItem = mLocalRawContact.getEmotionStatus();
        }
        emotionStatus = pickChangedItem(dataItem, emotionStatus);
        if (emotionStatus != null) {
            add(buildDataValues(this.mRawContactId, "vnd.com.miui.cursor.item/emotionStatus", "data1", emotionStatus.getValue()).build());
        }
    }

    private void diffAnimalSign() {
        SyncUnTypeData animalSign = this.mServerRawContact.getAnimalSign();
        SyncUnTypeData dataItem = null;
        if (mLocalRawContact != null) {
            dataItem = mLocalRawContact.getAnimalSign();
        }
        animalSign = pickChangedItem(dataItem, animalSign);
        if (animalSign != null) {
            add(buildDataValues(this.mRawContactId, "vnd.com.miui.cursor.item/animalSign", "data1", animalSign.getValue()).build());
        }
    }

    private void diffConstellation() {
        SyncUnTypeData constellation = this.mServerRawContact.getConstellation();
        SyncUnTypeData dataItem = null;
        if (mLocalRawContact != null) {
            dataItem = mLocalRawContact.getConstellation();
        }
        constellation = pickChangedItem(dataItem, constellation);
        if (constellation != null) {
            add(buildDataValues(this.mRawContactId, "vnd.com.miui.cursor.item/constellation", "data1", constellation.getValue()).build());
        }
    }

    private void diffBloodType() {
        SyncUnTypeData bloodType = this.mServerRawContact.getBloodType();
        SyncUnTypeData dataItem = null;
        if (mLocalRawContact != null) {
            dataItem = mLocalRawContact.getBloodType();
        }
        bloodType = pickChangedItem(dataItem, bloodType);
        if (bloodType != null) {
            add(buildDataValues(this.mRawContactId, "vnd.com.miui.cursor.item/bloodType", "data1", bloodType.getValue()).build());
        }
    }

    private void diffGender() {
        SyncUnTypeData gender = this.mServerRawContact.getGender();
        SyncUnTypeData dataItem = null;
        if (mLocalRawContact != null) {
            dataItem = mLocalRawContact.getGender();
        }
        gender = pickChangedItem(dataItem, gender);
        if (gender != null) {
            add(buildDataValues(this.mRawContactId, "vnd.com.miui.cursor.item/gender", "data1", gender.getValue()).build());
        }
    }

    /**
     * Photos are compared by value rather than by row: only the first local photo row is ever
     * updated, cleared or deleted.
     */
    private void diffPhoto() {
        ArrayList<SyncPhoto> photos = this.mServerRawContact.getPhotos();
        ArrayList<SyncPhoto> localPhotos = null;
        if (mLocalRawContact != null) {
            localPhotos = mLocalRawContact.getPhotos();
        }
        // Nothing happens when neither side has a photo list.
        if (photos != null || localPhotos != null) {
            if (photos == null || localPhotos == null) {
                if (photos == null) {
                    // Server has no photo list: the first local photo row is deleted. This reads
                    // element 0, so a local list that is non-null must hold at least one row.
                    this.mDeletedDataIdSet.add(localPhotos.get(0).getId());
                } else {
                    // No local photo list: a new photo row is inserted with whatever photo and
                    // thumbnail values the server sends.
                    String photo = findPhotoValue(photos, "photo");
                    add(buildPhotoValues(findPhotoValue(photos, "thumbnail"), photo).build());
                }
                return;
            }
            String serverPhoto = findPhotoValue(photos, "photo");
            String thumbnail = findPhotoValue(photos, "thumbnail");
            String localPhoto = findPhotoValue(localPhotos, "photo");
            String localThumbnail = findPhotoValue(localPhotos, "thumbnail");
            // An empty server photo first nulls the local photo columns, because buildPhotoUpdate
            // below skips empty values and could not clear them itself.
            if (TextUtils.isEmpty(serverPhoto)) {
                add(buildClearPhoto(localPhotos.get(0).getId()).build());
            }
            // Example: server thumbnail "t2" with no photo, local "t1" and "p1": the clear op
            // nulls data_sync3 and data_sync4, then this update sets data_sync1 to "t2" and nulls
            // data_sync2.
            if (!TextUtils.equals(serverPhoto, localPhoto) || !TextUtils.equals(thumbnail, localThumbnail)) {
                add(buildPhotoUpdate(localPhotos.get(0).getId(), serverPhoto, thumbnail).build());
            }
        }
    }

    /**
     * Returns the value of the first item whose type equals photoType, or null when the list, the
     * type or a match is missing.
     */
    private String findPhotoValue(ArrayList<SyncPhoto> list, String photoType) {
        if (!(list == null || photoType == null)) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                SyncPhoto photoItem = (SyncPhoto) it.next();
                if (photoType.equals(photoItem.getType()) && photoItem != null) {
                    return photoItem.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Phone rows use data1 for the number and data2 for the type, with the custom-type handling of
     * buildTypedValues and is_primary from buildPrimaryValues.
     */
    private void diffPhones() {
        ArrayList<SyncDataWithPrimary> localList = null;
        if (mLocalRawContact != null) {
            localList = mLocalRawContact.getPhones();
        }
        List<SyncDataWithPrimary> list = diffPrimaryItems(localList, mServerRawContact.getPhones());
        if (list != null) {
            for (SyncDataWithPrimary phone : list) {
                add(buildPrimaryValues(mRawContactId, "vnd.android.cursor.item/phone_v2", "data1", "data2", phone).build());
            }
        }
    }

    private void diffWebsites() {
        ArrayList<SyncData> localList = null;
        if (mLocalRawContact != null) {
            localList = mLocalRawContact.getUrls();
        }
        List<SyncData> list = diffTypedItems(localList, mServerRawContact.getUrls());
        if (list != null) {
            for (SyncData typedDataItem : list) {
                add(buildTypedValues(this.mRawContactId, "vnd.android.cursor.item/website", "data1", "data2", typedDataItem).build());
            }
        }
    }

    private void diffRelations() {
        ArrayList<SyncData> localList = null;
        if (mLocalRawContact != null) {
            localList = mLocalRawContact.getRelations();
        }
        List<SyncData> list = diffTypedItems(localList, mServerRawContact.getRelations());
        if (list != null) {
            for (SyncData typedDataItem : list) {
                add(buildTypedValues(this.mRawContactId, "vnd.android.cursor.item/relation", "data1", "data2", typedDataItem).build());
            }
        }
    }

    private void diffNickname() {
        SyncUnTypeData nickname = this.mServerRawContact.getNickName();
        SyncUnTypeData dataItem = null;
        if (mLocalRawContact != null) {
            dataItem = mLocalRawContact.getNickName();
        }
        nickname = pickChangedItem(dataItem, nickname);
        if (nickname != null) {
            add(buildDataValues(this.mRawContactId, "vnd.android.cursor.item/nickname", "data1", nickname.getValue()).build());
        }
    }

    /**
     * Addresses are matched by SyncAddress.equals without a separate diff helper. Each server
     * address either consumes one equal local address or becomes an insert; leftover local
     * addresses are deleted at the end. A null or empty server list therefore deletes every local
     * address.
     */
    private void diffPostalAddresses() {
        List postalAddresses = this.mServerRawContact.getAddresses();
        List list = null;
        if (mLocalRawContact != null) {
            list = mLocalRawContact.getAddresses();
        }
        if (postalAddresses != null && postalAddresses.size() != 0) {
            for (SyncAddress postalAddressItem : (List<SyncAddress>) postalAddresses) {
                SyncAddress matchedLocal = null;
                if (list != null) {
                    for (SyncAddress localItem : (List<SyncAddress>) list) {
                        if (postalAddressItem.equals(localItem)) {
                            matchedLocal = localItem;
                            break;
                        }
                    }
                }
                if (matchedLocal == null) {
                    // Same custom-type rule as buildTypedValues: subtype 0 keeps the server type
                    // string as the label in data3.
                    int typeId = ContactManagerUtils.getClientSubtype("vnd.android.cursor.item/postal-address_v2", postalAddressItem.getType());
                    OperationBuilder newInsertBuilder = newInsertBuilder(this.mRawContactId);
                    newInsertBuilder.putValue("mimetype", "vnd.android.cursor.item/postal-address_v2");
                    if (typeId == 0) {
                        newInsertBuilder.putValue("data3", postalAddressItem.getType());
                        newInsertBuilder.putValue("data2", 0);
                    } else {
                        newInsertBuilder.putValue("data2", typeId);
                    }
                    // StructuredPostal columns: data1 formatted, data4 street, data7 city, data8
                    // region, data9 postcode, data10 country.
                    newInsertBuilder.putValue("data7", postalAddressItem.getLocality());
                    newInsertBuilder.putValue("data4", postalAddressItem.getStreetAddress());
                    newInsertBuilder.putValue("data10", postalAddressItem.getCountry());
                    newInsertBuilder.putValue("data9", postalAddressItem.getPostalCode());
                    newInsertBuilder.putValue("data8", postalAddressItem.getRegion());
                    newInsertBuilder.putValue("data1", postalAddressItem.getFormatted());
                    add(newInsertBuilder.build());
                } else {
                    // Removing the match from the local list keeps it out of the deletion pass
                    // below and stops it matching a second equal server address.
                    list.remove(matchedLocal);
                }
            }
        }
        if (list != null && list.size() > 0) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                this.mDeletedDataIdSet.add(((SyncAddress) it.next()).getId());
            }
        }
    }

    /**
     * Same matching scheme as diffPostalAddresses; only company (data1) and title (data4) are
     * written for a new organization.
     */
    private void diffOrganizations() {
        List organizations = this.mServerRawContact.getOrganizations();
        List list = null;
        if (mLocalRawContact != null) {
            list = mLocalRawContact.getOrganizations();
        }
        if (organizations != null && organizations.size() != 0) {
            for (SyncOrganization organizationItem : (List<SyncOrganization>) organizations) {
                SyncOrganization organizationItem2 = null;
                if (list != null) {
                    for (SyncOrganization localItem : (List<SyncOrganization>) list) {
                        if (localItem.equals(organizationItem)) {
                            organizationItem2 = localItem;
                            break;
                        }
                    }
                }
                if (organizationItem2 == null) {
                    OperationBuilder newInsertBuilder = newInsertBuilder(this.mRawContactId);
                    newInsertBuilder.putValue("mimetype", "vnd.android.cursor.item/organization");
                    newInsertBuilder.putValue("data1", organizationItem.getCompany());
                    newInsertBuilder.putValue("data4", organizationItem.getTitle());
                    add(newInsertBuilder.build());
                } else {
                    list.remove(organizationItem2);
                }
            }
        }
        // Local organizations left unmatched were dropped or changed on the server.
        if (list != null && list.size() > 0) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                this.mDeletedDataIdSet.add(((SyncOrganization) it.next()).getId());
            }
        }
    }

    private void diffNote() {
        SyncUnTypeData note = this.mServerRawContact.getNote();
        SyncUnTypeData dataItem = null;
        if (mLocalRawContact != null) {
            dataItem = mLocalRawContact.getNote();
        }
        note = pickChangedItem(dataItem, note);
        if (note != null) {
            add(buildDataValues(this.mRawContactId, "vnd.android.cursor.item/note", "data1", note.getValue()).build());
        }
    }

    /**
     * Stored as a custom mimetype row with the value in data1.
     */
    private void diffLunarBirthday() {
        SyncUnTypeData lunarBirthday = this.mServerRawContact.getLunar();
        SyncUnTypeData dataItem = null;
        if (mLocalRawContact != null) {
            dataItem = mLocalRawContact.getLunar();
        }
        lunarBirthday = pickChangedItem(dataItem, lunarBirthday);
        if (lunarBirthday != null) {
            add(buildDataValues(this.mRawContactId, "vnd.com.miui.cursor.item/lunarBirthday", "data1", lunarBirthday.getValue()).build());
        }
    }

    /**
     * Adds an op only when the flag is true, writing "1" into sync2; a false flag never resets a
     * stored value.
     */
    private void addSyncFlag(boolean syncFlag) {
        if (syncFlag) {
            OperationBuilder newRawContactUpdate = newRawContactUpdate(this.mRawContactId);
            newRawContactUpdate.putValue("sync2", "1");
            add(newRawContactUpdate.build());
        }
    }

    /**
     * Puts the account into the insert URI so the new raw contact belongs to that account, and
     * sets caller_is_syncadapter to true explicitly.
     */
    private static Uri buildAccountUri(Uri uri, String accountName, String accountType) {
        return uri.buildUpon().appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", accountType).appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * Deletes the raw contact by appending its id to the raw contacts URI.
     */
    private void delete(long rawContactId) {
        add(ContentProviderOperation.newDelete(ContactManagerUtils.addCallerIsSyncAdapterParameter(ContentUris.withAppendedId(getRawContactsUri(), rawContactId))).build());
    }

    private void deleteDataRow(long dataId) {
        add(ContentProviderOperation.newDelete(ContactManagerUtils.addCallerIsSyncAdapterParameter(ContentUris.withAppendedId(getDataUri(), dataId))).build());
    }

    /**
     * Insert path. The raw contact insert must come first so it occupies mPreviousResultIndex
     * before any data insert refers back to it.
     */
    private void addAccountOps(Account account, boolean setSyncFlag) {
        addSourceIdOp(this.mServerRawContact.getSourceId(), account);
        // generateSourceId is true and updateLocal is false here, so the source id is written
        // again by update and no dirty update is added.
        diffAllFields(true, false, account);
        addSyncFlag(setSyncFlag);
    }

    /**
     * Update path; the caller decides whether the source id is rewritten and whether the row is
     * marked not dirty.
     */
    private void diffAll(boolean generateSourceId, boolean updateLocal, Account account, boolean setSyncFlag) {
        diffAllFields(generateSourceId, updateLocal, account);
        addSyncFlag(setSyncFlag);
    }

    /**
     * Each field diff appends its inserts and queues deletions; raw contact column updates follow,
     * and all queued deletions are emitted last. Because a changed value is an insert plus a
     * delete, the new row already exists when the old one is removed.
     */
    private void diffAllFields(boolean generateSourceId, boolean updateLocal, Account account) {
        diffAnimalSign();
        diffBloodType();
        diffCharacteristic();
        diffConstellation();
        diffDegree();
        diffEmails();
        diffEmotionStatus();
        diffEvents();
        diffGender();
        diffGroups(account);
        diffHobby();
        diffIms();
        diffInterest();
        diffName();
        diffNickname();
        diffNote();
        diffOrganizations();
        diffPhones();
        diffPhoto();
        diffPostalAddresses();
        diffRelations();
        diffSchools();
        diffSipAddresses();
        diffWebsites();
        diffXiaomiIds();
        diffLunarBirthday();
        // Ringtone, tag, source id, dirty and starred are updates on the raw contact row,
        // addressed by id or by back reference.
        addRingtone();
        addSyncTag();
        if (generateSourceId) {
            addSourceId();
        }
        if (updateLocal) {
            addDirty(false);
        }
        addStarred();
        // Each queued id becomes its own delete op; an id queued twice gets two deletes.
        if (!(this.mDeletedDataIdSet == null || this.mDeletedDataIdSet.size() == 0)) {
            Iterator it = this.mDeletedDataIdSet.iterator();
            while (it.hasNext()) {
                deleteDataRow(((Long) it.next()).longValue());
            }
        }
    }

    /**
     * Returns without doing anything when the batch, contact or account is null. The ops are built
     * once to measure them, because the limit check needs their count.
     */
    public static void insertRawContact(BatchOperation batchOperation, SyncRawContact rawContactData, Account account, boolean isProfile, boolean setSyncFlag) {
        if (batchOperation != null && rawContactData != null && account != null) {
            // No local copy is given, so mRawContactId stays 0 and the set is built around back
            // references to its own first op.
            ContactOperations contactOperations = new ContactOperations(batchOperation.size(), null, rawContactData, batchOperation.getContentResolver(), isProfile);
            contactOperations.addAccountOps(account, setSyncFlag);
            // Example: a batch of 480 ops plus 30 new ones reaches 510, so the pending batch is
            // executed before this contact is added.
            if (batchOperation.size() + contactOperations.size() >= 500) {
                XLogger.debug("ContactOperations", "insert(): exceed 500 after adding ops, execute first! ops size is %s", contactOperations.size());
                batchOperation.execute();
                // Rebuilt because every back reference in the first set used the batch size from
                // before execute; the new set takes the size reported after it.
                contactOperations = new ContactOperations(batchOperation.size(), null, rawContactData, batchOperation.getContentResolver(), isProfile);
                contactOperations.addAccountOps(account, setSyncFlag);
            }
            // Set when this contact alone reaches 500 ops, in which case the batch is executed
            // each time it holds exactly 500 while the ops are copied in.
            boolean executeInChunks = contactOperations.size() >= 500;
            Iterator it = contactOperations.iterator();
            while (it.hasNext()) {
                batchOperation.add((ContentProviderOperation) it.next());
                if (executeInChunks && batchOperation.size() == 500) {
                    XLogger.debug("ContactOperations", "insert(): execute 500 ops, ops size is %s", contactOperations.size());
                    batchOperation.execute();
                }
            }
        }
    }

    /**
     * Convenience form that never sets the sync flag.
     */
    public static void updateRawContact(BatchOperation batchOperation, SyncRawContact localRawContact, SyncRawContact serverRawContact, boolean generateSourceId, boolean updateLocal, Account account, boolean isProfile) {
        updateRawContactWithFlags(batchOperation, localRawContact, serverRawContact, generateSourceId, updateLocal, account, isProfile, false);
    }

    /**
     * Does nothing unless the batch and both copies are non-null. The local copy's lists are
     * changed in place by the diff, so it should not be reused afterwards.
     */
    public static void updateRawContactWithFlags(BatchOperation batchOperation, SyncRawContact localRawContact, SyncRawContact serverRawContact, boolean generateSourceId, boolean updateLocal, Account account, boolean isProfile, boolean setSyncFlag) {
        if (batchOperation != null && localRawContact != null && serverRawContact != null) {
            ContactOperations contactOperations = new ContactOperations(batchOperation.size(), localRawContact, serverRawContact, batchOperation.getContentResolver(), isProfile);
            contactOperations.diffAll(generateSourceId, updateLocal, account, setSyncFlag);
            // Copies the ops into the batch in the order they were built, which keeps the
            // deletions after the inserts.
            Iterator it = contactOperations.iterator();
            while (it.hasNext()) {
                batchOperation.add((ContentProviderOperation) it.next());
            }
        }
    }

    /**
     * Adds a single delete of the raw contact with the given id; no local or server copy is
     * needed.
     */
    public static void deleteRawContactById(BatchOperation batchOperation, long rawContactId, boolean isProfile) {
        if (batchOperation != null) {
            ContactOperations contactOperations = new ContactOperations(batchOperation.size(), batchOperation.getContentResolver(), isProfile);
            contactOperations.delete(rawContactId);
            Iterator it = contactOperations.iterator();
            while (it.hasNext()) {
                batchOperation.add((ContentProviderOperation) it.next());
            }
        }
    }
}
