/*
 * Translates contact data rows, given as ContentValues keyed by ContactsContract columns, into the
 * sync objects sent to the server, and turns server type strings back into the provider's integer
 * subtypes. Most add methods append at most one object to the caller's list and skip the row when
 * its main value is empty; the get methods return a single string or object. Outbound methods map
 * client type constants to fixed strings, and several pass the stored label through for custom
 * types. getClientSubtype picks a private inverse table by MIME type. Group rows are resolved to
 * local ids by querying the Groups table through a ContentResolver.
 */
package com.miui.cloudservice.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Holds only static helpers and no fields, so no state is shared and calls may come in any order.
 */
public class ContactManagerUtils {
    /**
     * update the URI to tell the provider that the operation is being performed by a sync adapter
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        // The flag makes the Contacts provider treat the write as a sync adapter's, so the rows it
        // touches are not marked dirty and sent back to the server; a new Uri is built and
        // returned.
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build();
    }

    /**
     * convert client phone type to server type
     */
    public static void addPhone(ArrayList<SyncDataWithPrimary> convertedDatas, ContentValues cv) {
        // An empty or missing number skips the row and adds nothing.
        String phone = cv.getAsString(Phone.NUMBER);
        if (!TextUtils.isEmpty(phone)) {
            // IS_PRIMARY and _ID must be present: getAsInteger and getAsLong return null for a
            // missing key, and unboxing that null throws NullPointerException.
            boolean isPrimary = cv.getAsInteger(Phone.IS_PRIMARY) == 1;
            long dataId = cv.getAsLong(Phone._ID);
            String serverType = null;
            // A missing TYPE key falls back to mobile, and so does any type code without its own
            // case, such as an assistant or car number.
            if (cv.containsKey(Phone.TYPE)) {
                int clientType = cv.getAsInteger(Phone.TYPE);
                switch (clientType) {
                    case Phone.TYPE_CUSTOM:
                        // Custom types send the user's label itself as the server type, which may
                        // be null. getPhoneClientType has no entry for a label, so it returns 0,
                        // which is Phone.TYPE_CUSTOM.
                        serverType = cv.getAsString(Phone.LABEL);
                        break;
                    case Phone.TYPE_HOME:
                        serverType = "home";
                        break;
                    case Phone.TYPE_MOBILE:
                        serverType = "mobile";
                        break;
                    case Phone.TYPE_WORK:
                        serverType = "work";
                        break;
                    case Phone.TYPE_FAX_HOME:
                        serverType = "faxHome";
                        break;
                    case Phone.TYPE_FAX_WORK:
                        serverType = "faxWork";
                        break;
                    case Phone.TYPE_PAGER:
                        serverType = "pager";
                        break;
                    case Phone.TYPE_OTHER:
                        serverType = "other";
                        break;
                    case Phone.TYPE_MAIN:
                        serverType = "main";
                        break;
                    default:
                        serverType = "mobile";
                        break;
                }
            } else {
                serverType = "mobile";
            }
            // Example: number 555-0100 with TYPE_WORK and IS_PRIMARY 1 becomes (id, "work",
            // "555-0100", true).
            convertedDatas.add(new SyncDataWithPrimary(dataId, serverType, phone, isPrimary));
        }
    }

    /**
     * convert server type to the client subtype of the given mime type
     */
    public static int getClientSubtype(String mimeType, String serverType) {
        // Any MIME type not listed here returns 0. For the standard kinds 0 is TYPE_CUSTOM, but
        // each table below chooses its own fallback for unknown strings.
        int clientType = 0;
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            clientType = getPhoneClientType(serverType);
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            clientType = getEmailClientType(serverType);
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            clientType = getAddressClientType(serverType);
        } else if ("vnd.com.miui.cursor.item/animalSign".equals(mimeType)) {
            clientType = getAnimalClientType(serverType);
        } else if ("vnd.com.miui.cursor.item/bloodType".equals(mimeType)) {
            clientType = getBloodClientType(serverType);
        } else if ("vnd.com.miui.cursor.item/constellation".equals(mimeType)) {
            clientType = getConstellationClientType(serverType);
        } else if ("vnd.com.miui.cursor.item/emotionStatus".equals(mimeType)) {
            clientType = getEmotionClientType(serverType);
        } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
            clientType = getEventClientType(serverType);
        } else if ("vnd.com.miui.cursor.item/gender".equals(mimeType)) {
            clientType = getGenderClientType(serverType);
        } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
            clientType = getImClientType(serverType);
        } else if ("vnd.com.miui.cursor.item/interest".equals(mimeType)) {
            clientType = getInterestClientType(serverType);
        } else if (Relation.CONTENT_ITEM_TYPE.equals(mimeType)) {
            clientType = getRelationClientType(serverType);
        } else if ("vnd.com.miui.cursor.item/schools".equals(mimeType)) {
            clientType = getSchoolClientType(serverType);
        } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
            clientType = getUrlClientType(serverType);
        }
        return clientType;
    }

    /**
     * Inverse of the switch in addPhone. Matching is exact and case-sensitive, and any other
     * string, including a custom label or null, yields 0 (Phone.TYPE_CUSTOM). Types that addPhone
     * folded into mobile come back as TYPE_MOBILE, not as their first code. Example: faxWork gives
     * Phone.TYPE_FAX_WORK.
     */
    private static int getPhoneClientType(String serverType) {
        int clientType = 0;
        if ("mobile".equals(serverType)) {
            clientType = Phone.TYPE_MOBILE;
        } else if ("home".equals(serverType)) {
            clientType = Phone.TYPE_HOME;
        } else if ("work".equals(serverType)) {
            clientType = Phone.TYPE_WORK;
        } else if ("main".equals(serverType)) {
            clientType = Phone.TYPE_MAIN;
        } else if ("faxHome".equals(serverType)) {
            clientType = Phone.TYPE_FAX_HOME;
        } else if ("faxWork".equals(serverType)) {
            clientType = Phone.TYPE_FAX_WORK;
        } else if ("pager".equals(serverType)) {
            clientType = Phone.TYPE_PAGER;
        } else if ("other".equals(serverType)) {
            clientType = Phone.TYPE_OTHER;
        }
        return clientType;
    }

    /**
     * convert client email type to server type
     */
    public static void addEmail(ArrayList<SyncDataWithPrimary> convertedDatas, ContentValues cv) {
        // Rows with an empty address are skipped.
        String email = cv.getAsString(Email.DATA);
        if (!TextUtils.isEmpty(email)) {
            boolean isPrimary = cv.getAsInteger(Email.IS_PRIMARY) == 1;
            long dataId = cv.getAsLong(Email._ID);
            // Defaults to home both when TYPE is absent and for codes other than custom, home and
            // work, so a mobile or other email is sent as home.
            String serverType = "home";
            if (cv.containsKey(Email.TYPE)) {
                int clientType = cv.getAsInteger(Email.TYPE);
                switch (clientType) {
                    case Email.TYPE_CUSTOM:
                        // The custom label is sent in place of a type name, and it may be null.
                        serverType = cv.getAsString(Email.LABEL);
                        break;
                    case Email.TYPE_HOME:
                        serverType = "home";
                        break;
                    case Email.TYPE_WORK:
                        serverType = "work";
                        break;
                    default:
                        serverType = "home";
                        break;
                }
            } else {
                serverType = "home";
            }
            convertedDatas.add(new SyncDataWithPrimary(dataId, serverType, email, isPrimary));
        }
    }

    /**
     * Only home and work are recognised; any other string, including a custom label, gives 0,
     * which is Email.TYPE_CUSTOM.
     */
    private static int getEmailClientType(String serverType) {
        int clientType = 0;
        if ("home".equals(serverType)) {
            clientType = Email.TYPE_HOME;
        } else if ("work".equals(serverType)) {
            clientType = Email.TYPE_WORK;
        }
        return clientType;
    }

    /**
     * convert client name to SyncStructuredName
     */
    public static SyncStructuredName getName(ContentValues cv) {
        // Each field is copied as it is and is null when absent. Unlike the list adders, this
        // never skips a row, so an empty name still produces an object. _ID is the only required
        // key, because unboxing a missing id throws.
        String prefix = cv.getAsString(StructuredName.PREFIX);
        String suffix = cv.getAsString(StructuredName.SUFFIX);
        String givenName = cv.getAsString(StructuredName.GIVEN_NAME);
        String middleName = cv.getAsString(StructuredName.MIDDLE_NAME);
        String familyName = cv.getAsString(StructuredName.FAMILY_NAME);
        String phoneticGivenName = cv.getAsString(StructuredName.PHONETIC_GIVEN_NAME);
        String phoneticMiddleName = cv.getAsString(StructuredName.PHONETIC_MIDDLE_NAME);
        String phoneticFamilyName = cv.getAsString(StructuredName.PHONETIC_FAMILY_NAME);
        String displayName = cv.getAsString(StructuredName.DISPLAY_NAME);
        long dataId = cv.getAsLong(StructuredName._ID);
        // The constructor takes its arguments in a different order from the reads: prefix, family,
        // middle, given, suffix, display, then phonetic given, middle and family.
        return new SyncStructuredName(dataId, prefix, familyName, middleName, givenName, suffix,
                displayName, phoneticGivenName, phoneticMiddleName, phoneticFamilyName);
    }

    /**
     * convert client organization to SyncOrganization
     */
    public static void addOrganizations(ArrayList<SyncOrganization> convertedDatas, ContentValues cv) {
        String company = cv.getAsString(Organization.COMPANY);
        String title = cv.getAsString(Organization.TITLE);
        // _ID is read before the emptiness check, so it must be present even for a row that ends
        // up skipped.
        long dataId = cv.getAsLong(Organization._ID);
        // A row is kept when either field is non-empty. Example: a company with a null title is
        // still added.
        if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(title)) {
            convertedDatas.add(new SyncOrganization(dataId, company, title));
        }
    }

    /**
     * convert client address to server addresses
     */
    public static void addAddresses(ArrayList<SyncAddress> convertedDatas, ContentValues cv) {
        // No field is checked for emptiness, so every postal row produces an address, even one
        // whose fields are all null.
        String street = cv.getAsString(StructuredPostal.STREET);
        String city = cv.getAsString(StructuredPostal.CITY);
        String region = cv.getAsString(StructuredPostal.REGION);
        String postCode = cv.getAsString(StructuredPostal.POSTCODE);
        String country = cv.getAsString(StructuredPostal.COUNTRY);
        String formattedAddress = cv.getAsString(StructuredPostal.FORMATTED_ADDRESS);
        long dataId = cv.getAsLong(StructuredPostal._ID);

        String serverType = "home";
        if (cv.containsKey(StructuredPostal.TYPE)) {
            int clientType = cv.getAsInteger(StructuredPostal.TYPE);
            switch (clientType) {
                case StructuredPostal.TYPE_CUSTOM:
                    // The custom label is sent as the type, and getAddressClientType maps it back
                    // to 0, which is StructuredPostal.TYPE_CUSTOM.
                    serverType = cv.getAsString(StructuredPostal.LABEL);
                    break;
                case StructuredPostal.TYPE_HOME:
                    serverType = "home";
                    break;
                case StructuredPostal.TYPE_WORK:
                    serverType = "work";
                    break;
                default:
                    serverType = "home";
                    break;
            }
        } else {
            serverType = "home";
        }
        convertedDatas.add(new SyncAddress(dataId, serverType, street, city, region, postCode, country, formattedAddress));
    }

    /**
     * Only home and work are recognised; anything else gives 0 (StructuredPostal.TYPE_CUSTOM).
     */
    private static int getAddressClientType(String serverType) {
        int clientType = 0;
        if ("home".equals(serverType)) {
            clientType = StructuredPostal.TYPE_HOME;
        } else if ("work".equals(serverType)) {
            clientType = StructuredPostal.TYPE_WORK;
        }
        return clientType;
    }

    /**
     * convert client Website to server urls
     */
    public static void addUrls(ArrayList<SyncData> convertedDatas, ContentValues cv) {
        // There is no custom branch here: TYPE_CUSTOM and every type other than work fall through
        // to home, so a website's label is not sent.
        String address = cv.getAsString(Website.URL);
        String serverType = "home";
        if (!TextUtils.isEmpty(address)) {
            if (cv.containsKey(Website.TYPE)) {
                int clientType = cv.getAsInteger(Website.TYPE);
                switch (clientType) {
                    case Website.TYPE_HOME:
                        serverType = "home";
                        break;
                    case Website.TYPE_WORK:
                        serverType = "work";
                        break;
                    default:
                        serverType = "home";
                        break;
                }
            } else {
                serverType = "home";
            }
            // _ID is read only after the URL check, so a skipped row needs no id.
            long dataId = cv.getAsLong(Website._ID);
            convertedDatas.add(new SyncData(dataId, serverType, address));
        }
    }

    /**
     * Only home and work are recognised; any other string gives 0 (Website.TYPE_CUSTOM).
     */
    private static int getUrlClientType(String serverType) {
        int clientType = 0;
        if ("home".equals(serverType)) {
            clientType = Website.TYPE_HOME;
        } else if ("work".equals(serverType)) {
            clientType = Website.TYPE_WORK;
        }
        return clientType;
    }

    /**
     * convert client ims to server
     */
    public static void addIms(ArrayList<SyncData> convertedDatas, ContentValues cv) {
        // The IM value is keyed on the PROTOCOL column rather than on the IM TYPE, so the server
        // string names a protocol.
        String address = cv.getAsString(Im.DATA);
        String serverType = "aim";
        if (!TextUtils.isEmpty(address)) {
            if (cv.containsKey(Im.PROTOCOL)) {
                int clientType = cv.getAsInteger(Im.PROTOCOL);
                switch (clientType) {
                    case Im.PROTOCOL_CUSTOM:
                        // For a custom protocol the CUSTOM_PROTOCOL text is sent, and it is null
                        // when that column is absent.
                        serverType = cv.getAsString(Im.CUSTOM_PROTOCOL);
                        break;
                    case Im.PROTOCOL_AIM:
                        serverType = "aim";
                        break;
                    case Im.PROTOCOL_MSN:
                        serverType = "windowsLive";
                        break;
                    case Im.PROTOCOL_YAHOO:
                        serverType = "yahoo";
                        break;
                    case Im.PROTOCOL_JABBER:
                        serverType = "jabber";
                        break;
                    case Im.PROTOCOL_SKYPE:
                        serverType = "skype";
                        break;
                    case Im.PROTOCOL_QQ:
                        serverType = "qq";
                        break;
                    case Im.PROTOCOL_GOOGLE_TALK:
                        serverType = "gTalk";
                        break;
                    case Im.PROTOCOL_ICQ:
                        serverType = "icq";
                        break;
                    // Unknown protocol codes are sent as aim, and so are rows with no protocol at
                    // all.
                    default:
                        serverType = "aim";
                        break;
                }
            } else {
                serverType = "aim";
            }
            long dataId = cv.getAsLong(Im._ID);
            convertedDatas.add(new SyncData(dataId, serverType, address));
        }
    }

    private static int getImClientType(String serverType) {
        // The default is -1, which is Im.PROTOCOL_CUSTOM, so an unrecognised string, such as a
        // custom protocol name, comes back as the custom protocol. The result is a protocol code,
        // not an Im TYPE value.
        int clientType = -1;
        if ("aim".equals(serverType)) {
            clientType = Im.PROTOCOL_AIM;
        } else if ("windowsLive".equals(serverType)) {
            clientType = Im.PROTOCOL_MSN;
        } else if ("yahoo".equals(serverType)) {
            clientType = Im.PROTOCOL_YAHOO;
        } else if ("jabber".equals(serverType)) {
            clientType = Im.PROTOCOL_JABBER;
        } else if ("skype".equals(serverType)) {
            clientType = Im.PROTOCOL_SKYPE;
        } else if ("qq".equals(serverType)) {
            clientType = Im.PROTOCOL_QQ;
        } else if ("gTalk".equals(serverType)) {
            clientType = Im.PROTOCOL_GOOGLE_TALK;
        } else if ("icq".equals(serverType)) {
            clientType = Im.PROTOCOL_ICQ;
        }
        return clientType;
    }

    /**
     * convert client event to server events
     */
    public static void addEvents(ArrayList<SyncData> convertedDatas, ContentValues cv) {
        // START_DATE is sent as the value exactly as stored, with no date parsing.
        String address = cv.getAsString(Event.START_DATE);
        String serverType = "birthday";
        if (!TextUtils.isEmpty(address)) {
            if (cv.containsKey(Event.TYPE)) {
                int clientType = cv.getAsInteger(Event.TYPE);
                switch (clientType) {
                    case Event.TYPE_CUSTOM:
                        serverType = cv.getAsString(Event.LABEL);
                        break;
                    case Event.TYPE_BIRTHDAY:
                        serverType = "birthday";
                        break;
                    case Event.TYPE_ANNIVERSARY:
                        serverType = "anniversary";
                        break;
                    // Codes other than custom and anniversary, such as TYPE_OTHER, are sent as
                    // birthday.
                    default:
                        serverType = "birthday";
                        break;
                }
            } else {
                serverType = "birthday";
            }
            long dataId = cv.getAsLong(Event._ID);
            convertedDatas.add(new SyncData(dataId, serverType, address));
        }
    }

    private static int getEventClientType(String serverType) {
        // The default is TYPE_CUSTOM, so any unmatched string, such as a label sent by addEvents,
        // comes back as the custom type.
        int clientType = Event.TYPE_CUSTOM;
        if ("anniversary".equals(serverType)) {
            clientType = Event.TYPE_ANNIVERSARY;
        } else if ("birthday".equals(serverType)) {
            clientType = Event.TYPE_BIRTHDAY;
        }
        return clientType;
    }

    /**
     * SIP addresses carry no type, only the data id and the address; empty addresses are skipped.
     */
    public static void addSipPhones(ArrayList<SyncUnTypeData> convertedDatas, ContentValues cv) {
        String sipPhone = cv.getAsString(SipAddress.SIP_ADDRESS);
        if (!TextUtils.isEmpty(sipPhone)) {
            long dataId = cv.getAsLong(SipAddress._ID);
            convertedDatas.add(new SyncUnTypeData(dataId, sipPhone));
        }
    }

    /**
     * convert client relation to server
     */
    public static void addRelations(ArrayList<SyncData> convertedDatas, ContentValues cv) {
        // The related person's name is the value, and an empty name skips the row.
        String name = cv.getAsString(Relation.NAME);
        String serverType = "assistant";
        if (!TextUtils.isEmpty(name)) {
            if (cv.containsKey(Relation.TYPE)) {
                int clientType = cv.getAsInteger(Relation.TYPE);
                switch (clientType) {
                    case Relation.TYPE_CUSTOM:
                        serverType = cv.getAsString(Relation.LABEL);
                        break;
                    case Relation.TYPE_ASSISTANT:
                        serverType = "assistant";
                        break;
                    case Relation.TYPE_BROTHER:
                        serverType = "brother";
                        break;
                    case Relation.TYPE_CHILD:
                        serverType = "child";
                        break;
                    case Relation.TYPE_DOMESTIC_PARTNER:
                        serverType = "domesticPartner";
                        break;
                    case Relation.TYPE_FATHER:
                        serverType = "father";
                        break;
                    case Relation.TYPE_FRIEND:
                        serverType = "friend";
                        break;
                    case Relation.TYPE_MANAGER:
                        serverType = "manager";
                        break;
                    case Relation.TYPE_MOTHER:
                        serverType = "mother";
                        break;
                    case Relation.TYPE_PARENT:
                        serverType = "parent";
                        break;
                    case Relation.TYPE_PARTNER:
                        serverType = "partner";
                        break;
                    case Relation.TYPE_REFERRED_BY:
                        serverType = "referredBy";
                        break;
                    case Relation.TYPE_RELATIVE:
                        serverType = "relative";
                        break;
                    case Relation.TYPE_SISTER:
                        serverType = "sister";
                        break;
                    case Relation.TYPE_SPOUSE:
                        serverType = "spouse";
                        break;
                    // Unknown relation codes, and rows without TYPE, are sent as assistant.
                    default:
                        serverType = "assistant";
                        break;
                }
            } else {
                serverType = "assistant";
            }
            long dataId = cv.getAsLong(Relation._ID);
            convertedDatas.add(new SyncData(dataId, serverType, name));
        }
    }

    private static int getRelationClientType(String serverType) {
        // The default is TYPE_CUSTOM, so a label sent by addRelations maps back to the custom
        // type. Example: spouse gives TYPE_SPOUSE and coach gives TYPE_CUSTOM.
        int clientType = Relation.TYPE_CUSTOM;
        if ("assistant".equals(serverType)) {
            clientType = Relation.TYPE_ASSISTANT;
        } else if ("brother".equals(serverType)) {
            clientType = Relation.TYPE_BROTHER;
        } else if ("child".equals(serverType)) {
            clientType = Relation.TYPE_CHILD;
        } else if ("domesticPartner".equals(serverType)) {
            clientType = Relation.TYPE_DOMESTIC_PARTNER;
        } else if ("father".equals(serverType)) {
            clientType = Relation.TYPE_FATHER;
        } else if ("friend".equals(serverType)) {
            clientType = Relation.TYPE_FRIEND;
        } else if ("manager".equals(serverType)) {
            clientType = Relation.TYPE_MANAGER;
        } else if ("mother".equals(serverType)) {
            clientType = Relation.TYPE_MOTHER;
        } else if ("parent".equals(serverType)) {
            clientType = Relation.TYPE_PARENT;
        } else if ("partner".equals(serverType)) {
            clientType = Relation.TYPE_PARTNER;
        } else if ("referredBy".equals(serverType)) {
            clientType = Relation.TYPE_REFERRED_BY;
        } else if ("relative".equals(serverType)) {
            clientType = Relation.TYPE_RELATIVE;
        } else if ("sister".equals(serverType)) {
            clientType = Relation.TYPE_SISTER;
        } else if ("spouse".equals(serverType)) {
            clientType = Relation.TYPE_SPOUSE;
        }
        return clientType;
    }

    /**
     * convert client group membership to server group id
     */
    public static void addGroups(ArrayList<SyncUnTypeData> convertedDatas, ContentValues cv) {
        // GROUP_SOURCE_ID is read as a Long. A missing or non-numeric value gives null and the
        // membership is skipped, so only numeric server group ids get through.
        Long sourceId = cv.getAsLong(GroupMembership.GROUP_SOURCE_ID);
        if (sourceId != null) {
            long dataId = cv.getAsLong(GroupMembership._ID);
            if (!TextUtils.isEmpty(sourceId.toString())) {
                convertedDatas.add(new SyncUnTypeData(dataId, sourceId.toString()));
            }
        }
    }

    /**
     * get user gender
     */
    public static String getGender(ContentValues cv) {
        // The code is read from data1: 1 gives male and 2 gives female. Any other code, or no
        // data1 key, returns null. A key that is present but holds null makes the unboxing throw.
        String serverType = null;
        if (cv.containsKey("data1")) {
            int clientType = cv.getAsInteger("data1");
            switch (clientType) {
                case 1:
                    serverType = "male";
                    break;
                case 2:
                    serverType = "female";
                    break;
            }
        }
        return serverType;
    }

    /**
     * Inverse of getGender. Unknown strings give 0, a code that getGender leaves unmapped.
     */
    private static int getGenderClientType(String serverType) {
        int clientType = 0;
        if ("female".equals(serverType)) {
            clientType = 2;
        } else if ("male".equals(serverType)) {
            clientType = 1;
        }
        return clientType;
    }

    /**
     * get blood type
     */
    public static String getBloodType(ContentValues cv) {
        // Codes 1 to 4 map to A, B, AB and O in that order; any other code or a missing key
        // returns null.
        String serverType = null;
        if (cv.containsKey("data1")) {
            int clientType = cv.getAsInteger("data1");
            switch (clientType) {
                case 1:
                    serverType = "A";
                    break;
                case 2:
                    serverType = "B";
                    break;
                case 3:
                    serverType = "AB";
                    break;
                case 4:
                    serverType = "O";
                    break;
            }
        }
        return serverType;
    }

    /**
     * Matching is exact and case-sensitive. Example: AB gives 3, while lowercase ab gives 0.
     */
    private static int getBloodClientType(String serverType) {
        int clientType = 0;
        if ("A".equals(serverType)) {
            clientType = 1;
        } else if ("B".equals(serverType)) {
            clientType = 2;
        } else if ("AB".equals(serverType)) {
            clientType = 3;
        } else if ("O".equals(serverType)) {
            clientType = 4;
        }
        return clientType;
    }

    /**
     * get constellation
     */
    public static String getConstellation(ContentValues cv) {
        // Codes 1 through 12 map in order. GEMINI and CANCER are upper case while the others are
        // lower case, and getConstellationClientType expects exactly this spelling.
        String serverType = null;
        if (cv.containsKey("data1")) {
            int clientType = cv.getAsInteger("data1");
            switch (clientType) {
                case 1:
                    serverType = "aries";
                    break;
                case 2:
                    serverType = "taurus";
                    break;
                case 3:
                    serverType = "GEMINI";
                    break;
                case 4:
                    serverType = "CANCER";
                    break;
                case 5:
                    serverType = "leo";
                    break;
                case 6:
                    serverType = "virgo";
                    break;
                case 7:
                    serverType = "libra";
                    break;
                case 8:
                    serverType = "scorpion";
                    break;
                case 9:
                    serverType = "sagittarius";
                    break;
                case 10:
                    serverType = "capricorn";
                    break;
                case 11:
                    serverType = "aquarius";
                    break;
                case 12:
                    serverType = "pisces";
                    break;
            }
        }
        return serverType;
    }

    /**
     * Example: GEMINI gives 3, but gemini gives 0, since equals is case-sensitive.
     */
    private static int getConstellationClientType(String serverType) {
        int clientType = 0;
        if ("aries".equals(serverType)) {
            clientType = 1;
        } else if ("taurus".equals(serverType)) {
            clientType = 2;
        } else if ("GEMINI".equals(serverType)) {
            clientType = 3;
        } else if ("CANCER".equals(serverType)) {
            clientType = 4;
        } else if ("leo".equals(serverType)) {
            clientType = 5;
        } else if ("virgo".equals(serverType)) {
            clientType = 6;
        } else if ("libra".equals(serverType)) {
            clientType = 7;
        } else if ("scorpion".equals(serverType)) {
            clientType = 8;
        } else if ("sagittarius".equals(serverType)) {
            clientType = 9;
        } else if ("capricorn".equals(serverType)) {
            clientType = 10;
        } else if ("aquarius".equals(serverType)) {
            clientType = 11;
        } else if ("pisces".equals(serverType)) {
            clientType = 12;
        }
        return clientType;
    }

    /**
     * get animal signs
     */
    public static String getAnimalSign(ContentValues cv) {
        // Codes 1 through 12 map in order from rat to pig; any other code or a missing key returns
        // null.
        String serverType = null;
        if (cv.containsKey("data1")) {
            int clientType = cv.getAsInteger("data1");
            switch (clientType) {
                case 1:
                    serverType = "rat";
                    break;
                case 2:
                    serverType = "ox";
                    break;
                case 3:
                    serverType = "tiger";
                    break;
                case 4:
                    serverType = "rabbit";
                    break;
                case 5:
                    serverType = "dragon";
                    break;
                case 6:
                    serverType = "snake";
                    break;
                case 7:
                    serverType = "horse";
                    break;
                case 8:
                    serverType = "goat";
                    break;
                case 9:
                    serverType = "monkey";
                    break;
                case 10:
                    serverType = "rooster";
                    break;
                case 11:
                    serverType = "dog";
                    break;
                case 12:
                    serverType = "pig";
                    break;
            }
        }
        return serverType;
    }

    /**
     * Inverse of getAnimalSign; unknown strings give 0.
     */
    private static int getAnimalClientType(String serverType) {
        int clientType = 0;
        if ("rat".equals(serverType)) {
            clientType = 1;
        } else if ("ox".equals(serverType)) {
            clientType = 2;
        } else if ("tiger".equals(serverType)) {
            clientType = 3;
        } else if ("rabbit".equals(serverType)) {
            clientType = 4;
        } else if ("dragon".equals(serverType)) {
            clientType = 5;
        } else if ("snake".equals(serverType)) {
            clientType = 6;
        } else if ("horse".equals(serverType)) {
            clientType = 7;
        } else if ("goat".equals(serverType)) {
            clientType = 8;
        } else if ("monkey".equals(serverType)) {
            clientType = 9;
        } else if ("rooster".equals(serverType)) {
            clientType = 10;
        } else if ("dog".equals(serverType)) {
            clientType = 11;
        } else if ("pig".equals(serverType)) {
            clientType = 12;
        }
        return clientType;
    }

    /**
     * get emotion status
     */
    public static String getEmotionStatus(ContentValues cv) {
        // Codes 1, 2 and 3 map to single, unmarried and married; anything else returns null.
        String serverType = null;
        if (cv.containsKey("data1")) {
            int clientType = cv.getAsInteger("data1");
            switch (clientType) {
                case 1:
                    serverType = "single";
                    break;
                case 2:
                    serverType = "unmarried";
                    break;
                case 3:
                    serverType = "married";
                    break;
            }
        }
        return serverType;
    }

    private static int getEmotionClientType(String serverType) {
        // The checks run in a different order from getEmotionStatus, but each string maps back to
        // the same code: married gives 3 and unmarried gives 2.
        int clientType = 0;
        if ("single".equals(serverType)) {
            clientType = 1;
        } else if ("married".equals(serverType)) {
            clientType = 3;
        } else if ("unmarried".equals(serverType)) {
            clientType = 2;
        }
        return clientType;
    }

    /**
     * get interest
     */
    public static String getInterest(ContentValues cv) {
        // Codes 1, 2 and 3 map to girl, boy and friends; anything else returns null.
        String serverType = null;
        if (cv.containsKey("data1")) {
            int clientType = cv.getAsInteger("data1");
            switch (clientType) {
                case 1:
                    serverType = "girl";
                    break;
                case 2:
                    serverType = "boy";
                    break;
                case 3:
                    serverType = "friends";
                    break;
            }
        }
        return serverType;
    }

    /**
     * Inverse of getInterest; unknown strings give 0.
     */
    private static int getInterestClientType(String serverType) {
        int clientType = 0;
        if ("boy".equals(serverType)) {
            clientType = 2;
        } else if ("friends".equals(serverType)) {
            clientType = 3;
        } else if ("girl".equals(serverType)) {
            clientType = 1;
        }
        return clientType;
    }

    /**
     * get schools
     */
    public static void getSchools(ArrayList<SyncData> convertedDatas, ContentValues cv) {
        String serverType = null;
        // The school name is read from data1 and its kind from data2; an empty name skips the row.
        String address = cv.getAsString("data1");
        if (!TextUtils.isEmpty(address)) {
            if (cv.containsKey("data2")) {
                int clientType = cv.getAsInteger("data2");
                switch (clientType) {
                    case 1:
                        serverType = "highSchool";
                        break;
                    case 2:
                        serverType = "university";
                        break;
                    // Codes other than 1 and 2 fall back to highSchool, and so does a row without
                    // data2.
                    default:
                        serverType = "highSchool";
                        break;

                }
            } else {
                serverType = "highSchool";
            }
            // This SyncData is built without a data id, unlike the other rows here, so the row's
            // _ID is never read.
            convertedDatas.add(new SyncData(serverType, address));
        }
    }

    private static int getSchoolClientType(String serverType) {
        // Starts at 1, so unknown strings map to highSchool, as on the way out. Unlike most tables
        // here, this one never returns 0.
        int clientType = 1;
        if ("highSchool".equals(serverType)) {
            clientType = 1;
        } else if ("university".equals(serverType)) {
            clientType = 2;
        }
        return clientType;
    }

    public static void addXiaomiIds(ArrayList<SyncUnTypeData> convertedDatas, ContentValues cv) {
        // Reads the raw data1 and _id columns. An empty value skips the row before the id is read.
        String xiaomiId = cv.getAsString("data1");
        if (!TextUtils.isEmpty(xiaomiId)) {
            long dataId = cv.getAsLong("_id");
            convertedDatas.add(new SyncUnTypeData(dataId, xiaomiId));
        }
    }

    /**
     * Returns 0 when serverGroupId is null or when no group row has that SOURCE_ID. If several
     * rows match, only the first row's _ID is used. The query does not filter by account.
     */
    public static long getGroupCliendId(ContentResolver resolver, String serverGroupId) {
        long clientId = 0L;
        if (serverGroupId == null) {
            return clientId;
        }
        // The server id is passed as a selection argument rather than joined into the SQL, so it
        // is matched as a literal value.
        Cursor cursor = resolver.query(Groups.CONTENT_URI, new String[]{Groups._ID}, Groups.SOURCE_ID + "=?",
                new String[]{serverGroupId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                clientId = cursor.getLong(0);
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
        return clientId;
    }
}
