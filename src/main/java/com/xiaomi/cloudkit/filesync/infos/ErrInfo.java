/*
 * Wraps an integer error code and converts it to and from JSON under the "err_code" key, so
 * toJSONObject and Factory.create round-trip the same value.
 */
package com.xiaomi.cloudkit.filesync.infos;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrInfo {

    public int errCode;

    public ErrInfo(int errCode) {
        this.errCode = errCode;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("err_code", errCode);
        return o;
    }

    @Override
    public String toString() {
        return "errInfo {errCode:" + errCode + "}";
    }

    public static class Factory {

        public static ErrInfo create(JSONObject json) throws JSONException {

            // getInt throws JSONException when the key is missing or its value cannot be read as a
            // number.
            int errCode = json.getInt("err_code");
            return new ErrInfo(errCode);

        }

    }

}
