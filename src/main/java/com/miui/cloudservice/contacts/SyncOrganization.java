/*
 * Holds a contact's company and job title plus a row id, and converts them to and from the sync
 * JSON object. Every instance has at least one of company or title non-empty, because the
 * constructor throws otherwise. valueOf checks the same rule first, so it returns null instead of
 * throwing. equals and hashCode use only the two strings, not the id.
 */
package com.miui.cloudservice.contacts;

import android.text.TextUtils;

import org.json.JSONObject;

public class SyncOrganization {
    private final long mId;
    private final String mCompany;
    private final String mTitle;
    /**
     * Throws IllegalArgumentException when both company and title are null or empty; either one
     * alone is enough.
     */
    public SyncOrganization(long id, String company, String title) {
        if (TextUtils.isEmpty(company) && TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException(
                    "the company and title must not be empty");
        }
        this.mId = id;
        this.mCompany = company;
        this.mTitle = title;
    }

    public SyncOrganization(String company, String title) {
        this(0, company, title);
    }

    public String getCompany() {
        return this.mCompany;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public long getId() {
        return this.mId;
    }

    /**
     * Empty fields are left out, so given the constructor's rule the result has at least one key
     * unless a put fails.
     */
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.mCompany)){
                result.put("company", this.mCompany);
            }
            if (!TextUtils.isEmpty(this.mTitle)){
                result.put("title", this.mTitle);
            }
        } catch (Exception ex) {
            ContactsSyncAdapter.Log("Error converting organization to JSONObject" + ex.toString());
        }

        return result;
    }

    /**
     * Returns null for a null object, when neither key holds a non-empty value, or on a parse
     * error. Example: {"title":"Engineer"} gives company null, title "Engineer" and id 0.
     */
    public static SyncOrganization valueOf(JSONObject organization) {
        SyncOrganization result = null;
        if (organization == null) {
            return result;
        }

        try {
            String company = null;
            String title = null;
            if (!organization.isNull("company")) {
                company = organization.getString("company");
            }

            if (!organization.isNull("title")) {
                title = organization.getString("title");
            }

            if (TextUtils.isEmpty(company) && TextUtils.isEmpty(title)) {
                ContactsSyncAdapter
                        .Log("JSON organization missing required 'company' or 'title' fields");
                return result;
            }
            result = new SyncOrganization(company, title);
        } catch (Exception ex) {
            ContactsSyncAdapter.Log("Error parsing JSON organization object" + ex.toString());
        }

        return result;
    }

    /**
     * TextUtils.equals treats null and "" as different, so an organization with company "" does
     * not equal one with a null company.
     */
    public boolean equals(Object object) {
        boolean result = false;
        if ((object instanceof SyncOrganization)) {
            SyncOrganization other = (SyncOrganization) object;
            if (TextUtils.equals(this.mCompany, other.mCompany)
                    && TextUtils.equals(this.mTitle, other.mTitle)) {
                result = true;
            }
            return result;
        }
        return result;
    }

    public int hashCode() {
        int result = 17;
        result = 31 * result + ((this.mCompany == null) ? 0 : this.mCompany.hashCode());
        result = 31 * result + ((this.mTitle == null) ? 0 : this.mTitle.hashCode());
        return result;
    }
}
