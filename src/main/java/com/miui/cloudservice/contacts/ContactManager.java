/*
 * Reads contacts and groups from the Android contacts provider into sync model objects, and writes
 * server changes and upload results back into the provider. Local records are collected by
 * getDirtyContacts and getDirtyGroups, and each provider entity is mapped by RawContactFromEntity
 * or getGroupFromEntity. syncContact applies a server JSON array, matching local records by source
 * id. updateDirtyRawContacts and updateGroups write back upload results only where the local
 * version still matches the uploaded one. cleanSyncTag removes source ids and sync columns from
 * records that have no source id. The synchronized methods share the class lock, so no two of them
 * run at once.
 */
package com.miui.cloudservice.contacts;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.content.EntityIterator;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import miui.provider.BatchOperation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, and raw contact writes are queued in a
 * BatchOperation that each caller creates and executes itself.
 */
public class ContactManager {

    /**
     * Despite the name, the rows returned are those matching the caller's selection and arguments,
     * because no dirty filter is added here. Returns null when the account is null or the query
     * yields no cursor. Otherwise it returns a list, which is empty when nothing matches. The
     * account is only null-checked and is not used in the query.
     */
    public static synchronized ArrayList<SyncRawContact> getDirtyContacts(Context context, Account account,
            String selection, String[] selectionArgs) {
        ContactsSyncAdapter.Log("Looking for local dirty contacts");
        ArrayList<SyncRawContact> entities = null;
        if (account == null) {
            ContactsSyncAdapter.Log("account should not be null");
            return entities;
        }
        Uri entityIteratorUri = ContactManagerUtils.addCallerIsSyncAdapterParameter(RawContactsEntity.CONTENT_URI);
        Cursor c = context.getContentResolver().query(entityIteratorUri, null, selection,
                selectionArgs, null);
        if (c != null) {
            // The entity iterator groups consecutive cursor rows of one raw contact into a single
            // Entity whose sub-values are its data rows, and closing it also closes the cursor.
            EntityIterator i = RawContacts.newEntityIterator(c);
            entities = new ArrayList<SyncRawContact>();
            try {
                while (i.hasNext()) {
                    Entity entity = i.next();
                    // Every entity, deleted ones included, is mapped and returned, so callers
                    // decide what to do with the deleted and dirty flags.
                    SyncRawContact rawContact = RawContactFromEntity(entity);
                    entities.add(rawContact);
                }
            } finally {
                i.close();
            }
        }
        return entities;
    }

    /**
     * Looks up one raw contact by local id and returns it with all its data rows. An id of zero or
     * below skips the query and returns null, as does a missing row. Only the first entity is
     * used.
     */
    private static SyncRawContact getRawContact(Context context, long rawContactId) {
        SyncRawContact rawContact = null;
        if (rawContactId > 0) {
            Cursor c = context.getContentResolver().query(RawContactsEntity.CONTENT_URI, null,
                    "_id=?", new String[] {Long.toString(rawContactId)}, null);
            if (c != null) {
                EntityIterator i = RawContacts.newEntityIterator(c);
                try {
                    if (i.hasNext()) {
                        Entity entity = i.next();
                        rawContact = RawContactFromEntity(entity);
                    }
                } finally {
                    i.close();
                }
            }
        }
        return rawContact;
    }

    /**
     * Looks up a raw contact by server source id. A null or empty id returns null without
     * querying. The selection has no account filter, so if several raw contacts share the id, only
     * the first returned is used.
     */
    private static SyncRawContact getRawContact(Context context, String sourceId) {
        SyncRawContact rawContact = null;
        if (!TextUtils.isEmpty(sourceId)) {
            Cursor c = context.getContentResolver().query(RawContactsEntity.CONTENT_URI, null,
                    "sourceid=?", new String[] {sourceId}, null);
            if (c != null) {
                EntityIterator i = RawContacts.newEntityIterator(c);
                try {
                    if (i.hasNext()) {
                        Entity entity = i.next();
                        rawContact = RawContactFromEntity(entity);
                    }
                } finally {
                    i.close();
                }
            }
        }
        return rawContact;
    }

    /**
     * Turns one provider entity into a SyncRawContact in a single pass over its data rows,
     * dispatching on each row's MIME type. Multi-valued kinds such as phones, emails and groups
     * accumulate in lists. Single-valued kinds such as name, note, nickname and the custom profile
     * fields keep the last matching row, so a second note row replaces the first. Rows with an
     * unrecognised MIME type are logged and dropped.
     */
    public static SyncRawContact RawContactFromEntity(Entity entity) {
        ContentValues rawContactValues = entity.getEntityValues();
        long rawContactId = rawContactValues.getAsLong(RawContacts._ID);
        String sourceId = rawContactValues.getAsString(RawContacts.SOURCE_ID);
        String tag = rawContactValues.getAsString(RawContacts.SYNC1);
        long version = rawContactValues.getAsLong(RawContacts.VERSION);
        // Deleted and dirty are compared as the string "1", so a null, "0" or any other value
        // gives false.
        boolean isDeleted = TextUtils.equals(rawContactValues.getAsString(RawContacts.DELETED), "1");
        boolean isDirty = TextUtils.equals(rawContactValues.getAsString(RawContacts.DIRTY), "1");
        // Starred is read through getAsBoolean and unboxed, unlike the string comparison used for
        // the two flags above.
        boolean isStarred = rawContactValues.getAsBoolean(RawContacts.STARRED);
        String customRingtone = rawContactValues.getAsString(RawContacts.CUSTOM_RINGTONE);

        ArrayList<SyncPhoto> photos = new ArrayList<SyncPhoto>();
        ArrayList<SyncUnTypeData> xiaomiIds = new ArrayList<SyncUnTypeData>();
        ArrayList<SyncDataWithPrimary> phones = new ArrayList<SyncDataWithPrimary>();
        ArrayList<SyncDataWithPrimary> emails = new ArrayList<SyncDataWithPrimary>();
        SyncStructuredName name = null;
        ArrayList<SyncOrganization> organizations = new ArrayList<SyncOrganization>();
        ArrayList<SyncAddress> addresses = new ArrayList<SyncAddress>();
        ArrayList<SyncData> urls = new ArrayList<SyncData>();
        ArrayList<SyncData> ims = new ArrayList<SyncData>();
        ArrayList<SyncData> events = new ArrayList<SyncData>();
        ArrayList<SyncUnTypeData> sipPhones = new ArrayList<SyncUnTypeData>();
        ArrayList<SyncData> relations = new ArrayList<SyncData>();
        ArrayList<SyncUnTypeData> groups = new ArrayList<SyncUnTypeData>();
        SyncUnTypeData note = null;
        SyncUnTypeData nickName = null;
        SyncUnTypeData gender = null;
        SyncUnTypeData bloodType = null;
        SyncUnTypeData constellation = null;
        SyncUnTypeData animalSign = null;
        SyncUnTypeData emotionStatus = null;
        SyncUnTypeData interest = null;
        SyncUnTypeData hobby = null;
        SyncUnTypeData degree = null;
        SyncUnTypeData lunarbirthday = null;
        ArrayList<SyncData> schools = new ArrayList<SyncData>();
        SyncUnTypeData characteristic = null;

        // Every sub-value is one data row; its MIME type column picks which collection or field it
        // feeds.
        for (NamedContentValues subValue : entity.getSubValues()) {
            ContentValues cv = subValue.values;
            String mimeType = cv.getAsString(RawContacts.Data.MIMETYPE);

            if (TextUtils.equals(mimeType, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                ContactManagerUtils.addPhone(phones, cv);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                ContactManagerUtils.addEmail(emails, cv);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                name = ContactManagerUtils.getName(cv);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                ContactManagerUtils.addOrganizations(organizations, cv);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                ContactManagerUtils.addAddresses(addresses, cv);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                ContactManagerUtils.addUrls(urls, cv);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
                ContactManagerUtils.addIms(ims, cv);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
                ContactManagerUtils.addEvents(events, cv);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE)) {
                ContactManagerUtils.addSipPhones(sipPhones, cv);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.Relation.CONTENT_ITEM_TYPE)) {
                ContactManagerUtils.addRelations(relations, cv);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
                ContactManagerUtils.addGroups(groups, cv);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                note = getUnTypeDataByKey(cv, CommonDataKinds.Note.NOTE);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                nickName = getUnTypeDataByKey(cv, CommonDataKinds.Nickname.NAME);
            } else if (TextUtils.equals(mimeType, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                // A photo row can yield up to two SyncPhoto objects: a full-size one built from
                // SYNC3, PHOTO_FILE_ID and SYNC4, and a thumbnail built from the PHOTO blob with
                // SYNC1 and SYNC2.
                String localPath = cv.getAsString(CommonDataKinds.Photo.SYNC3);
                String remotePath = cv.getAsString(CommonDataKinds.Photo.PHOTO_FILE_ID);

                String md5 = cv.getAsString(CommonDataKinds.Photo.SYNC4);
                // A path without a digest means the full-size photo is not uploaded yet
                boolean isBigPhoto = !TextUtils.isEmpty(localPath) && TextUtils.isEmpty(md5);
                long id = cv.getAsLong(Photo._ID);
                // A full-size photo is added if a remote file id exists or the upload is still
                // pending. For example, local path "p" with no digest adds one, a remote id alone
                // adds one, and neither adds none.
                if (!TextUtils.isEmpty(remotePath) || isBigPhoto) {
                    SyncPhoto photo = new SyncBigPhoto(id, rawContactId,
                            "photo", localPath, md5);
                    photos.add(photo);
                }

                // localPath and md5 are reused here for the thumbnail's own sync columns, so the
                // full-size values above are no longer needed past this point.
                localPath = cv.getAsString(CommonDataKinds.Photo.SYNC1);
                byte[] thumbnailData = cv.getAsByteArray(CommonDataKinds.Photo.PHOTO);
                // A thumbnail is only emitted when the row actually carries blob bytes; its digest
                // may still be null.
                if (thumbnailData != null) {
                    md5 = cv.getAsString(CommonDataKinds.Photo.SYNC2);
                    SyncPhoto photo = new SyncPhoto(id, "thumbnail",
                            localPath, thumbnailData, md5);
                    photos.add(photo);
                }
            } else if (TextUtils.equals(mimeType, "vnd.com.miui.cursor.item/gender")) {
                // The custom profile kinds from here on read their value through a helper instead
                // of a fixed column, and an empty value leaves the field null.
                String gendValue = ContactManagerUtils.getGender(cv);
                gender = getUnTypedDataByValue(cv, gendValue);
            } else if (TextUtils.equals(mimeType, "vnd.com.miui.cursor.item/bloodType")) {
                String bloodTypeValue = ContactManagerUtils.getBloodType(cv);
                bloodType = getUnTypedDataByValue(cv, bloodTypeValue);
            } else if (TextUtils.equals(mimeType,
                    "vnd.com.miui.cursor.item/constellation")) {
                String constellationValue = ContactManagerUtils.getConstellation(cv);
                constellation = getUnTypedDataByValue(cv, constellationValue);
            } else if (TextUtils.equals(mimeType,
                    "vnd.com.miui.cursor.item/animalSign")) {
                String animalSignValue = ContactManagerUtils.getAnimalSign(cv);
                animalSign = getUnTypedDataByValue(cv, animalSignValue);
            } else if (TextUtils.equals(mimeType,
                    "vnd.com.miui.cursor.item/emotionStatus")) {
                String emotionStatusValue = ContactManagerUtils.getEmotionStatus(cv);
                emotionStatus = getUnTypedDataByValue(cv, emotionStatusValue);
            } else if (TextUtils.equals(mimeType,
                    "vnd.com.miui.cursor.item/interest")) {
                String interestValue = ContactManagerUtils.getInterest(cv);
                interest = getUnTypedDataByValue(cv, interestValue);
            } else if (TextUtils
                    .equals(mimeType, "vnd.com.miui.cursor.item/hobby")) {
                // Hobby, degree, characteristic and lunar birthday take their value straight from
                // the data1 column.
                hobby = getUnTypeDataByKey(cv, "data1");
            } else if (TextUtils
                    .equals(mimeType, "vnd.com.miui.cursor.item/degree")) {
                degree = getUnTypeDataByKey(cv, "data1");
            } else if (TextUtils
                    .equals(mimeType, "vnd.com.miui.cursor.item/schools")) {
                // Schools is multi-valued, so rows are appended to the list rather than replacing
                // a single field.
                ContactManagerUtils.getSchools(schools, cv);
            } else if (TextUtils.equals(mimeType,
                    "vnd.com.miui.cursor.item/characteristic")) {
                characteristic = getUnTypeDataByKey(cv,
                        "data1");
            } else if (TextUtils.equals(mimeType, "vnd.com.miui.cursor.item/xiaomiId")) {
                ContactManagerUtils.addXiaomiIds(xiaomiIds, cv);
            } else if (TextUtils.equals(mimeType,
                    "vnd.com.miui.cursor.item/lunarBirthday")) {
                lunarbirthday = getUnTypeDataByKey(cv,
                        "data1");
            } else {
                ContactsSyncAdapter.Log(
                        "unknown mimeType is " + (mimeType == null ? "null" : mimeType));
            }
        }
        // The formatted name comes from the structured name row, so a contact without one is built
        // with a null name and a null formatted name.
        String formatName = null;
        if (name != null) {
            formatName = name.getFormatted();
        }
        return SyncRawContact.createRawContact(sourceId, rawContactId, tag, version, photos,
                formatName, name, isDeleted, isDirty, isStarred, xiaomiIds, phones, emails,
                organizations, addresses, urls, ims, events, sipPhones, relations, note, nickName,
                groups, gender, customRingtone, bloodType, constellation, animalSign,
                emotionStatus, interest, hobby, degree, schools, characteristic, lunarbirthday);
    }

    /**
     * Reads one column as a string and wraps it with the row's data id. A null or empty value
     * yields null.
     */
    private static SyncUnTypeData getUnTypeDataByKey(ContentValues cv, String key) {
        String value = cv.getAsString(key);
        return getUnTypedDataByValue(cv, value);
    }

    /**
     * An empty or null value returns null, so a note row whose text is "" is treated the same as
     * no note row at all. Otherwise the row's Data._ID is kept alongside the value.
     */
    private static SyncUnTypeData getUnTypedDataByValue(ContentValues cv, String value) {
        return TextUtils.isEmpty(value) ? null
                : new SyncUnTypeData(cv.getAsLong(Data._ID), value);
    }

    /**
     * Unlike getDirtyContacts, this builds its own filter: dirty groups of exactly this account
     * with no data set. The account is dereferenced, so it must be non-null.
     */
    public static synchronized ArrayList<SyncGroup> getDirtyGroups(Context context, Account account) {
        Uri groupsIteratorUri = ContactManagerUtils.addCallerIsSyncAdapterParameter(Groups.CONTENT_URI);
        Cursor c = context.getContentResolver().query(groupsIteratorUri, null,
                "dirty=1"
                        + " AND account_name=?"
                        + " AND account_type=?"
                        + " AND data_set IS NULL ", new String[] {account.name, account.type},
                null);
        // Each group is one entity with no sub-values; only its own column values are read.
        EntityIterator i = Groups.newEntityIterator(c);
        ArrayList<SyncGroup> entities = new ArrayList<SyncGroup>();
        try {
            while (i.hasNext()) {
                Entity entity = i.next();
                ContentValues groupsValues = entity.getEntityValues();
                entities.add(getGroupFromEntity(groupsValues));
            }
        } finally {
            i.close();
        }
        return entities;
    }

    /**
     * Reads one group by local id by appending the id to the groups URI. Returns null when the
     * provider has no such group.
     */
    public static SyncGroup getGroup(Context context, long id) {
        SyncGroup group = null;
        Uri groupURI = ContentUris.appendId(Groups.CONTENT_URI.buildUpon(), id).build();
        Cursor c = context.getContentResolver().query(groupURI, null, null, null, null);
        EntityIterator i = Groups.newEntityIterator(c);
        try {
            if (i.hasNext()) {
                Entity entity = i.next();
                ContentValues groupsValues = entity.getEntityValues();
                group = getGroupFromEntity(groupsValues);
            }
        } finally {
            i.close();
        }
        return group;
    }

    /**
     * Looks up a group by server source id across all accounts, keeping only the first match.
     * Unlike the raw contact lookup, the query runs even for an empty id.
     */
    public static SyncGroup getGroup(Context context, String sourceId) {
        SyncGroup group = null;
        Cursor c = context.getContentResolver().query(Groups.CONTENT_URI, null, "sourceid=?",
                new String[] {sourceId}, null);
        if (c != null) {
            EntityIterator i = Groups.newEntityIterator(c);
            try {
                if (i.hasNext()) {
                    Entity entity = i.next();
                    ContentValues groupsValues = entity.getEntityValues();
                    group = getGroupFromEntity(groupsValues);
                }
            } finally {
                i.close();
            }
        }
        return group;
    }

    /**
     * Maps a group row's columns onto SyncGroup. The deleted, dirty and visible flags are read as
     * booleans, and SYNC1 becomes the tag.
     */
    private static SyncGroup getGroupFromEntity(ContentValues groupsValues) {
        String sourceId = groupsValues.getAsString(Groups.SOURCE_ID);
        long id = groupsValues.getAsLong(Groups._ID);
        String tag = groupsValues.getAsString(Groups.SYNC1);
        String title = groupsValues.getAsString(Groups.TITLE);
        String systemId = groupsValues.getAsString(Groups.SYSTEM_ID);
        boolean isDeleted = groupsValues.getAsBoolean(Groups.DELETED);
        boolean isDirty = groupsValues.getAsBoolean(Groups.DIRTY);
        boolean isVisible = groupsValues.getAsBoolean(Groups.GROUP_VISIBLE);
        long version = groupsValues.getAsLong(Groups.VERSION);

        return SyncGroup.CreateGroup(sourceId, tag, title, isDeleted, isDirty, systemId,
                isVisible, id, version);
    }

    /**
     * Applies a server JSON array in order, using each item's type to choose between contact and
     * group handling. For both types, an item missing locally is inserted unless the server marks
     * it deleted. An item present locally is deleted if the server marks it deleted, skipped if it
     * is dirty locally, and otherwise updated. Contact changes are queued in one batch, while
     * group changes go straight to the resolver. Throws JSONException on malformed items, leaving
     * any queued but unexecuted operations unapplied.
     */
    public static synchronized void syncContact(Context context, Account account, JSONArray json,
            ContactsSyncAdapter syncAdapter) throws JSONException {
        BatchOperation batchOperation = new BatchOperation(context.getContentResolver(),
                ContactsContract.AUTHORITY);
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            HttpContentData data = HttpContentData.valueOf(item);
            String type = data.getType();

            if (TextUtils.equals(type, "contact")) {
                SyncRawContact contact = SyncRawContact.valueOf(data.getContent());
                // Local matches are found by the server's source id, never by local raw contact
                // id.
                SyncRawContact rawContact = getRawContact(context, contact.getSourceId());
                if (rawContact == null) {
                    // A server deletion for a contact that does not exist locally needs no work
                    // and is ignored.
                    if (!contact.isDeleted()) {
                        ContactOperations.insertRawContact(batchOperation, contact, account, false, false);
                        ContactsSyncAdapter.Log("add contact sourceId is :" + contact.getSourceId());
                    }
                } else {
                    if (contact.isDeleted()) {
                        // Deletion uses the local id of the matched record, not the server's id.
                        ContactOperations.deleteRawContactById(batchOperation, rawContact.getRawContactId(), false);
                        ContactsSyncAdapter.Log(
                                "delete contact contactId is :" + rawContact.getRawContactId());
                    } else if (rawContact.getRawContactId() > 0) {
                        if (rawContact.isDirty()) {
                            // Local changes win; skip the server update and the batch flush
                            ContactsSyncAdapter.Log(
                                    "sync contact from server, local contact is dirty,"
                                            + " ignore this update, raw_contact_id is "
                                            + rawContact.getRawContactId());
                            // continue also skips the batch size check below for this item.
                            continue;
                        } else {
                            ContactOperations.updateRawContact(batchOperation, rawContact, contact, false,
                                    false, account, false);
                            ContactsSyncAdapter.Log("update contact contactId is :"
                                    + rawContact.getRawContactId());
                        }
                    } else {
                        ContactsSyncAdapter.Log("error raw_contact_id, raw_contact_id should be > 0");
                    }
                }
            } else if (TextUtils.equals(type, "group")) {
                // Cancellation is checked only before group items. Returning here skips the final
                // execute, so contact operations still queued from this call are not applied.
                if (syncAdapter.isSyncCanceled()) {
                    return;
                }
                SyncGroup entity = SyncGroup.valueOf(data.getContent());
                SyncGroup group = getGroup(context, entity.getSourceId());
                if (group == null) {
                    if (!entity.isDeleted()) {
                        // Group writes go directly to the resolver, so they take effect at once
                        // even if a later cancellation drops the queued contact batch.
                        GroupOperations.insertGroup(context.getContentResolver(), entity, account);
                        ContactsSyncAdapter.Log("add groups id is " + entity.getSourceId());
                    }
                } else {
                    if (entity.isDeleted()) {
                        GroupOperations.deleteGroup(context.getContentResolver(), group.getGroupId());
                        ContactsSyncAdapter.Log("delete groups id is " + group.getGroupId());
                    } else if (group.getGroupId() > 0) {
                        if (group.isDirty()) {
                            ContactsSyncAdapter.Log(
                                    "sync group from server, local group is dirty,"
                                            + " ignore this update, group id is "
                                            + group.getGroupId());
                            // A locally dirty group keeps its local state. The server copy is
                            // ignored in this pass.
                            continue;
                        } else {
                            GroupOperations.updateGroup(context.getContentResolver(),
                                    group.getGroupId(), entity, false, false);
                            ContactsSyncAdapter.Log("update groups id is " + group.getGroupId());
                        }
                    } else {
                        ContactsSyncAdapter.Log("error group id, group id should be > 0");
                    }
                }
            } else {
                ContactsSyncAdapter.Log("error unknown entity type");
            }

            // The batch is flushed mid-loop once it holds more than 100 operations, for example at
            // 101. One item can add several operations, so the size may pass 100 by more than one.
            if (!syncAdapter.isSyncCanceled() && batchOperation.size() > 100) {
                batchOperation.execute();
            }
        }
        // The remainder is applied only if the sync was not cancelled meanwhile.
        if (!syncAdapter.isSyncCanceled()) {
            batchOperation.execute();
        }
    }

    /**
     * Writes back the server's answer for uploaded contacts and returns the tags of those that
     * were applied. Returns null when the list is null. The HashSet drops duplicate tags. Deleted
     * contacts are removed and their tag is always kept. Other contacts are re-read by local id
     * and updated only if the local version equals the uploaded one. Contacts missing locally are
     * logged and give no tag.
     */
    public static synchronized Set<String> updateDirtyRawContacts(Context context, Account account,
            ArrayList<SyncRawContact> rawContacts) {
        Set<String> tags = null;
        if (rawContacts != null) {
            BatchOperation batchOperation = new BatchOperation(context.getContentResolver(),
                    ContactsContract.AUTHORITY);
            tags = new HashSet<String>();
            for (SyncRawContact contact : rawContacts) {
                if (contact.isDeleted()) {
                    ContactOperations.deleteRawContactById(batchOperation, contact.getRawContactId(), false);
                    tags.add(contact.getTag());
                } else {
                    SyncRawContact rawContact = getRawContact(context, contact.getRawContactId());
                    if (rawContact != null) {
                        long localVersion = rawContact.getVersion();
                        // Whether the local row still has no source id is passed to the update, so
                        // the first upload of a record can be treated differently from later ones.
                        boolean nullSourceId = rawContact.getSourceId() == null;
                        // Apply only if the contact was not changed locally since upload
                        if (localVersion == contact.getVersion()) {
                            ContactOperations.updateRawContact(batchOperation, rawContact, contact,
                                    nullSourceId, true, account, false);
                            tags.add(contact.getTag());
                        }
                    } else {
                        ContactsSyncAdapter.Log(
                                "can not find local entity, raw contact id :"
                                        + contact.getRawContactId());
                    }
                }
                // Same flush rule as in syncContact. Here there is no cancellation check, and the
                // final execute below always runs.
                if (batchOperation.size() > 100) {
                    batchOperation.execute();
                }
            }
            batchOperation.execute();
        }
        return tags;
    }

    /**
     * Group counterpart of updateDirtyRawContacts. Writes go directly to the resolver instead of a
     * batch, and groups with an id of zero or below are skipped entirely with no tag. Returns null
     * for a null list. The account parameter is not read in the body.
     */
    public static synchronized Set<String> updateGroups(Context context,
            ArrayList<SyncGroup> groups, Account account) {
        Set<String> tags = null;
        if (groups != null) {
            tags = new HashSet<String>();
            for (SyncGroup group : groups) {
                long groupId = group.getGroupId();
                if (groupId > 0) {
                    ContactsSyncAdapter.Log("update local dirty groups");
                    if (group.isDeleted()) {
                        GroupOperations.deleteGroup(context.getContentResolver(), groupId);
                        ContactsSyncAdapter.Log(
                                "Deleting group id is " + groupId + " and title is "
                                        + group.getTitle());
                        tags.add(group.getTag());
                    } else {
                        // A group that vanished locally since upload is logged and skipped,
                        // contributing no tag.
                        SyncGroup localGroup = getGroup(context, groupId);
                        if (localGroup == null) {
                            ContactsSyncAdapter.Log("can not find local group, group id :" + groupId);
                            continue;
                        }
                        boolean nullSourceId = localGroup.getSourceId() == null;
                        // Only a group whose version is unchanged since upload is updated and
                        // reported, so a newer local edit is left as it is.
                        if (localGroup.getVersion() == group.getVersion()) {
                            GroupOperations.updateGroup(context.getContentResolver(), groupId,
                                    group, nullSourceId, true);
                            tags.add(group.getTag());
                        }
                    }
                }
            }
        }
        return tags;
    }

    /**
     * For every raw contact and group of the account whose source id is null, queues an update
     * that clears the source id and the SYNC1 to SYNC4 columns and sets dirty to 1. One batch
     * serves both passes, so it is fully executed after the raw contacts before any group
     * operations are added.
     */
    public static synchronized void cleanSyncTag(Context context, Account account) {
        ContactsSyncAdapter.Log("start clear no sourceId rawcontacts syncTag");

        if (account == null) {
            ContactsSyncAdapter.Log("account should not be null");
            return;
        }

        // Only _ID is projected, which is why the loop reads column 0.
        String[] projection = new String[] {
                RawContacts._ID
        };
        String rawContactSelection = RawContacts.SOURCE_ID + " IS NULL"
                + " AND " + RawContacts.ACCOUNT_NAME + "=?"
                + " AND " + RawContacts.ACCOUNT_TYPE + "=?"
                + " AND " + RawContacts.DATA_SET + " IS NULL ";
        String[] selectionArgs = new String[] {
                account.name, account.type
        };
        Cursor c = context.getContentResolver().query(
                ContactManagerUtils.addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI), projection,
                rawContactSelection, selectionArgs, null);
        BatchOperation batchOperation = new BatchOperation(context.getContentResolver(),
                ContactsContract.AUTHORITY);

        if (c != null) {
            try {
                // Each raw contact adds two operations, so 51 raw contacts give 102 operations and
                // the first flush happens after the 51st.
                while (c.moveToNext()) {
                    deleteRawContactSyncTag(batchOperation, c.getLong(0));
                    if (batchOperation.size() > 100) {
                        batchOperation.execute();
                    }
                }

                // Flushes what remains. The size check avoids an empty execute.
                if (batchOperation.size() > 0) {
                    batchOperation.execute();
                }
            } finally {
                c.close();
            }
        }

        Uri groupUri = Groups.CONTENT_URI;
        // The same selection arguments are reused for groups because both filters bind the account
        // name and type in that order.
        c = context.getContentResolver().query(
                ContactManagerUtils.addCallerIsSyncAdapterParameter(groupUri), new String[] {
                    Groups._ID
                },
                Groups.SOURCE_ID + " IS NULL"
                        + " AND " + Groups.ACCOUNT_NAME + "=?"
                        + " AND " + Groups.ACCOUNT_TYPE + "=?"
                        + " AND " + Groups.DATA_SET + " IS NULL ", selectionArgs, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    deleteGroupSyncTag(batchOperation, c.getLong(0));
                    if (batchOperation.size() > 100) {
                        batchOperation.execute();
                    }
                }

                if (batchOperation.size() > 0) {
                    batchOperation.execute();
                }
            } finally {
                c.close();
            }
        }
        ContactsSyncAdapter.Log("end clear sync tag");
    }

    /**
     * Only queues the update. Nothing is written until the caller executes the batch. The
     * sync-adapter URI targets the single group row by appended id.
     */
    public static void deleteGroupSyncTag(BatchOperation operation, long groupId) {
        Uri dataUri = ContentUris.appendId(
                ContactManagerUtils.addCallerIsSyncAdapterParameter(Groups.CONTENT_URI).buildUpon(),
                groupId).build();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(dataUri);
        builder.withValue(Groups.SOURCE_ID, null);
        builder.withValue(Groups.DIRTY, 1);
        builder.withValue(Groups.SYNC1, null);
        builder.withValue(Groups.SYNC2, null);
        builder.withValue(Groups.SYNC3, null);
        builder.withValue(Groups.SYNC4, null);

        operation.add(builder.build());
    }

    /**
     * Queues two updates: one on the raw contact row itself, and one on its data rows selected by
     * raw contact id and MIME type. The caller must execute the batch.
     */
    public static void deleteRawContactSyncTag(BatchOperation operation, long rawContactsId) {
        Uri dataUri = ContentUris.appendId(
                ContactManagerUtils.addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI).buildUpon(),
                rawContactsId).build();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(dataUri);

        builder.withValue(RawContacts.SOURCE_ID, null);
        builder.withValue(RawContacts.DIRTY, 1);
        builder.withValue(RawContacts.SYNC1, null);
        builder.withValue(RawContacts.SYNC2, null);
        builder.withValue(RawContacts.SYNC3, null);
        builder.withValue(RawContacts.SYNC4, null);

        operation.add(builder.build());

        // Also clear the photo sync columns of this raw contact
        builder = ContentProviderOperation.newUpdate(
                ContactManagerUtils.addCallerIsSyncAdapterParameter(Data.CONTENT_URI));
        // The selection limits the data update to photo rows of this raw contact, so other data
        // kinds keep their sync columns. If there is no photo row, the operation matches nothing.
        final String where = Data.RAW_CONTACT_ID + " =? AND " + Data.MIMETYPE + " =? ";
        builder.withSelection(where, new String[] {
                String.valueOf(rawContactsId), Photo.CONTENT_ITEM_TYPE
        });
        builder.withValue(Photo.SYNC1, null);
        builder.withValue(Photo.SYNC2, null);
        builder.withValue(Photo.SYNC3, null);
        builder.withValue(Photo.SYNC4, null);
        operation.add(builder.build());
    }

}
