/*
 * Converts parsed profile schema objects into ContentValues rows for the Android contacts Data
 * table, with one static builder per data kind. Each builder sets MIMETYPE first so the row is
 * read as that kind, then copies fields from the schema. String type labels from the schema become
 * the platform's integer type constants through static lookup maps that are filled once in the
 * class initializer. A label missing from a map falls back to that kind's TYPE_OTHER constant or,
 * for instant messaging, a fixed protocol number. The class keeps no per-call state, so the
 * builders can be called in any order.
 */
package com.miui.cloudservice.miprofile;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;

import com.miui.cloudservice.miprofile.schema.MiProfileAddressSchema;
import com.miui.cloudservice.miprofile.schema.MiProfileItemSchema;
import com.miui.cloudservice.miprofile.schema.MiProfileNumberSchema;
import com.miui.cloudservice.miprofile.schema.MiProfileOrganizationSchema;
import com.miui.cloudservice.miprofile.schema.MiProfileSchema;

import java.util.HashMap;
import java.util.Map;

import miui.provider.MiProfileResult;

public class MiProfileValues {
    /**
     * Lookup tables from schema type labels to ContactsContract constants, keyed by exact string
     * match: "faxWork" matches, but "faxwork" or "FaxWork" falls back to the other type.
     */
    private static final Map<String, Integer> sNumberTypeMap;
    private static final Map<String, Integer> sOrganizationTypeMap;
    private static final Map<String, Integer> sEmailTypeMap;
    private static final Map<String, Integer> sImTypeMap;
    private static final Map<String, Integer> sEventTypeMap;
    private static final Map<String, Integer> sWebsiteTypeMap;
    private static final Map<String, Integer> sAddressTypeMap;
    private static final Map<String, Integer> sSipTypeMap;

    static {
        // The maps are filled only in this initializer and are only read afterwards by the
        // builders.
        sNumberTypeMap = new HashMap<>(0);
        sOrganizationTypeMap = new HashMap<>(0);
        sEmailTypeMap = new HashMap<>(0);
        sImTypeMap = new HashMap<>(0);
        sEventTypeMap = new HashMap<>(0);
        sWebsiteTypeMap = new HashMap<>(0);
        sAddressTypeMap = new HashMap<>(0);
        sSipTypeMap = new HashMap<>(0);

        sNumberTypeMap.put("mobile", Phone.TYPE_MOBILE);
        sNumberTypeMap.put("home", Phone.TYPE_HOME);
        sNumberTypeMap.put("work", Phone.TYPE_WORK);
        sNumberTypeMap.put("main", Phone.TYPE_MAIN);
        sNumberTypeMap.put("faxWork", Phone.TYPE_FAX_WORK);
        sNumberTypeMap.put("faxHome", Phone.TYPE_FAX_HOME);
        sNumberTypeMap.put("pager", Phone.TYPE_PAGER);

        sOrganizationTypeMap.put("work", Organization.TYPE_WORK);

        sEmailTypeMap.put("home", Email.TYPE_HOME);
        sEmailTypeMap.put("work", Email.TYPE_WORK);

        // These keys select Im.PROTOCOL values rather than Im.TYPE values; "windowsLive" is stored
        // as the MSN protocol constant.
        sImTypeMap.put("aim", Im.PROTOCOL_AIM);
        sImTypeMap.put("gTalk", Im.PROTOCOL_GOOGLE_TALK);
        sImTypeMap.put("icq", Im.PROTOCOL_ICQ);
        sImTypeMap.put("jabber", Im.PROTOCOL_JABBER);
        sImTypeMap.put("windowsLive", Im.PROTOCOL_MSN);
        sImTypeMap.put("qq", Im.PROTOCOL_QQ);
        sImTypeMap.put("skype", Im.PROTOCOL_SKYPE);
        sImTypeMap.put("yahoo", Im.PROTOCOL_YAHOO);

        sEventTypeMap.put("anniversary", Event.TYPE_ANNIVERSARY);
        sEventTypeMap.put("birthday", Event.TYPE_BIRTHDAY);

        sWebsiteTypeMap.put("home", Website.TYPE_HOME);
        sWebsiteTypeMap.put("work", Website.TYPE_WORK);

        sAddressTypeMap.put("home", StructuredPostal.TYPE_HOME);
        sAddressTypeMap.put("work", StructuredPostal.TYPE_WORK);

        sSipTypeMap.put("home", SipAddress.TYPE_HOME);
        sSipTypeMap.put("work", SipAddress.TYPE_WORK);
    }

    /**
     * A non-empty top-level nick name wins outright: the row then carries only DISPLAY_NAME, and
     * every structured name part is left out even if name holds values. Otherwise each name part
     * is copied only when it is non-empty (TextUtils.isEmpty treats null and "" alike), so a blank
     * field leaves its column absent instead of storing an empty string. For example, nick name ""
     * with formatted "Ann Lee" and givenName "Ann" gives only DISPLAY_NAME "Ann Lee" and
     * GIVEN_NAME "Ann".
     */
    public static ContentValues getNameValues(MiProfileSchema miProfileSchema) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        if (!TextUtils.isEmpty(miProfileSchema.miProfileNickName)) {
            contentValues.put(StructuredName.DISPLAY_NAME, miProfileSchema.miProfileNickName);
        } else {
            if (!TextUtils.isEmpty(miProfileSchema.name.formatted)) {
                contentValues.put(StructuredName.DISPLAY_NAME, miProfileSchema.name.formatted);
            }
            if (!TextUtils.isEmpty(miProfileSchema.name.givenName)) {
                contentValues.put(StructuredName.GIVEN_NAME, miProfileSchema.name.givenName);
            }
            if (!TextUtils.isEmpty(miProfileSchema.name.middleName)) {
                contentValues.put(StructuredName.MIDDLE_NAME, miProfileSchema.name.middleName);
            }
            if (!TextUtils.isEmpty(miProfileSchema.name.familyName)) {
                contentValues.put(StructuredName.FAMILY_NAME, miProfileSchema.name.familyName);
            }
            if (!TextUtils.isEmpty(miProfileSchema.name.prefix)) {
                contentValues.put(StructuredName.PREFIX, miProfileSchema.name.prefix);
            }
            if (!TextUtils.isEmpty(miProfileSchema.name.suffix)) {
                contentValues.put(StructuredName.SUFFIX, miProfileSchema.name.suffix);
            }
            if (!TextUtils.isEmpty(miProfileSchema.name.phoneticGivenName)) {
                contentValues.put(StructuredName.PHONETIC_GIVEN_NAME,
                        miProfileSchema.name.phoneticGivenName);
            }
            if (!TextUtils.isEmpty(miProfileSchema.name.phoneticMiddleName)) {
                contentValues.put(StructuredName.PHONETIC_MIDDLE_NAME,
                        miProfileSchema.name.phoneticMiddleName);
            }
            if (!TextUtils.isEmpty(miProfileSchema.name.phoneticFamilyName)) {
                contentValues.put(StructuredName.PHONETIC_FAMILY_NAME,
                        miProfileSchema.name.phoneticFamilyName);
            }
        }
        return contentValues;
    }

    /**
     * Unlike getNameValues, this copies nickName without an emptiness check, so a null or empty
     * value is put as it is.
     */
    public static ContentValues getNicknameValues(MiProfileSchema miProfileSchema) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
        contentValues.put(Nickname.NAME, miProfileSchema.nickName);
        return contentValues;
    }

    /**
     * Every number row is marked IS_PRIMARY = 1, whatever its type. The stored NUMBER is the value
     * passed through MiProfileResult.normalizeNumber, not the raw string. For example, "work"
     * gives Phone.TYPE_WORK, while an unknown label such as "car", or a null type, fails
     * containsKey and gives Phone.TYPE_OTHER.
     */
    public static ContentValues getNumberValues(MiProfileNumberSchema miProfileNumberSchema) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        contentValues.put(Phone.IS_PRIMARY, 1);
        contentValues.put(Phone.NUMBER, MiProfileResult.normalizeNumber(miProfileNumberSchema.value));
        contentValues.put(Phone.TYPE, sNumberTypeMap.containsKey(miProfileNumberSchema.type) ?
                sNumberTypeMap.get(miProfileNumberSchema.type) : Phone.TYPE_OTHER);
        return contentValues;
    }

    /**
     * Only the "work" label has a mapping, so any other organization label is stored as
     * Organization.TYPE_OTHER; title and company are copied as given, including null.
     */
    public static ContentValues getOrganizationValues(
            MiProfileOrganizationSchema miProfileOrganizationSchema) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
        contentValues.put(Organization.TYPE, sOrganizationTypeMap.containsKey(miProfileOrganizationSchema.type) ?
                sOrganizationTypeMap.get(miProfileOrganizationSchema.type) : Organization.TYPE_OTHER);
        contentValues.put(Organization.TITLE, miProfileOrganizationSchema.title);
        contentValues.put(Organization.COMPANY, miProfileOrganizationSchema.company);
        return contentValues;
    }

    /**
     * Email labels "home" and "work" map directly and anything else becomes Email.TYPE_OTHER; the
     * value is stored unchanged as ADDRESS.
     */
    public static ContentValues getEmailValues(MiProfileItemSchema emailItemSchema) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        contentValues.put(Email.TYPE, sEmailTypeMap.containsKey(emailItemSchema.type) ?
                sEmailTypeMap.get(emailItemSchema.type) : Email.TYPE_OTHER);
        contentValues.put(Email.ADDRESS, emailItemSchema.value);
        return contentValues;
    }

    /**
     * Follows the email pattern: "home" and "work" map, everything else becomes
     * SipAddress.TYPE_OTHER, and the value becomes SIP_ADDRESS.
     */
    public static ContentValues getSipValues(MiProfileItemSchema sipAddressSchema) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE);
        contentValues.put(SipAddress.TYPE, sSipTypeMap.containsKey(sipAddressSchema.type) ?
                sSipTypeMap.get(sipAddressSchema.type) : SipAddress.TYPE_OTHER);
        contentValues.put(SipAddress.SIP_ADDRESS, sipAddressSchema.value);
        return contentValues;
    }

    /**
     * The schema type fills the PROTOCOL column, not TYPE. A label missing from sImTypeMap, such
     * as "icq2", falls back to the literal protocol number 3 rather than a named constant, and the
     * handle goes into Im.DATA.
     */
    public static ContentValues getImValues(MiProfileItemSchema imSchema) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
        contentValues.put(Im.PROTOCOL, sImTypeMap.containsKey(imSchema.type) ?
                sImTypeMap.get(imSchema.type) : 3);
        contentValues.put(Im.DATA, imSchema.value);
        return contentValues;
    }

    /**
     * Only "anniversary" and "birthday" map. The value is written to START_DATE unparsed, so the
     * date format is whatever the schema holds.
     */
    public static ContentValues getEventValues(MiProfileItemSchema miProfileItemSchema) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        contentValues.put(Event.TYPE, sEventTypeMap.containsKey(miProfileItemSchema.type) ?
                sEventTypeMap.get(miProfileItemSchema.type) : Event.TYPE_OTHER);
        contentValues.put(Event.START_DATE, miProfileItemSchema.value);
        return contentValues;
    }

    /**
     * Builds a row of a custom MIME type rather than a platform data kind and stores the lunar
     * field in the generic data1 column, so readers must know this MIME type to interpret the row.
     */
    public static ContentValues getLunarValues(MiProfileSchema miProfileSchema) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.MIMETYPE, "vnd.com.miui.cursor.item/lunarBirthday");
        contentValues.put("data1", miProfileSchema.lunar);
        return contentValues;
    }

    /**
     * Website labels map the same way as email labels, and the value is stored unchanged in the
     * URL column.
     */
    public static ContentValues getUrlValues(MiProfileItemSchema miProfileItemSchema) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
        contentValues.put(Website.TYPE, sWebsiteTypeMap.containsKey(miProfileItemSchema.type) ?
                sWebsiteTypeMap.get(miProfileItemSchema.type) : Website.TYPE_OTHER);
        contentValues.put(Website.URL, miProfileItemSchema.value);
        return contentValues;
    }

    /**
     * Only the mapped type, the formatted address and the street are written; no other postal
     * columns, such as city or postcode, are set on this row.
     */
    public static ContentValues getAddressValues(MiProfileAddressSchema miProfileAddressSchema) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        contentValues.put(StructuredPostal.TYPE, sAddressTypeMap.containsKey(miProfileAddressSchema.type) ?
                sAddressTypeMap.get(miProfileAddressSchema.type) : StructuredPostal.TYPE_OTHER);
        contentValues.put(StructuredPostal.FORMATTED_ADDRESS, miProfileAddressSchema.formatted);
        contentValues.put(StructuredPostal.STREET, miProfileAddressSchema.streetAddress);
        return contentValues;
    }
}
