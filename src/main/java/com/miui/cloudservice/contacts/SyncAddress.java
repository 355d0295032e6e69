/*
 * Holds one postal address of a contact as immutable strings plus a row id, and converts it to and
 * from the sync JSON object. toJSONObject writes only non-empty fields. valueOf reads the same
 * keys back and rejects an address that has none of its five location parts. equals and hashCode
 * compare the seven text fields and ignore the id, so an address parsed from JSON (id 0) matches a
 * stored one with the same text.
 */
package com.miui.cloudservice.contacts;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class SyncAddress {
    /**
     * Local data row id: 0 when built from JSON or by the shorter constructor. It is not part of
     * equals, hashCode or the JSON.
     */
    private final long mId;
    private final String mType;
    private final String mStreetAddress;
    private final String mLocality;
    private final String mRegion;
    private final String mPostalCode;
    private final String mCountry;
    private final String mFormatted;

    public SyncAddress(long id, String type, String streetAddress, String locality, String region,
            String postalCode, String country, String formatted) {
        this.mId = id;
        this.mType = type;
        this.mStreetAddress = streetAddress;
        this.mLocality = locality;
        this.mRegion = region;
        this.mPostalCode = postalCode;
        this.mCountry = country;
        this.mFormatted = formatted;
    }

    public SyncAddress(String type, String streetAddress, String locality, String region,
            String postalCode, String country, String formatted) {
        this(0, type, streetAddress, locality, region, postalCode, country, formatted);
    }

    public long getId() {
        return this.mId;
    }

    public String getType() {
        return this.mType;
    }

    public String getStreetAddress() {
        return this.mStreetAddress;
    }

    public String getLocality() {
        return this.mLocality;
    }

    public String getRegion() {
        return this.mRegion;
    }

    public String getPostalCode() {
        return this.mPostalCode;
    }

    public String getCountry() {
        return this.mCountry;
    }

    public String getFormatted() {
        return this.mFormatted;
    }

    /**
     * Empty and null fields are left out, so a field of "" comes back as null after a round trip
     * through valueOf. Example: type "home" and locality "X" alone give
     * {"type":"home","locality":"X"}.
     */
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.mType)) {
                result.put("type", this.mType);
            }

            if (!TextUtils.isEmpty(this.mStreetAddress)) {
                result.put("streetAddress", this.mStreetAddress);
            }

            if (!TextUtils.isEmpty(this.mLocality)) {
                result.put("locality", this.mLocality);
            }

            if (!TextUtils.isEmpty(this.mRegion)) {
                result.put("region", this.mRegion);
            }

            if (!TextUtils.isEmpty(this.mPostalCode)) {
                result.put("postalCode", this.mPostalCode);
            }

            if (!TextUtils.isEmpty(this.mCountry)) {
                result.put("country", this.mCountry);
            }

            if (!TextUtils.isEmpty(this.mFormatted)) {
                result.put("formatted", this.mFormatted);
            }
        } catch (Exception ex) {
            Log.d("ContactsSyncAdapter",
                    "Error parsing JSON address object" + ex.toString());
        }

        return result;
    }

    /**
     * Returns null for a null argument, for an object lacking every location field, or on a parse
     * error. Type and formatted are optional, and alone they are not enough. Example:
     * {"formatted":"..."} alone yields null, while {"country":"CN"} yields an address with every
     * other field null.
     */
    public static SyncAddress valueOf(JSONObject address) {
        SyncAddress result = null;
        if (address == null)
            return result;

        try {
            String type = null;
            String formatted = null;
            String streetAddress = null;
            String locality = null;
            String region = null;
            String postalCode = null;
            String country = null;
            if (!address.isNull("type")) {
                type = address.getString("type");
            }

            if (!address.isNull("formatted")) {
                formatted = address.getString("formatted");
            }

            if (!address.isNull("streetAddress")) {
                streetAddress = address.getString("streetAddress");
            }

            if (!address.isNull("locality")) {
                locality = address.getString("locality");
            }

            if (!address.isNull("region")) {
                region = address.getString("region");
            }

            if (!address.isNull("postalCode")) {
                postalCode = address.getString("postalCode");
            }

            if (!address.isNull("country")) {
                country = address.getString("country");
            }

            if (TextUtils.isEmpty(streetAddress) && TextUtils.isEmpty(locality)
                    && TextUtils.isEmpty(region) && TextUtils.isEmpty(postalCode)
                    && TextUtils.isEmpty(country)) {
                ContactsSyncAdapter.Log("JSON address missing required fields");
                return result;
            }
            result = new SyncAddress(type, streetAddress, locality, region, postalCode, country,
                    formatted);
        } catch (Exception ex) {
            ContactsSyncAdapter.Log("Error parsing JSON address object" + ex.toString());
        }

        return result;
    }

    /**
     * TextUtils.equals treats null and "" as different, so an address with a null region does not
     * equal one whose region is "".
     */
    public boolean equals(Object object) {
        boolean result = false;
        if ((object instanceof SyncAddress)) {
            SyncAddress other = (SyncAddress) object;
            if (TextUtils.equals(this.mCountry, other.mCountry)
                    && TextUtils.equals(this.mFormatted, other.mFormatted)
                    && TextUtils.equals(this.mLocality, other.mLocality)
                    && TextUtils.equals(this.mPostalCode, other.mPostalCode)
                    && TextUtils.equals(this.mRegion, other.mRegion)
                    && TextUtils.equals(this.mStreetAddress, other.mStreetAddress)
                    && TextUtils.equals(this.mType, other.mType)) {
                result = true;
            }
            return result;
        }
        return result;
    }

    /**
     * Uses the same seven fields as equals in the 17/31 scheme, so equal addresses hash alike. A
     * null field adds 0, and so does an empty one, since "".hashCode() is 0.
     */
    public int hashCode() {
        int result = 17;
        result = 31 * result + ((this.mCountry == null) ? 0 : this.mCountry.hashCode());
        result = 31 * result + ((this.mFormatted == null) ? 0 : this.mFormatted.hashCode());
        result = 31 * result + ((this.mLocality == null) ? 0 : this.mLocality.hashCode());
        result = 31 * result + ((this.mPostalCode == null) ? 0 : this.mPostalCode.hashCode());
        result = 31 * result + ((this.mRegion == null) ? 0 : this.mRegion.hashCode());
        result = 31 * result + ((this.mStreetAddress == null) ? 0 : this.mStreetAddress.hashCode());
        result = 31 * result + ((this.mType == null) ? 0 : this.mType.hashCode());
        return result;
    }
}
