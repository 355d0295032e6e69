// Stand-in for the open SDK's com.xiaomi.opensdk.pdc.asset.AssetEntity: a file kept by the personal data cloud beside a record.
package com.xiaomi.opensdk.pdc.asset;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetEntity {
    public final String type;
    public final String assetID;
    public final long size;

    public AssetEntity(String type, String assetID, long size) {
        this.type = type;
        this.assetID = assetID;
        this.size = size;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type).put("assetID", assetID).put("size", size);
    }

    public static AssetEntity fromJson(JSONObject json) throws JSONException {
        return new AssetEntity(json.getString("type"), json.getString("assetID"), json.getLong("size"));
    }

    @Override
    public String toString() {
        return "AssetEntity{" + type + ", " + assetID + ", " + size + "}";
    }
}
