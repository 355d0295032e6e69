// Stand-in for the open SDK's com.xiaomi.opensdk.pdc.SyncRecord: one record of the personal data cloud
// (its version eTag, server id, unique key, type, JSON content, assets and status).
package com.xiaomi.opensdk.pdc;

import com.xiaomi.opensdk.pdc.asset.AssetEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRecord {
    public final long eTag;
    public final String id;
    public final String uniqueKey;
    public final String parentId;
    public final String type;
    public final JSONObject contentJson;
    public final AssetEntity[] assetEntities;
    public final Constants.RecordStatus status;

    public SyncRecord(long eTag, String id, String uniqueKey, String parentId, String type,
            JSONObject contentJson, AssetEntity[] assetEntities, Constants.RecordStatus status) {
        this.eTag = eTag;
        this.id = id;
        this.uniqueKey = uniqueKey;
        this.parentId = parentId;
        this.type = type;
        this.contentJson = contentJson;
        this.assetEntities = assetEntities;
        this.status = status;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("eTag", eTag).put("status", status.name());
        json.putOpt("id", id).putOpt("uniqueKey", uniqueKey).putOpt("parentId", parentId)
                .putOpt("type", type).putOpt("content", contentJson);
        if (assetEntities != null) {
            JSONArray assets = new JSONArray();
            for (AssetEntity asset : assetEntities) {
                assets.put(asset.toJson());
            }
            json.put("assets", assets);
        }
        return json;
    }

    public static SyncRecord fromJson(JSONObject json) throws JSONException {
        JSONArray assets = json.optJSONArray("assets");
        AssetEntity[] entities = null;
        if (assets != null) {
            entities = new AssetEntity[assets.length()];
            for (int i = 0; i < entities.length; i++) {
                entities[i] = AssetEntity.fromJson(assets.getJSONObject(i));
            }
        }
        return new SyncRecord(json.optLong("eTag", -1), json.optString("id", null),
                json.optString("uniqueKey", null), json.optString("parentId", null),
                json.optString("type", null), json.optJSONObject("content"), entities,
                Constants.RecordStatus.valueOf(json.optString("status", "NORMAL")));
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return "SyncRecord{" + id + "}";
        }
    }
}
