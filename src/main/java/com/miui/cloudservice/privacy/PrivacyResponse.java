/*
 * Gson model of a privacy status reply: isSuccess checks the code, and getStatus reads the flag
 * nested in the data object.
 */
package com.miui.cloudservice.privacy;

import com.google.gson.annotations.SerializedName;

public class PrivacyResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private Data data;
    @SerializedName("description")
    private String description;
    @SerializedName("result")
    private String result;

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean getStatus() {
        // Reads data directly, so a reply without a data field throws NullPointerException;
        // PrivacyTask only calls this after isSuccess returns true.
        return data.getStatus();
    }

    @Override
    public String toString() {
        return "PrivacyResponse: [ code: " + code
                + ", result: " + result
                + ", description: " + description
                + ", ]";
    }

    public static class Data {
        @SerializedName("status")
        private boolean status;

        public boolean getStatus() {
            return status;
        }
    }
}
