// Stand-in for the open SDK's personal-data-cloud syncer com.xiaomi.opensdk.pdc.PdcSyncer: downloads a
// namespace's records changed since the stored sync token and uploads the client's local records,
// resolving version conflicts through the client. The sync token of each app/namespace is kept in
// the app's SharedPreferences "pdc_sync".
package com.xiaomi.opensdk.pdc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.pdc.Pdc4SyncServerAdapter;
import com.xiaomi.opensdk.pdc.asset.AssetEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdcSyncer {
    private static final String TAG = "PdcSyncer";

    public interface DownloadClient {
        boolean onBeginDownload();

        void onEndDownload();

        void onServiceUnavailable(long retryInMs);

        /** The server no longer knows the sync token: everything is downloaded again. */
        void onResync();

        /** false stops the download; the sync token then stays where it was. */
        boolean onRecordDownloaded(SyncRecord record);
    }

    public interface UploadClient {
        boolean onBeginUpload();

        void onEndUpload();

        /** The next record to upload with its local id, or null when there is none left. */
        Pair<Long, SyncRecord> getNextLocalRecord();

        /** The record to upload instead, or null to give the local record up. */
        SyncRecord onUploadConflict(Long localId, Constants.ConflictType conflictType, SyncRecord local,
                SyncRecord remote);

        SyncRecord onInvalidRecord(Long localId, SyncRecord invalidRecord, Constants.ErrorType errorType);

        void onRecordUploaded(Long localId, SyncRecord local, SyncRecord remote);

        void onServiceUnavailable(long retryInMs);
    }

    private final SharedPreferences prefs;

    public PdcSyncer(Context context) {
        prefs = context.getSharedPreferences("pdc_sync", Context.MODE_PRIVATE);
    }

    private static String tokenKey(String app, String namespace) {
        return app + "/" + namespace;
    }

    public void clearSyncToken(String app, String namespace) {
        prefs.edit().remove(tokenKey(app, namespace)).apply();
    }

    public static SyncRecord newSyncRecordForCreate(String uniqueKey, String id, String parentId,
            String type, JSONObject content, AssetEntity[] assets) {
        return new SyncRecord(-1, id, uniqueKey, parentId, type, content, assets, Constants.RecordStatus.NORMAL);
    }

    public static SyncRecord newSyncRecordForUpdate(long eTag, String uniqueKey, String id, String parentId,
            String type, JSONObject content, AssetEntity[] assets) {
        return new SyncRecord(eTag, id, uniqueKey, parentId, type, content, assets, Constants.RecordStatus.NORMAL);
    }

    public static SyncRecord newSyncRecordForDelete(long eTag, String uniqueKey, String type) {
        return new SyncRecord(eTag, null, uniqueKey, null, type, null, null, Constants.RecordStatus.DELETED);
    }

    /** true when every changed record was downloaded and taken by the client. */
    public boolean download(Pdc4SyncServerAdapter server, DownloadClient client) {
        if (!client.onBeginDownload()) {
            return false;
        }
        String key = tokenKey(server.app, server.namespace);
        try {
            boolean more = true;
            while (more) {
                JSONObject answer = server.get("/records",
                        Pdc4SyncServerAdapter.params("syncToken", prefs.getString(key, null)));
                int code = answer.getInt("code");
                if (code == Pdc4SyncServerAdapter.CODE_RESYNC) {
                    prefs.edit().remove(key).apply();
                    client.onResync();
                    continue;
                }
                if (code != 0) {
                    Log.w(TAG, "download failed, code " + code);
                    return false;
                }
                JSONObject data = answer.getJSONObject("data");
                JSONArray records = data.getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {
                    if (!client.onRecordDownloaded(SyncRecord.fromJson(records.getJSONObject(i)))) {
                        return false;
                    }
                }
                prefs.edit().putString(key, data.getString("syncToken")).apply();
                more = data.optBoolean("hasMore", false);
            }
            return true;
        } catch (SyncException e) {
            return unavailable(e, client::onServiceUnavailable);
        } catch (JSONException e) {
            Log.e(TAG, "bad download answer", e);
            return false;
        } finally {
            client.onEndDownload();
        }
    }

    /** true when every local record was uploaded. */
    public boolean upload(Pdc4SyncServerAdapter server, UploadClient client) {
        if (!client.onBeginUpload()) {
            return false;
        }
        boolean allDone = true;
        try {
            Pair<Long, SyncRecord> next;
            while ((next = client.getNextLocalRecord()) != null) {
                SyncRecord local = next.second;
                // a conflict or invalid record is handed to the client once, then its answer is sent
                for (int attempt = 0; local != null; attempt++) {
                    JSONObject answer = server.post("/record",
                            Pdc4SyncServerAdapter.params("record", local.toJson().toString()));
                    int code = answer.getInt("code");
                    if (code == 0) {
                        client.onRecordUploaded(next.first, local, SyncRecord.fromJson(answer.getJSONObject("data")));
                        break;
                    }
                    if (attempt > 0) {
                        allDone = false;
                        break;
                    }
                    if (code == Pdc4SyncServerAdapter.CODE_CONFLICT) {
                        JSONObject data = answer.getJSONObject("data");
                        local = client.onUploadConflict(next.first,
                                Constants.ConflictType.valueOf(data.getString("conflictType")), local,
                                SyncRecord.fromJson(data.getJSONObject("record")));
                    } else if (code == Pdc4SyncServerAdapter.CODE_INVALID) {
                        local = client.onInvalidRecord(next.first, local, Constants.ErrorType.INVALID_RECORD);
                    } else {
                        allDone = false;
                        break;
                    }
                }
            }
            return allDone;
        } catch (SyncException e) {
            return unavailable(e, client::onServiceUnavailable);
        } catch (JSONException e) {
            Log.e(TAG, "bad upload answer", e);
            return false;
        } finally {
            client.onEndUpload();
        }
    }

    private interface Unavailable {
        void onServiceUnavailable(long retryInMs);
    }

    private static boolean unavailable(SyncException e, Unavailable client) {
        Log.e(TAG, "pdc request failed", e);
        if (e.getCause() instanceof CloudServerException) {
            CloudServerException server = (CloudServerException) e.getCause();
            if (server.statusCode == 503) {
                client.onServiceUnavailable(Math.max(server.retryTime, 0) * 1000L);
            }
        }
        return false;
    }
}
