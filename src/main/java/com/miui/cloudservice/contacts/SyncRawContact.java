/*
 * Holds one contact for syncing and converts it between a JSON form and its fields. valueOf and
 * fromSyncRecord parse JSON through the private helpers below, which turn missing, null or empty
 * entries into null. toJSONObject writes the fields back and leaves empty ones out. The local raw
 * contact id and version never appear in the JSON: they come from the long constructor,
 * createRawContact or setCkey. The dirty flag is not serialized either: parsing leaves it false,
 * merge sets it, and clearDirtyFlags clears it again.
 */
package com.miui.cloudservice.contacts;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRawContact {
    /**
     * Read from and written as the "id" key. fromSyncRecord replaces it with the record's unique
     * key when that key is non-null. merge never copies it between contacts.
     */
    private String mSourceId;
    /**
     * Not part of the JSON. It is -1 after the short constructor or valueOf, and 0 after the
     * no-argument constructor, until setCkey or the long constructor sets it.
     */
    private long mRawContactId;
    /**
     * Written as "tag" only when non-empty. fromSyncRecord fills it with the string form of the
     * record's eTag.
     */
    private String mTag;
    /**
     * Like mRawContactId, this stays outside the JSON and uses the same -1 or 0 defaults.
     */
    private long mVersion;
    /**
     * getPhotos may replace an empty list here with null.
     */
    private ArrayList<SyncPhoto> mPhotos;
    private String mDisplayName;
    private SyncStructuredName mName;
    /**
     * Serialized only as "status":"deleted" when true. fromSyncRecord sets it from the record
     * status instead of the content.
     */
    private boolean mDeleted;
    /**
     * toJSONObject never writes this. valueOf always passes false, merge forces it to true and
     * clearDirtyFlags resets it.
     */
    private boolean mDirty;
    /**
     * Always written as "starred", so false is sent explicitly.
     */
    private boolean mStarred;
    private ArrayList<SyncUnTypeData> mXiaomiIds;
    private ArrayList<SyncDataWithPrimary> mPhones;
    private ArrayList<SyncDataWithPrimary> mEmails;
    private ArrayList<SyncOrganization> mOrganizations;

    private ArrayList<SyncAddress> mAddresses;
    private ArrayList<SyncData> mUrls;
    private ArrayList<SyncData> mIms;
    private ArrayList<SyncData> mEvents;
    private ArrayList<SyncUnTypeData> mSipPhones;
    private ArrayList<SyncData> mRelations;

    /**
     * Sentinel -1 that the short constructor stores when no local id or version is known. merge
     * skips static fields, so neither constant is ever copied between contacts.
     */
    public static  long RAW_CONTACT_NONE_VERSION = -1;
    public static long RAW_CONTACT_NONE_RAW_CONTACT_ID = -1;
    /**
     * The single-value items below are serialized as bare strings through getValue, not as
     * objects, and are parsed back from strings by getUntypedDataSchemaByTag.
     */
    private SyncUnTypeData mNote;
    private SyncUnTypeData mNickName;
    private ArrayList<SyncUnTypeData> mGroups;
    private SyncUnTypeData mGender;
    /**
     * A plain string, unlike the other single-value items, so it is read and written with no
     * wrapper.
     */
    private String mRingtone;
    private SyncUnTypeData mBloodType;
    private SyncUnTypeData mConstellation;
    private SyncUnTypeData mAnimalSign;
    private SyncUnTypeData mEmotionStatus;
    private SyncUnTypeData mInterest;
    private SyncUnTypeData mHobby;
    private SyncUnTypeData mDegree;
    private ArrayList<SyncData> mSchools;
    private SyncUnTypeData mCharacteristic;
    private SyncUnTypeData mLunar;
	
    public String getSourceId() {
        return mSourceId;
    }

    public long getRawContactId() {
        return mRawContactId;
    }

    public String getTag() {
        return mTag;
    }

    public long getVersion() {
        return mVersion;
    }

    /**
     * Normalizes an empty list to null on read, so this call and every later one report no photos
     * until setPhotos stores a list again. The field itself changes, which toJSONObject and merge
     * then see.
     */
    public ArrayList<SyncPhoto> getPhotos() {
        if (mPhotos != null && mPhotos.size() == 0) {
            mPhotos = null;
        }

        return mPhotos;
    }

    public SyncStructuredName getName() {

        return mName;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public boolean isDirty() {
        return mDirty;
    }

    public boolean isStarred() {
        return mStarred;
    }

    public ArrayList<SyncUnTypeData> getXiaomiIds() {
        return mXiaomiIds;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this contact and its
     * next serialization.
     */
    public ArrayList<SyncDataWithPrimary> getPhones() {
        return mPhones;
    }

    public ArrayList<SyncDataWithPrimary> getEmails() {
        return mEmails;
    }

    public ArrayList<SyncOrganization> getOrganizations() {
        return mOrganizations;
    }

    public ArrayList<SyncAddress> getAddresses() {
        return mAddresses;
    }

    public ArrayList<SyncData> getUrls() {
        return mUrls;
    }

    public ArrayList<SyncData> getIms() {
        return mIms;
    }

    public ArrayList<SyncData> getEvents() {
        return mEvents;
    }

    public ArrayList<SyncUnTypeData>  getSipPhone() {
        return mSipPhones;
    }

    public ArrayList<SyncData> getRelations() {
        return mRelations;
    }

    public SyncUnTypeData getNote() {
        return mNote;
    }

    public SyncUnTypeData getNickName() {
        return mNickName;
    }

    public ArrayList<SyncUnTypeData> getGroups() {
        return mGroups;
    }

    public SyncUnTypeData getGender() {
        return mGender;
    }

    public String getRingtone() {
        return mRingtone;
    }

    public SyncUnTypeData getBloodType() {
        return mBloodType;
    }

    public SyncUnTypeData getConstellation() {
        return mConstellation;
    }

    public SyncUnTypeData getAnimalSign() {
        return mAnimalSign;
    }

    public SyncUnTypeData getEmotionStatus() {
        return mEmotionStatus;
    }

    public SyncUnTypeData getInterest() {
        return mInterest;
    }

    public SyncUnTypeData getHobby() {
        return mHobby;
    }

    public SyncUnTypeData getDegree() {
        return mDegree;
    }

    public ArrayList<SyncData> getSchools() {
        return mSchools;
    }

    public SyncUnTypeData getCharacteristic() {
        return mCharacteristic;
    }

    public SyncUnTypeData getLunar() {
        return mLunar;
    }

    // ckey has the form "<rawContactId>-<version>"
    public void setCkey(String ckey) {
        // A null key is logged and ignored, and the id and version keep their values.
        if (ckey == null) {
            ContactsSyncAdapter.Log("error parse ckey");
            return;
        }
        // Example: "15-3" gives id 15 and version 3. "15" splits into one part and is rejected.
        // "-1-2" splits into "", "1" and "2" and is rejected. "15-3-" loses its trailing empty
        // part in split and is accepted as 15 and 3.
        String[] strList = ckey.split("-");
        if (strList.length != 2) {
            ContactsSyncAdapter.Log("error parse ckey:" + ckey);
            return;
        }
        // Each part must be a decimal long. Input such as "a-3" ends in a logged
        // NumberFormatException.
        try {
            mRawContactId = Long.parseLong(strList[0]);
            mVersion = Long.parseLong(strList[1]);
        } catch (NumberFormatException e) {
            ContactsSyncAdapter.Log("error parse ckey:" + ckey);
            return;
        }
    }                      

    public SyncRawContact() {
    }

    /**
     * Stores every argument by reference with no copying, so lists the caller keeps mutating stay
     * shared with this contact.
     */
    public SyncRawContact(String sourceId, String tag, ArrayList<SyncPhoto> photos,
            String displayName, SyncStructuredName name, boolean deleted, boolean dirty, boolean starred,
            ArrayList<SyncUnTypeData> xiaomiIds, ArrayList<SyncDataWithPrimary> phones,
            ArrayList<SyncDataWithPrimary> emails, ArrayList<SyncOrganization> organizations, 
			ArrayList<SyncAddress> addresses, ArrayList<SyncData> urls, ArrayList<SyncData> ims, 
			ArrayList<SyncData> events, ArrayList<SyncUnTypeData> sipPhones, ArrayList<SyncData> relations,
			SyncUnTypeData note, SyncUnTypeData nickName, ArrayList<SyncUnTypeData> groups, SyncUnTypeData gender, 
			String ringtone, SyncUnTypeData bloodType, SyncUnTypeData constellation, SyncUnTypeData animalSign,
			SyncUnTypeData emotionStatus, SyncUnTypeData interest, SyncUnTypeData hobby, SyncUnTypeData degree, 
			ArrayList<SyncData> schools, SyncUnTypeData characteristic, SyncUnTypeData lunar, long rawContactId, 
			long version) {
        mSourceId = sourceId;
        mTag = tag;
        mPhotos = photos;
        mDisplayName = displayName;
        mName = name;
        mDeleted = deleted;
        mDirty = dirty;
        mStarred = starred;
        mXiaomiIds = xiaomiIds;
        mPhones = phones;
        mEmails = emails;
        mOrganizations = organizations;
        mAddresses = addresses;
        mUrls = urls;
        mIms = ims;
        mEvents = events;
        mSipPhones = sipPhones;
        mRelations = relations;
        mNote = note;
        mNickName = nickName;
        mGroups = groups;
        mGender  = gender;
        mRingtone = ringtone;
        mBloodType = bloodType;
        mConstellation = constellation;
        mAnimalSign = animalSign;
        mEmotionStatus = emotionStatus;
        mInterest = interest;
        mHobby = hobby;
        mDegree = degree;
        mSchools = schools;
        mCharacteristic = characteristic;
        mLunar = lunar;
        mRawContactId = rawContactId;
        mVersion = version;
    }

    /**
     * Used by valueOf. It fills the local id and version with the -1 sentinels because parsed JSON
     * carries neither.
     */
    public SyncRawContact(String sourceId, String tag, ArrayList<SyncPhoto> photos,
            String displayName, SyncStructuredName name, boolean deleted, boolean dirty, boolean starred,
            ArrayList<SyncUnTypeData> xiaomiIds, ArrayList<SyncDataWithPrimary> phones,
            ArrayList<SyncDataWithPrimary> emails, ArrayList<SyncOrganization> organizations, 
			ArrayList<SyncAddress> addresses, ArrayList<SyncData> urls, ArrayList<SyncData> ims, 
			ArrayList<SyncData> events, ArrayList<SyncUnTypeData> sipPhones, ArrayList<SyncData> relations,
			SyncUnTypeData note, SyncUnTypeData nickName, ArrayList<SyncUnTypeData> groups, SyncUnTypeData gender, 
			String ringtone, SyncUnTypeData bloodType, SyncUnTypeData constellation, SyncUnTypeData animalSign,
			SyncUnTypeData emotionStatus, SyncUnTypeData interest, SyncUnTypeData hobby, SyncUnTypeData degree, 
			ArrayList<SyncData> schools, SyncUnTypeData characteristic, SyncUnTypeData lunar) {
        this(sourceId, tag, photos, displayName, name, deleted, dirty, starred,
                xiaomiIds, phones, emails, organizations, addresses, urls, ims, events, sipPhones, relations, 
				note, nickName, groups, gender, ringtone, bloodType, constellation, animalSign, emotionStatus, 
				interest, hobby, degree, schools, characteristic, lunar, 
                RAW_CONTACT_NONE_RAW_CONTACT_ID, RAW_CONTACT_NONE_VERSION);
    }

    /**
     * Builds the outgoing JSON field by field. Keys for null or empty fields are left out, and
     * only "starred" is always written. Lists become arrays of each element's own toJSONObject,
     * and single-value items become bare strings. Any exception stops the filling; it is logged,
     * and the partly built object is still returned.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();

        try {
            // TextUtils.isEmpty treats null and "" alike, so an empty id, tag, display name or
            // ringtone produces no key at all.
            if (!TextUtils.isEmpty(mSourceId)) {
                json.put("id", mSourceId);
            }

            if (!TextUtils.isEmpty(mTag)) {
                json.put("tag", mTag);
            }

            // Photos with a null value are skipped. If every photo is skipped, "photos" is still
            // written as an empty array.
            if (mPhotos != null && mPhotos.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (SyncPhoto photo : mPhotos) {
                    if (photo.getValue() != null) {
                        jsonArray.put(photo.toJSONObject());
                    }
                }

                json.put("photos", jsonArray);
            }

            if (!TextUtils.isEmpty(mDisplayName)) {
                json.put("displayName", mDisplayName);
            }

            if (mName != null) {
                json.put("name", mName.toJSONObject());
            }
    
            // Only the deleted state is sent. A live contact has no "status" key, and valueOf
            // reads any other status value as not deleted.
            if (mDeleted) {
                json.put("status", "deleted");
            }

            json.put("starred", mStarred);

            // Each list block runs only for a non-empty list, so an empty list and a null list
            // look the same on the wire.
            if (mXiaomiIds != null && mXiaomiIds.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (SyncUnTypeData xiaomiId : mXiaomiIds) {
                    jsonArray.put(xiaomiId.toJSONObject());
                }

                json.put("xiaomiId", jsonArray);
            }

            if (mPhones != null && mPhones.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (SyncDataWithPrimary phone : mPhones) {
                    jsonArray.put(phone.toJSONObject());
                }

                json.put("phoneNumbers", jsonArray);
            }

            if (mEmails != null && mEmails.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (SyncDataWithPrimary email : mEmails) {
                    jsonArray.put(email.toJSONObject());
                }

                json.put("emails", jsonArray);
            }


	            if (mOrganizations != null && mOrganizations.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (SyncOrganization organization : mOrganizations) {
                        jsonArray.put(organization.toJSONObject());
                    }
                    json.put("organizations", jsonArray);
                }

                if (mAddresses != null && mAddresses.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (SyncAddress address : mAddresses) {
                        jsonArray.put(address.toJSONObject());
                    }

                    json.put("addresses", jsonArray);
                }

                if (mUrls != null && mUrls.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (SyncData url : mUrls) {
                        jsonArray.put(url.toJSONObject());
                    }

                    json.put("urls", jsonArray);
                }

                if (mIms != null && mIms.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (SyncData im : mIms) {
                        jsonArray.put(im.toJSONObject());
                    }

                    json.put("ims", jsonArray);
                }

                if (mEvents != null && mEvents.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (SyncData event : mEvents) {
                        jsonArray.put(event.toJSONObject());
                    }

                    json.put("events", jsonArray);
                }

                if (mSipPhones != null && mSipPhones.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (SyncUnTypeData sipPhone : mSipPhones) {
                        jsonArray.put(sipPhone.toJSONObject());
                    }

                    json.put("sipPhones", jsonArray);
                }

                if (mRelations != null && mRelations.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (SyncData relations : mRelations) {
                        jsonArray.put(relations.toJSONObject());
                    }

                    json.put("relations", jsonArray);

                }
				
                // Android's JSONObject.put drops the key when the value is null, so an item whose
                // getValue is null leaves "note" out just like a null item. The same holds for
                // every single-value key below.
                if (mNote != null) {
                    json.put("note", mNote.getValue());
                }

                if (mNickName != null) {
                    json.put("nickName", mNickName.getValue());
                }

                // Groups are written as objects, unlike the other single-value items, because each
                // group element is serialized with its own toJSONObject.
                if (mGroups != null && mGroups.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (SyncUnTypeData group : mGroups) {
                        jsonArray.put(group.toJSONObject());
                    }

                    json.put("groups", jsonArray);
                }

                if (mGender != null) {
                    json.put("gender", mGender.getValue());
                }

                if (!TextUtils.isEmpty(mRingtone)) {
                    json.put("ringtone", mRingtone);
                }

                if (mBloodType != null) {
                    json.put("bloodType", mBloodType.getValue());
                }

                if (mConstellation != null) {
                    json.put("constellation",  mConstellation.getValue());
                }

                if (mAnimalSign != null) {
                    json.put("animalSign", mAnimalSign.getValue());
                }

                if (mEmotionStatus != null) {
                    json.put("emotionStatus", mEmotionStatus.getValue());
                }

                if (mInterest != null) {
                    json.put("interest", mInterest.getValue());
                }

                if (mHobby != null) {
                    json.put("hobby", mHobby.getValue());
                }

                if (mDegree != null) {
                    json.put("degree", mDegree.getValue());
                }

                if (mSchools != null && mSchools.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (SyncData schools : mSchools) {
                        jsonArray.put(schools.toJSONObject());
                    }

                    json.put("schools", jsonArray);
                }

                if (mCharacteristic != null) {
                    json.put("characteristic", mCharacteristic.getValue());
                }

                if (mLunar != null) {
                    json.put("lunar", mLunar.getValue());
                }
            } catch (Exception ex) {
                ContactsSyncAdapter.Log("Error converting RawContact to JSONObject" + ex.toString());
            }

            return json;
        }

    /**
     * Parses one contact from JSON. Missing keys and JSON nulls become null fields, and lists that
     * are empty or missing become null. Any JSONException from a helper or from "starred" discards
     * the whole contact and returns null, so callers must check the result. The short constructor
     * is used, so the local id and version are -1 and the contact is not dirty.
     */
    public static SyncRawContact valueOf(JSONObject contact) {

        SyncRawContact rawContact = null;

        try {
            String sourceId = getStringByTag(contact, "id");
            String tag = getStringByTag(contact, "tag");
            ArrayList<SyncPhoto> photos = getPhotoListByTag(contact, "photos");
            ArrayList<SyncDataWithPrimary> phones = getDataWithPrimaryListByTag(contact, "phoneNumbers");
            String displayName = getStringByTag(contact, "displayName");
            // When "name" is absent or null, SyncStructuredName.valueOf receives null.
            SyncStructuredName name = SyncStructuredName.valueOf(getJSONObjectByTag(contact, "name"));
            boolean deleted = false;
            // Only the exact string "deleted" marks the contact deleted. For example, "DELETED" or
            // "active" both leave it live.
            String status = getStringByTag(contact, "status");
            if ("deleted".equals(status)) {
                deleted = true;
            }

            // An absent or null "starred" means false. A value getBoolean cannot read as a
            // boolean, such as "yes", throws and makes valueOf return null.
            boolean starred = !contact.isNull("starred") ? contact.getBoolean("starred") : false;

            ArrayList<SyncUnTypeData> xiaomiIds = getUnTypeDataListByTag(contact, "xiaomiId");
             ArrayList<SyncDataWithPrimary> emails = getDataWithPrimaryListByTag(contact, "emails"); 

             ArrayList<SyncOrganization> organizations = getOrganizations(contact);
             ArrayList<SyncAddress> addresses = getAddresses(contact);
             ArrayList<SyncData> uris = getDataListByTag(contact, "urls");
             ArrayList<SyncData> ims = getDataListByTag(contact,  "ims");
             ArrayList<SyncData> events = getDataListByTag(contact, "events");
             ArrayList<SyncUnTypeData> sipPhones = getUnTypeDataListByTag(contact, "sipPhones");
             ArrayList<SyncData> relations = getDataListByTag(contact, "relations");
             // These single-value lookups catch their own errors, so a malformed entry only blanks
             // that one field instead of failing the contact.
             SyncUnTypeData note = getUntypedDataSchemaByTag(contact, "note");
             SyncUnTypeData nickName = getUntypedDataSchemaByTag(contact, "nickName");
             ArrayList<SyncUnTypeData> groups = getUnTypeDataListByTag(contact, "groups");
             SyncUnTypeData gender = getUntypedDataSchemaByTag(contact, "gender");
             String ringtone = getStringByTag(contact, "ringtone");
             SyncUnTypeData bloodType = getUntypedDataSchemaByTag(contact, "bloodType");
             SyncUnTypeData constellation = getUntypedDataSchemaByTag(contact,  "constellation");
             SyncUnTypeData animalSign = getUntypedDataSchemaByTag(contact, "animalSign");
             SyncUnTypeData emotionStatus = getUntypedDataSchemaByTag(contact, "emotionStatus");
	            SyncUnTypeData interest = getUntypedDataSchemaByTag(contact, "interest");
	            SyncUnTypeData hobby = getUntypedDataSchemaByTag(contact, "hobby");
	            SyncUnTypeData degree = getUntypedDataSchemaByTag(contact, "degree");
	            ArrayList<SyncData> schools = getDataListByTag(contact, "schools");
	            SyncUnTypeData characteristic = getUntypedDataSchemaByTag(contact, "characteristic");
	            SyncUnTypeData lunar = getUntypedDataSchemaByTag(contact, "lunar");  
	         
			// The parsed contact always starts clean (dirty false). Its local id and version stay
			// at the -1 sentinels until setCkey is called.
			rawContact = new SyncRawContact(sourceId, tag, photos, displayName, name, deleted, false, starred,
					xiaomiIds, phones, emails, organizations, addresses, uris, ims, events, sipPhones, relations,
					note, nickName, groups, gender, ringtone, bloodType, constellation, animalSign, emotionStatus,
					interest, hobby, degree, schools, characteristic, lunar);
        } catch (JSONException ex) {
            ContactsSyncAdapter.Log("Error parsing JSON raw contact object" + ex.toString());
        }

        return rawContact;
    }

    /**
     * Takes rawContactId second and version fourth, then passes both last to the long constructor.
     * Callers must follow this order rather than the constructor's.
     */
    public static SyncRawContact createRawContact(String sourceId, long rawContactId,
            String tag, long version, ArrayList<SyncPhoto> photos, String displayName,
            SyncStructuredName name, boolean deleted, boolean dirty, boolean starred,
            ArrayList<SyncUnTypeData> xiaomiIds, ArrayList<SyncDataWithPrimary> phones,
            ArrayList<SyncDataWithPrimary> emails, ArrayList<SyncOrganization> organizations, 
			ArrayList<SyncAddress> addresses, ArrayList<SyncData> urls,ArrayList<SyncData> ims,
			ArrayList<SyncData> events, ArrayList<SyncUnTypeData> sipPhones, ArrayList<SyncData> relations,
			SyncUnTypeData note, SyncUnTypeData nickName, ArrayList<SyncUnTypeData> groups, SyncUnTypeData gender,
			String ringtone, SyncUnTypeData bloodType, SyncUnTypeData constellation, SyncUnTypeData animalSign, 
			SyncUnTypeData emotionStatus, SyncUnTypeData interest, SyncUnTypeData hobby, SyncUnTypeData degree, 
			ArrayList<SyncData> schools, SyncUnTypeData characteristic, SyncUnTypeData lunar) {
        return   new SyncRawContact(sourceId, tag, photos, displayName,
                name, deleted, dirty, starred, xiaomiIds, phones, emails, organizations, addresses, 
				urls, ims, events, sipPhones, relations, note, nickName, groups, gender, ringtone, bloodType, 
				constellation, animalSign, emotionStatus, interest, hobby, degree, schools, characteristic, 
				lunar, rawContactId, version);
    }

    /**
     * Returns null for an absent key or JSON null. Any other non-object value makes getJSONObject
     * throw, which fails the caller.
     */
    private static JSONObject getJSONObjectByTag(JSONObject contact, String tag) throws JSONException {
        return !contact.isNull(tag)? contact.getJSONObject(tag) : null;
    }
	
    /**
     * getString coerces non-string values. For example, a number 12 comes back as "12" instead of
     * causing an error.
     */
    private static String getStringByTag(JSONObject contact, String tag) throws JSONException {
        return !contact.isNull(tag)? contact.getString(tag) : null;
    }
	/**
	 * Unlike the other helpers, this one catches its own JSONException and returns null. An empty
	 * string also gives null, so "" and a missing key end up the same. Non-string values are
	 * coerced, so a number 3 becomes "3".
	 */
	private static SyncUnTypeData getUntypedDataSchemaByTag(JSONObject contact, String tag) {
        SyncUnTypeData data = null;
        try {
            if (!contact.isNull(tag)) {
                String value = contact.getString(tag);
                if (!TextUtils.isEmpty(value)) {
                    data = new SyncUnTypeData(contact.getString(tag));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return data;
    }
		
    /**
     * Reads the fixed "organizations" key. An absent, null or empty array yields null, not an
     * empty list. Elements that SyncOrganization.valueOf turns into null are dropped. A non-object
     * element throws and makes valueOf return null.
     */
    private static ArrayList<SyncOrganization> getOrganizations(JSONObject contact) throws JSONException{
        JSONArray jsonArray = !contact.isNull("organizations") ? contact.getJSONArray("organizations") : null;
        ArrayList<SyncOrganization> array  = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            array = new ArrayList<SyncOrganization>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                SyncOrganization organization = SyncOrganization.valueOf(o);
                if (organization != null) {
                    array.add(organization);
                }
            }
        }
        
        return array;
    }
    /**
     * Same contract as getOrganizations for the fixed "addresses" key: null when there is nothing
     * to read, null elements dropped, and a non-object element failing the parse.
     */
    private static ArrayList<SyncAddress> getAddresses(JSONObject contact) throws JSONException{
        JSONArray jsonArray = !contact.isNull("addresses") ? contact.getJSONArray("addresses") : null;
        ArrayList<SyncAddress> array  = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            array = new ArrayList<SyncAddress>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                SyncAddress address = SyncAddress.valueOf(o);
                if (address != null) {
                    array.add(address);
                }
            }
        }
        
        return array;
    }
    /**
     * Shared by phones and emails. It returns null when the array is missing or empty, keeps
     * element order, and skips elements that SyncDataWithPrimary.valueOf rejects with null.
     */
    private static ArrayList<SyncDataWithPrimary> getDataWithPrimaryListByTag(JSONObject contact, String tag) throws
            JSONException{
        JSONArray jsonArray = !contact.isNull(tag) ? contact.getJSONArray(tag) : null;
        ArrayList<SyncDataWithPrimary> array  = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            array = new ArrayList<SyncDataWithPrimary>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                SyncDataWithPrimary data = SyncDataWithPrimary.valueOf(o);
                if (data != null) {
                   array.add(data);
                }
            }
        }

        return array;
    }


    /**
     * Unlike toJSONObject, this does not filter photos by value here. Only elements that
     * SyncPhoto.valueOf returns as null are dropped.
     */
    private static ArrayList<SyncPhoto> getPhotoListByTag(JSONObject contact, String tag) throws JSONException{
        JSONArray jsonArray = !contact.isNull(tag) ? contact.getJSONArray(tag) : null;
        ArrayList<SyncPhoto> array  = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            array = new ArrayList<SyncPhoto>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                SyncPhoto photo = SyncPhoto.valueOf(o);
                if (photo != null) {
                    array.add(photo);
                }
            }
        }

        return array;
    }

    /**
     * Used for urls, ims, events, relations and schools. A non-array value under the tag makes
     * getJSONArray throw, which fails the whole contact.
     */
    private static ArrayList<SyncData> getDataListByTag(JSONObject contact, String tag) throws JSONException{
        JSONArray jsonArray = !contact.isNull(tag) ? contact.getJSONArray(tag) : null;
        ArrayList<SyncData> array  = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            array = new ArrayList<SyncData>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                SyncData data = SyncData.valueOf(o);
                if (data != null) {
                    array.add(data);
                }            
            }
        }

        return array;
    }
    /**
     * Used for the ID list, SIP phones and groups. Each element must be a JSON object, even though
     * the single-value items elsewhere are plain strings.
     */
    private static ArrayList<SyncUnTypeData> getUnTypeDataListByTag(JSONObject contact, String tag) throws JSONException{

        JSONArray jsonArray = !contact.isNull(tag) ? contact.getJSONArray(tag) : null;
        ArrayList<SyncUnTypeData> array  = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            array = new ArrayList<SyncUnTypeData>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                SyncUnTypeData data = SyncUnTypeData.valueOf(o);
                if (data != null) {
                    array.add(data);
                }
            }
        }

        return array;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setPhotos(ArrayList<SyncPhoto> photos) {
        mPhotos = photos;
    }

    public void setSourceId(String sourceId) {
        mSourceId = sourceId;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    /** Once uploaded, the contact no longer counts as changed here. */
    public void clearDirtyFlags() {
        // merge sets this flag again, and valueOf always starts with it false.
        mDirty = false;
    }

    /** Whether every phone number of the contact is one of the account's bound numbers. */
    public boolean matchesBindedNumbers(com.miui.cloudservice.miprofile.MiBindedNumbers bindedNumbers) {
        // No phones, an empty phone list or a missing number set always answer false, so a contact
        // with no numbers never matches.
        if (mPhones == null || mPhones.isEmpty() || bindedNumbers == null) {
            return false;
        }
        // Values are collected in list order, with any null values or duplicates kept as they are.
        // The answer is whatever isAllBindedNumbers returns for this list.
        ArrayList<String> numbers = new ArrayList<String>();
        for (SyncDataWithPrimary phone : mPhones) {
            numbers.add(phone.getValue());
        }
        return bindedNumbers.isAllBindedNumbers(numbers);
    }

    /** The contact a personal data cloud record holds: its content, eTag as tag, its unique key as source id. */
    public static SyncRawContact fromSyncRecord(com.xiaomi.opensdk.pdc.SyncRecord record) {
        // A record without content is parsed from an empty object. That parse cannot fail, so the
        // result is a contact with empty fields instead of null.
        SyncRawContact contact = valueOf(record.contentJson == null ? new JSONObject() : record.contentJson);
        if (contact != null) {
            // The record's unique key wins over an "id" inside the content. When the key is null,
            // the content's id is kept.
            contact.mSourceId = record.uniqueKey != null ? record.uniqueKey : contact.mSourceId;
            // String.valueOf turns the eTag into text, for example 42 into "42".
            contact.mTag = String.valueOf(record.eTag);
            // The record's status decides deletion, and this overrides any "status" value parsed
            // from the content.
            contact.mDeleted = record.status == com.xiaomi.opensdk.pdc.Constants.RecordStatus.DELETED;
        }
        return contact;
    }

    /**
     * The target contact completed with the source's data where it has none (a field or a list
     * that is missing or empty); it keeps its own identity and counts as changed.
     */
    public static SyncRawContact merge(android.content.Context context, SyncRawContact source, SyncRawContact target) {
        // Walks the declared fields by reflection and skips static fields, primitives (local id,
        // version and the deleted, dirty and starred flags), the source id and the tag. Each
        // remaining field still null or holding an empty collection on the target takes the
        // source's value. For example, a target with phones [] and note null takes the source's
        // phones and note, but keeps a display name of "", which is neither null nor a collection.
        try {
            for (java.lang.reflect.Field field : SyncRawContact.class.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()
                        || field.getName().equals("mSourceId") || field.getName().equals("mTag")) {
                    continue;
                }
                Object value = field.get(target);
                if (value == null || (value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty())) {
                    // Copies the source's reference, not a deep copy, so the two contacts then
                    // share the same list or item. The value copied may itself be null or empty.
                    field.set(target, field.get(source));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Marked dirty even when nothing was copied. The same target object is returned, so
        // callers can ignore the return value.
        target.mDirty = true;
        return target;
    }
}
