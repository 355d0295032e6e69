/*
 * Keeps a local Wi-Fi network table in step with a per-account cloud store. sync() records the
 * uuids of rows in sync states 0 and 1 and downloads first only when the stored sync tag is 0. It
 * then uploads dirty rows in batches of up to 50 and, if that succeeds, downloads again. Upload
 * responses are matched to local rows by batch position and written as one ContentProvider batch.
 * Downloads page by sync tag until the server echoes the tag it was sent. A second flow uploads,
 * fetches and reports on shared networks, counting errors in the shared SyncResult.
 */
package com.miui.cloudservice.wifi;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.device.SimUtils;
import com.miui.cloudservice.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;
import miui.provider.Wifi;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one account for one sync pass. The account name appears in every server path
 * and in the account columns. The token's security value encodes, signs and decodes requests, and
 * each step adds its counts to the SyncResult it was given.
 */
public class WifiSyncManager {
    private static final String TAG = "WifiSyncManager";

    private Context mContext;
    private final Account mAccount;
    /**
     * Its security value is the key passed to NetworkUtils for encoding parameters, signing
     * requests and decoding responses; the whole token also yields the request cookies.
     */
    private final ExtendedAuthToken mExtToken;
    /**
     * Shared statistics sink: I/O failures, parse failures, updates, deletes and skipped entries
     * from all methods accumulate here for the caller.
     */
    private SyncResult mSyncResult;
    private final ContentResolver mResolver;
    /**
     * Uuids of local rows whose sync_state is 0 or 1, filled only by initUuidSet at the start of
     * sync(). addBatchOperations uses it to delete such a row before inserting the downloaded
     * copy. Calling download() directly on a new instance sees it empty.
     */
    private HashSet<String> mUuidSet;
    /**
     * Bssids of share-table rows with share_state 5, refilled by each parseWifiShareDownloadJson
     * call and drained by addWifiShareBatchOperations as it queues deletes.
     */
    private HashSet<String> mBssidSet;

    /**
     * Only stores its arguments and creates the two empty sets; no query or request runs until a
     * sync method is called.
     */
    public WifiSyncManager(Context context, Account account, ExtendedAuthToken extToken, SyncResult syncResult) {
        this.mContext = context;
        this.mResolver = context.getContentResolver();
        this.mAccount = account;
        this.mExtToken = extToken;
        this.mSyncResult = syncResult;
        this.mUuidSet = new HashSet<>();
        this.mBssidSet = new HashSet<>();
    }

    /**
     * Returns false straight after a failed upload, skipping the final download; otherwise the
     * result is that of the final download. MiCloudServerException is declared and not caught
     * here, so it reaches the caller.
     */
    public boolean sync() throws MiCloudServerException {
        boolean success = true;
        // The uuid set must exist before any download, so that addBatchOperations can replace
        // local rows in sync state 0 or 1 instead of adding a second copy.
        initUuidSet();
        long marker = WifiUtils.getSyncTag(this.mContext, this.mAccount);
        // A stored tag of 0 gets a download before the upload. That download's result is ignored,
        // and the upload runs after it either way.
        if (marker == 0) {
            download();
        }
        if (!upload()) {
            return false;
        }
        // This result decides both the return value and whether the settings service is started
        // below.
        success = download();
        if (success) {
            Intent intent = new Intent("miui.intent.action.WIFI_SYNC");
            // a service is started by an explicit intent only: the Wi-Fi settings' own
            intent.setPackage("com.android.settings");
            this.mContext.startService(intent);
        }
        return success;
    }

    /**
     * Rebuilds mUuidSet from scratch on each call; a null cursor leaves it empty rather than
     * failing. Only the uuid column is read, and a row whose uuid is null adds a null entry to the
     * set.
     */
    private void initUuidSet() {
        this.mUuidSet.clear();
        String select = "sync_state=0 or sync_state=1";
        Cursor cursor = this.mResolver.query(Wifi.CONTENT_URI, new String[]{"uuid"},
                select, null, null);
        if (cursor != null) {
            try {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    this.mUuidSet.add(uuid);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns true only when a query finds no row with sync_state 0. Every failure path returns
     * false, and rows not yet handled keep their state for the next sync.
     */
    public boolean upload() throws MiCloudServerException {
        Log.v(TAG, "uploadWifi: Start uploading...");

        // Each pass uploads at most 50 dirty rows and loops until the query returns none; parsed
        // responses change sync_state or delete the rows, which is what eventually empties the
        // selection. A pass that offers no row beyond those already sent ends the loop as a failure.
        HashSet<Long> sentIds = new HashSet<>();
        // The interrupt check runs once per pass, so an interrupt during a request is seen only
        // after that pass's response has been applied or has failed.
        while (!Thread.currentThread().isInterrupted()) {
            // Filled by makeBatchWifiJson with the _id of each row in the same order as the JSON
            // array, so response entry i maps to localIds[i].
            ArrayList<Long> localIds = new ArrayList<>();

            // Construct the URI to batch dirty messages
            Uri wifiUri = Wifi.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", String.valueOf(50))
                    .build();

            // Send message model JSON to server and read update from response
            String selection = "sync_state=0";
            // The URI's limit parameter asks the provider for at most 50 rows. makeBatchWifiJson
            // also stops at 50, so the batch size holds even if more rows come back.
            String[] selectionArgs = null;
            Cursor cursor = mResolver.query(wifiUri, null, selection, selectionArgs, null);
            if (cursor == null) {
                Log.e(TAG, "uploadWifi: Failed to access dirty messages info in database");
                mSyncResult.stats.numIoExceptions++;
                return false;
            }
            String updateData;
            try {
                Log.v(TAG, "uploadWifi: Got " + cursor.getCount() + " dirty messages from database");
                if (cursor.getCount() == 0) {
                    // No more messages. Normal exit.
                    Log.v(TAG, "uploadWifi: No more dirty messages. Normal exit.");
                    return true;
                }
                Log.v(TAG, "uploadWifi: Making json data for dirty messages...");
                // The array is serialized while the cursor is still open because makeBatchWifiJson
                // reads every column from it. The finally block closes the cursor on both the
                // early return and the normal path.
                updateData = makeBatchWifiJson(cursor, localIds).toString();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // addAll returns true if at least one id is new. Example: pass 1 sends ids 4, 7 and 9,
            // and the server answers error for 7 with a code outside the three flagged ones, so 7
            // stays at sync_state 0. Pass 2 finds only 7, adds nothing new, and the upload fails
            // instead of resending forever.
            if (!sentIds.addAll(localIds)) {
                Log.w(TAG, "uploadWifi: No new dirty messages to send. Bail.");
                return false;
            }

            // JSONArray.toString yields "[]" rather than an empty string, so this check does not
            // catch a batch in which every row failed to serialize; the check above stops it.
            if (TextUtils.isEmpty(updateData)) {
                Log.w(TAG, "uploadWifi: Made empty json data for dirty messages.");
                return false;
            }

            // The batch endpoint takes the whole array in one request. Each element carries its
            // own path, so full records and deletes travel together.
            String site = Constants.CLOUD_SITE + String.format("/mic/wifi/v2/user/%s/full/batch", mAccount.name);

            //Sending json data for dirty messages to server
            String response = WifiUtils.sendUpdateRequest(site, mAccount, mExtToken, mSyncResult, updateData);

            // WifiUtils.sendUpdateRequest also receives mSyncResult; an empty or null reply ends
            // the upload as failed, and the rows sent in this pass are left as they were.
            if (TextUtils.isEmpty(response)) {
                Log.w(TAG, "uploadWifi: No response from server. Bail.");
                return false;
            }

            Log.v(TAG, "uploadWifi: Parsing server update for uploaded messages...");
            JSONObject responseData = null;
            try {
                // A reply that is not a JSON object counts a parse exception and fails the upload
                // before any row is touched.
                responseData = new JSONObject(response);
            } catch (JSONException e) {
                Log.e(TAG, "uploadWifi", e);
                mSyncResult.stats.numParseExceptions++;
                return false;
            }
            // A false result stops the loop at once, so later batches wait for the next sync.
            if (!parseBatchWifiUpdateJson(responseData, localIds)) {
                return false;
            }
        }
        // If we get here, the current thread was interrupted. Bail out.
        Log.w(TAG, "uploadWifi: Sync interrupted!");
        return false;
    }

    /**
     * Converts up to 50 cursor rows into upload elements and rewrites localIds so that its i-th id
     * belongs to the array's i-th element. Rows for which makeWifiJson returns null add nothing to
     * either list and do not count toward the 50; reading continues with the next row.
     */
    public JSONArray makeBatchWifiJson(Cursor cursor, ArrayList<Long> localIds) {
        cursor.moveToPosition(-1);
        JSONArray jsonArray = new JSONArray();
        // Clearing here keeps ids from an earlier pass from shifting the index match in the
        // response parser.
        localIds.clear();

        int messagesPerBatch = 0;

        while (cursor.moveToNext() && messagesPerBatch < 50) {
            // Make JSON data for individual message. Entries that fail to serialize are skipped.
            JSONObject wifiJson = makeWifiJson(cursor);

            if (wifiJson != null) {
                // Remember local ID of this message so that we can reconcile later with server
                // update data.
                int idPos = cursor.getColumnIndex("_id");
                long localId = cursor.getLong(idPos);
                localIds.add(localId);
                // Include JSON object of this message into batch.
                jsonArray.put(wifiJson);
                messagesPerBatch++;
            }
        }

        return jsonArray;
    }

    /**
     * Builds one batch element {path, params:{content?, ckey}} from the current row. Example: a
     * row with deleted=1 and uuid u becomes path .../full/u/delete with params {ckey:1} and no
     * content. A live row becomes path .../full with the whole network record under content and
     * ckey 0. A row flagged deleted but with an empty uuid takes the full-record branch yet still
     * gets ckey 1.
     */
    public JSONObject makeWifiJson(Cursor cursor) {
        JSONObject wifiJson = null;
        boolean deleted = false;
        try {
            deleted = (cursor.getInt(cursor.getColumnIndex("deleted")) > 0);
            String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            JSONObject data = new JSONObject();
            String path;
            if (deleted && !TextUtils.isEmpty(uuid)) {
                path = String.format("/mic/wifi/v2/user/%s/full/%s/delete", mAccount.name, uuid);
            } else {
                // The row's marker goes out as tag; the tag read back from each ok response entry
                // becomes the row's new marker in parseBatchWifiUpdateJson.
                long marker = cursor.getLong(cursor.getColumnIndex("marker"));
                String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                String bssid = cursor.getString(cursor.getColumnIndex("bssid"));
                String psk = cursor.getString(cursor.getColumnIndex("psk"));
                // The four WEP key columns always become a four-element array, with null columns
                // sent as empty strings. This matches the four indexed getString reads in
                // makeWifiEntryValues.
                JSONArray wepKeys = new JSONArray();
                String wepkey = cursor.getString(cursor.getColumnIndex("wepkey0"));
                wepKeys.put(wepkey != null ? wepkey : "");
                String wepkey1 = cursor.getString(cursor.getColumnIndex("wepkey1"));
                wepKeys.put(wepkey1 != null ? wepkey1 : "");
                String wepkey2 = cursor.getString(cursor.getColumnIndex("wepkey2"));
                wepKeys.put(wepkey2 != null ? wepkey2 : "");
                String wepkey3 = cursor.getString(cursor.getColumnIndex("wepkey3"));
                wepKeys.put(wepkey3 != null ? wepkey3 : "");
                int wep_tx_keyidx = cursor.getInt(cursor.getColumnIndex("wep_tx_keyidx"));
                int scan_ssid = cursor.getInt(cursor.getColumnIndex("scan_ssid"));
                int adhoc = cursor.getInt(cursor.getColumnIndex("adhoc"));
                String keymgmt = cursor.getString(cursor.getColumnIndex("keyMgmt"));
                String proto = cursor.getString(cursor.getColumnIndex("proto"));
                String authAlg = cursor.getString(cursor.getColumnIndex("authAlg"));
                String pairwise = cursor.getString(cursor.getColumnIndex("pairwise"));
                String group = cursor.getString(cursor.getColumnIndex("groupCipher"));
                String eap = cursor.getString(cursor.getColumnIndex("eap"));
                String phase2 = cursor.getString(cursor.getColumnIndex("phase2"));
                String identity = cursor.getString(cursor.getColumnIndex("identity"));
                String anonymousIdentity = cursor.getString(cursor.getColumnIndex("anonymousIdentity"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                String clientCert = cursor.getString(cursor.getColumnIndex("clientCert"));
                String privateKey = cursor.getString(cursor.getColumnIndex("privateKey"));
                String cAcert = cursor.getString(cursor.getColumnIndex("caCert"));
                String clientCertFile = cursor.getString(cursor.getColumnIndex("clientCertFile"));
                String privateKeyFile = cursor.getString(cursor.getColumnIndex("privateKeyFile"));
                String cAcertFile = cursor.getString(cursor.getColumnIndex("caCertFile"));
                int shareState = cursor.getInt(cursor.getColumnIndex("share_state"));

                JSONObject item = new JSONObject();
                item.put("id", uuid);
                item.put("tag", marker);
                item.put("status", "custom");
                JSONObject location = new JSONObject();
                // An empty or null coordinate text is sent as 0.0; any other stored text is parsed
                // as a double.
                location.put("longitude", TextUtils.isEmpty(longitude) ? 0.0 : Double
                        .valueOf(longitude).doubleValue());
                location.put("latitude", TextUtils.isEmpty(latitude) ? 0.0 : Double.valueOf(
                        latitude).doubleValue());
                item.put("location", location);
                item.put("ssid", ssid);
                item.put("bssid", bssid);
                item.put("psk", psk);
                item.put("wepkeys", wepKeys);
                item.put("wep_tx_keyidx", wep_tx_keyidx);
                item.put("scan_ssid", scan_ssid);
                item.put("adhoc", adhoc);
                item.put("keyMgmt", keymgmt);
                item.put("proto", proto);
                item.put("authAlg", authAlg);
                item.put("pairwise", pairwise);
                item.put("group", group);
                item.put("eap", eap);
                item.put("phase2", phase2);
                item.put("identity", identity);
                item.put("anonymousIdentity", anonymousIdentity);
                item.put("password", password);
                item.put("clientCert", clientCert);
                item.put("privateKey", privateKey);
                item.put("caCert", cAcert);
                item.put("clientCertFile", clientCertFile);
                item.put("privateKeyFile", privateKeyFile);
                item.put("caCertFile", cAcertFile);
                item.put("share_state", shareState);
                path = String.format("/mic/wifi/v2/user/%s/full", mAccount.name);
                data.put("content", item);
            }
            wifiJson = new JSONObject();
            wifiJson.put("path", path);
            // The response entry for this element carries a ckey that parseBatchWifiUpdateJson
            // reads: 0 overwrites the local row with the returned content, and any other value
            // deletes it.
            data.put("ckey", deleted ? 1 : 0);
            if (data != null) {
                wifiJson.put("params", data);
            }

        } catch (JSONException e) {
            Log.e(TAG, "makeWifiJson", e);
            mSyncResult.stats.numParseExceptions++;
            return null;
        }
        return wifiJson;
    }

    /**
     * Applies one upload response. Entry i of data.list is matched to localIds[i], so the server
     * must answer in request order. An ok entry with ckey 0 overwrites the row with the returned
     * content, and an ok entry with any other ckey deletes it. Error entries with codes 10008,
     * 20014 or 50003 set sync_state 5, and other errors leave the row unchanged. Returns false for
     * a top-level error, a parse failure or a failed batch.
     */
    public boolean parseBatchWifiUpdateJson(JSONObject jsonObject, ArrayList<Long> localIds) {
        boolean success = true;
        try {
            // optString and optInt give empty text and 0 for missing fields, so a reply without
            // result matches neither branch and returns true with no change.
            final String result = jsonObject.optString("result");
            final int code = jsonObject.optInt("code");
            final String description = jsonObject.optString("description");

            Log.v(TAG, "parseBatchWifiUpdateJson: result=" + result + " code=" + code
                    + " description=" + description);

            if (result.equals("ok")) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                int updated = 0, deleted = 0, skipped = 0;

                // Despite its name this keeps the largest tag seen in ok, ckey-0 entries. It stays
                // 0 when the batch only deleted or failed rows, and then no marker is written.
                long minMarker = 0;
                Log.v(TAG, "parseBatchWifiUpdateJson: Integrating " + list.length() + " wifi...");
                ArrayList<ContentProviderOperation> bops = new ArrayList<ContentProviderOperation>();
                for (int i = 0; i < list.length(); i++) {
                    // i-th wifi object in the batch
                    long localId = localIds.get(i);

                    // getJSONObject throws when entry i is not an object, which aborts the whole
                    // response before any queued operation is applied.
                    JSONObject json = list.getJSONObject(i);
                    String resultEach = json.optString("result");
                    int codeEach = json.optInt("code");
                    String descriptionEach = json.optString("description");

                    Log.v(TAG, "parseBatchWifiUpdateJson: item id=" + localId +
                            " result=" + resultEach +
                            " code=" + codeEach +
                            " description=" + descriptionEach);

                    if (resultEach.equals("ok")) {
                        JSONObject jsonEach = json.getJSONObject("data");
                        int ckey = jsonEach.getInt("ckey");
                        if (ckey == 0) {
                            JSONObject item = jsonEach.getJSONObject("content");

                            // The returned values carry uuid, deleted, marker and account as well
                            // as the network fields, and all of them are written to the row with
                            // this _id.
                            ContentValues itemValues = makeWifiEntryValues(item);
                            if (itemValues != null) {
                                String select = "_id=" + localId;
                                ContentProviderOperation bop = ContentProviderOperation.newUpdate(
                                        Wifi.WIFI_URI)
                                        .withValues(itemValues)
                                        .withSelection(select, null)
                                        .build();
                                bops.add(bop);
                            }
                            updated++;
                            mSyncResult.stats.numUpdates++;
                            // getAsLong unboxes the marker put by makeWifiEntryValues, which is 0
                            // when the entry has no tag.
                            long marker = itemValues.getAsLong("marker");
                            if (minMarker < marker) {
                                minMarker = marker;
                            }
                        }else {
                            ContentProviderOperation bop = ContentProviderOperation.newDelete(
                                    Wifi.WIFI_URI)
                                    .withSelection("_id=" + localId, null)
                                    .build();
                            bops.add(bop);
                            deleted++;
                            mSyncResult.stats.numDeletes++;
                        }
                    } else if (resultEach.equals("error")){
                        skipped++;
                        mSyncResult.stats.numSkippedEntries++;
                        // The three listed codes share one block that flags the row with
                        // sync_state 5, which the upload's sync_state=0 query no longer selects.
                        // The block then falls into default, which only breaks.
                        switch (codeEach) {
                            case 10008:
                            case 20014:
                            case 50003:{
                                Log.w(TAG, "parseBatchWifiUpdateJson: Parameter error. Setting error flag.");
                                ContentValues values = new ContentValues();
                                values.put("sync_state", 5);
                                ContentProviderOperation bop = ContentProviderOperation.newUpdate(
                                        Wifi.WIFI_URI)
                                        .withValues(values)
                                        .withSelection("_id=" + localId, null)
                                        .build();
                                bops.add(bop);
                            }
                            default:
                                break;
                        }
                    }
                }

                // Apply update in one batch
                mResolver.applyBatch("wifi", bops);

                // Reached only after the single applyBatch call on the wifi authority succeeded.
                // Its RemoteException or OperationApplicationException makes the method return
                // false before the marker below is written.
                Log.v(TAG, "parseBatchWifiUpdateJson: " + updated + " updated, " + deleted +
                        " deleted and " + skipped + " skipped.");

                // Update account marker
                if (minMarker > 0) {
                    // Example: entries returning tags 120 and 135 leave 135 here. The account's
                    // sync-state row is inserted together with account_name when the query finds
                    // none, and updated in place otherwise.
                    ContentValues values = new ContentValues();
                    values.put("marker", minMarker);
                    String selection = "account_name=?";
                    String[] selectionArgs = new String[]{mAccount.name};
                    Cursor c = mResolver.query(Wifi.SyncState.CONTENT_URI, null, selection, selectionArgs, null);
                    if (c == null || c.getCount() == 0) {
                        values.put("account_name", mAccount.name);
                        mResolver.insert(Wifi.SyncState.CONTENT_URI, values);
                    } else {
                        mResolver.update(Wifi.SyncState.CONTENT_URI, values, selection, selectionArgs);
                    }
                    if (c != null) {
                        c.close();
                    }
                }

            } else if (result.equals("error")) {

                // A top-level error logs the server's reason and reports failure without changing
                // any row.
                String reason = jsonObject.optString("reason");

                Log.w(TAG, reason);

                success = false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseBatchWifiUpdateJson", e);
            mSyncResult.stats.numParseExceptions++;
            success = false;
        } catch (RemoteException e) {
            Log.e(TAG, "parseBatchWifiUpdateJson", e);
            success = false;
        } catch (OperationApplicationException e) {
            Log.e(TAG, "parseBatchWifiUpdateJson", e);
            success = false;
        }
        return success;
    }

    /**
     * Maps a server record to table columns and always returns a new ContentValues. uuid, deleted,
     * marker and account are always set; a status of deleted sets deleted to 1 and skips every
     * network column. Missing strings become empty text and missing numbers 0, as the opt getters
     * return them. A wepkeys array shorter than four entries throws JSONException from getString.
     */
    public ContentValues makeWifiEntryValues(JSONObject item) throws JSONException {
        ContentValues itemValues = new ContentValues();

        // A missing id gives an empty uuid rather than null, and a missing tag gives marker 0.
        String uuid = item.optString("id");
        long marker = item.optLong("tag");
        String status = item.optString("status");
        boolean deleted = "deleted".equals(status);
        itemValues.put("uuid", uuid);
        itemValues.put("deleted", deleted ? 1 : 0);
        itemValues.put("marker", marker);
        itemValues.put("account", mAccount.name);

        if (!deleted) {
            // When location is absent both coordinates stay empty strings. When a key inside it is
            // missing, optDouble yields NaN, which is stored as the text NaN.
            JSONObject location = item.optJSONObject("location");
            String longitude = "";
            if (location != null) {
                longitude = String.valueOf(location.optDouble("longitude"));
            }
            String latitude = "";
            if (location != null) {
                latitude = String.valueOf(location.optDouble("latitude"));
            }
            String ssid = item.optString("ssid");
            String bssid = item.optString("bssid");
            String psk = item.optString("psk");
            // wepkeys is taken as a JSONArray when present; when it is absent, the four key
            // columns are left out of the values.
            JSONArray wepKeys = (JSONArray) item.opt("wepkeys");
            int wepKeyIndex = item.optInt("wep_tx_keyidx");
            int isScanSsid = item.optInt("scan_ssid");
            int isAdhoc = item.optInt("adhoc");
            String keyMgmt = item.optString("keyMgmt");
            String proto = item.optString("proto");
            String authAlg = item.optString("authAlg");
            String pairwise = item.optString("pairwise");
            String group = item.optString("group");
            String eap = item.optString("eap");
            String phase2 = item.optString("phase2");
            String identity = item.optString("identity");
            String anonymousIdentity = item.optString("anonymousIdentity");
            String password = item.optString("password");
            String clientCert = item.optString("clientCert");
            String privateKey = item.optString("privateKey");
            String caCert = item.optString("caCert");
            String clientCertFile = item.optString("clientCertFile");
            String privateKeyFile = item.optString("privateKeyFile");
            String caCertFile = item.optString("caCertFile");
            int shareState = item.optInt("share_state");

            itemValues.put("longitude", longitude);
            itemValues.put("latitude", latitude);
            itemValues.put("ssid", ssid);
            itemValues.put("bssid", bssid);
            itemValues.put("psk", psk);
            if (wepKeys != null) {
                itemValues.put("wepkey0", wepKeys.getString(0));
                itemValues.put("wepkey1", wepKeys.getString(1));
                itemValues.put("wepkey2", wepKeys.getString(2));
                itemValues.put("wepkey3", wepKeys.getString(3));
            }
            itemValues.put("wep_tx_keyidx", wepKeyIndex);
            itemValues.put("scan_ssid", isScanSsid);
            itemValues.put("adhoc", isAdhoc);
            itemValues.put("keyMgmt", keyMgmt);
            itemValues.put("proto", proto);
            itemValues.put("authAlg", authAlg);
            itemValues.put("pairwise", pairwise);
            // The server field group maps to the groupCipher column, mirroring the upload side in
            // makeWifiJson.
            itemValues.put("groupCipher", group);
            itemValues.put("eap", eap);
            itemValues.put("phase2", phase2);
            itemValues.put("identity", identity);
            itemValues.put("anonymousIdentity", anonymousIdentity);
            itemValues.put("password", password);
            itemValues.put("clientCert", clientCert);
            itemValues.put("privateKey", privateKey);
            itemValues.put("caCert", caCert);
            itemValues.put("clientCertFile", clientCertFile);
            itemValues.put("privateKeyFile", privateKeyFile);
            itemValues.put("caCertFile", caCertFile);
            itemValues.put("share_state", shareState);
        }
        return itemValues;
    }

    /**
     * Download only returns a list of wifi items, which are parsed and inserted
     * into database and no feedback to server.
     */
    public boolean download() throws MiCloudServerException {
        Log.v(TAG, "download: Start downloading...");

        boolean success = true;
        // The loop sends the tag it has and stops once the server answers with the same tag.
        // Example: stored tag 100 is sent and the page returns 150, which is saved and sent next;
        // if that page returns 150 again the loop ends. syncTag starts at -1 only so the first
        // pass always runs.
        long updatedSyncTag = WifiUtils.getSyncTag(mContext, mAccount);

        long syncTag = -1;
        while (updatedSyncTag != syncTag) {
            // Sync continue only if syncTag is updated
            if (Thread.currentThread().isInterrupted()) {
                Log.w(TAG, "download: Sync interrupted!");
                return false;
            }

            syncTag = updatedSyncTag;
            String updateData;

            // Read update data from server, parameters are encoded and signed
            try {
                String site = Constants.CLOUD_SITE + String.format("/mic/wifi/v2/user/%s/full", mAccount.name);
                ArrayList<NameValuePair> nvp = new ArrayList<>();
                // Both parameters are encoded with the token's security value before signing. The
                // signature covers the GET method, the site and these two encoded pairs, and is
                // appended afterwards, so it is not part of what it signs.
                String encodedTag = NetworkUtils.encodeData(mExtToken.security, String.valueOf(syncTag));
                nvp.add(new BasicNameValuePair("syncTag", encodedTag));
                String encodedLimit = NetworkUtils.encodeData(mExtToken.security,
                        String.valueOf(50));
                nvp.add(new BasicNameValuePair("limit", encodedLimit));
                String signature = NetworkUtils.getSignature(NetworkUtils.HttpMethod.GET, site, nvp, mExtToken.security);
                nvp.add(new BasicNameValuePair("signature", signature));
                String url = NetworkUtils.appendUrl(site, nvp);
                Header cookies = NetworkUtils.getCookies(mAccount, mExtToken);
                // The response body is decoded with the same security value. Cipher failures count
                // as parse exceptions, I/O failures as I/O exceptions, and each ends the download
                // as failed.
                updateData = NetworkUtils.httpGetRequestWithDecodeData(url, cookies, mExtToken.security);
            } catch (IOException e) {
                Log.e(TAG, "download", e);
                mSyncResult.stats.numIoExceptions++;
                return false;
            } catch (IllegalBlockSizeException e) {
                Log.e(TAG, "download", e);
                mSyncResult.stats.numParseExceptions++;
                return false;
            } catch (BadPaddingException e) {
                Log.e(TAG, "download", e);
                mSyncResult.stats.numParseExceptions++;
                return false;
            }

            // An empty reply ends paging but keeps success unchanged, so an empty first reply
            // returns true.
            if (TextUtils.isEmpty(updateData)) {
                Log.w(TAG, "download: No response from server. Bail.");
                break;
            }

            Log.v(TAG, "download: Parsing downloaded Wifi...");
            Cursor c = null;
            try {
                JSONObject jObject = new JSONObject(updateData);
                // The new tag is saved only after parseDownloadJson has written the page, so a
                // failed page never advances the saved tag. On failure updatedSyncTag is
                // unchanged, which also ends the while loop.
                if (parseDownloadJson(jObject)) {
                    JSONObject data = jObject.getJSONObject("data");
                    updatedSyncTag = data.getLong("syncTag");
                    ContentValues values = new ContentValues();
                    values.put("marker", updatedSyncTag);
                    String selection = "account_name=?";
                    String[] selectionArgs = new String[]{mAccount.name};
                    c = mResolver.query(Wifi.SyncState.CONTENT_URI, null, selection, selectionArgs, null);
                    // The account's sync-state row is inserted with account_name when absent and
                    // updated otherwise, the same pattern as after an upload.
                    if (c == null || c.getCount() == 0) {
                        values.put("account_name", mAccount.name);
                        mResolver.insert(Wifi.SyncState.CONTENT_URI, values);
                    } else {
                        mResolver.update(Wifi.SyncState.CONTENT_URI, values, selection,
                                selectionArgs);
                    }
                    Log.v(TAG, "download: Updated account " + mAccount.name + " to new marker: " + updatedSyncTag);
                } else {
                    success = false;
                }
            } catch (JSONException e) {
                // A JSON failure, including a missing data or syncTag field, counts a parse
                // exception; the tag stays where it was and the loop ends.
                Log.e(TAG, "download", e);
                mSyncResult.stats.numParseExceptions++;
                success = false;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return success;
    }

    /**
     * Turns one downloaded page into a single batch. Each record with a deleted status and a uuid
     * becomes a delete by uuid. Each other record becomes an insert through addBatchOperations,
     * preceded by a delete when mUuidSet holds its uuid. Deleted records without a uuid are logged
     * and dropped. Returns false for a top-level error, a parse failure or a failed batch; a
     * result other than ok or error returns true with nothing written.
     */
    public boolean parseDownloadJson(JSONObject jObject) {
        boolean success = true;
        try {
            String result = jObject.optString("result");
            int code = jObject.optInt("code");
            String description = jObject.optString("description");
            Log.v(TAG, "parseDownloadJson: result=" + result + " code=" + code
                    + " description=" + description);
            if (result.equals("ok")) {
                JSONObject data = jObject.getJSONObject("data");
                JSONArray wifiInfos = data.getJSONArray("wifiInfos");

                Log.v(TAG, "parseDownloadJson: Integrating " + wifiInfos.length() + " messages downloaded.");

                ArrayList<ContentProviderOperation> wifiBatchOperations =
                        new ArrayList<ContentProviderOperation>();

                for (int i = 0; i < wifiInfos.length(); i++) {
                    JSONObject wifiItem = wifiInfos.getJSONObject(i);
                    //Add wifi to wifiBatchOperations
                    boolean isDelete = "deleted".equals(wifiItem.optString("status"));
                    // The delete selects rows by uuid alone, so it removes matching rows whatever
                    // their sync state.
                    if (isDelete) {
                        String uuid = wifiItem.optString("id");
                        if (!TextUtils.isEmpty(uuid)) {
                            ContentProviderOperation bop = ContentProviderOperation.newDelete(
                                    Wifi.WIFI_URI)
                                    .withSelection("uuid=?", new String[]{uuid})
                                    .build();
                            wifiBatchOperations.add(bop);
                        }else {
                            Log.w(TAG, "parseDownloadJson: Downloaded an deleted entry with uuid==null");
                        }

                    }
                    else {
                        //Insert or replace
                        ContentValues itemValues = makeWifiEntryValues(wifiItem);
                        addBatchOperations(wifiBatchOperations, itemValues);

                    }
                }
                // Writing waits until the whole page is parsed, so a parse failure in any record
                // writes nothing from that page.
                writeDownloadedWifi(wifiBatchOperations);

            } else if (result.equals("error")) {

                String reason = jObject.optString("reason");

                Log.w(TAG, reason);

                success = false;
            }

        } catch (JSONException e) {
            Log.e(TAG, "parseDownloadJson", e);
            mSyncResult.stats.numParseExceptions++;
            success = false;
        } catch (RemoteException e) {
            Log.e(TAG, "parseDownloadJson", e);
            success = false;
        } catch (OperationApplicationException e) {
            Log.e(TAG, "parseDownloadJson", e);
            success = false;
        }
        return success;
    }

    /**
     * Sends one batch of up to 50 rows with share_state 1 to the sharing endpoint. Unlike upload()
     * there is no loop, so further rows wait for the next call. Returns true when no such row
     * exists, otherwise the result of parseBatchWifiShareUpdateJson.
     */
    public boolean uploadWifiShare() throws MiCloudServerException {
        Log.v(TAG, "uploadWifiShare: Start uploading...");
        if (Thread.currentThread().isInterrupted()) {
            Log.w(TAG, "uploadWifiShare: Upload interrupted!");
            return false;
        }
        ArrayList<Long> localIds = new ArrayList<>();
        // Send message model JSON to server and read update from response
        // Construct the URI to batch dirty messages
        Uri wifiUri = Wifi.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", String.valueOf(50))
                .build();
        String selection = "share_state=1";
        String[] selectionArgs = null;
        String updateData;
        Cursor cursor = mResolver.query(wifiUri, null, selection, selectionArgs, null);
        if (cursor == null) {
            Log.e(TAG, "uploadWifiShare: Failed to access share wifi info in database");
            return false;
        }
        try {
            Log.v(TAG, "uploadWifiShare: Got " + cursor.getCount() + " share wifi from database");
            if (cursor.getCount() == 0) {
                // No more messages. Normal exit.
                Log.v(TAG, "uploadWifiShare: No more share wifi. Normal exit.");
                return true;
            }
            Log.v(TAG, "uploadWifiShare: Making json data for share wifi...");
            // makeBatchWifiShareJson skips deleted rows and rows without a uuid, and localIds
            // records only the rows it kept, in array order.
            updateData = makeBatchWifiShareJson(cursor, localIds).toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (TextUtils.isEmpty(updateData)) {
            Log.w(TAG, "uploadWifiShare: Made empty json data for share wifi.");
            return false;
        }

        // The sharing endpoint sits under WIFI_SHARE_SITE, not CLOUD_SITE, and takes the same
        // batch format of path and params elements.
        String site = Constants.WIFI_SHARE_SITE + String.format("/mic/wifisharing/v2/user/%s/full/batch", mAccount.name);

        //Sending json data for dirty messages to server
        String response = WifiUtils.sendUpdateRequest(site, mAccount, mExtToken, mSyncResult, updateData);

        if (TextUtils.isEmpty(response)) {
            Log.w(TAG, "uploadWifiShare: No response from server. Bail.");
            return false;
        }

        Log.v(TAG, "uploadWifiShare: Parsing server update for uploaded messages...");
        JSONObject responseData;
        try {
            responseData = new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, "uploadWifi", e);
            mSyncResult.stats.numParseExceptions++;
            return false;
        }
        return parseBatchWifiShareUpdateJson(responseData, localIds);
    }

    /**
     * Asks the sharing endpoint for networks matching the bssids in extras and writes them to the
     * share table. Returns false when interrupted, when extras give no bssid list, or when the
     * request fails. An empty reply, a JSON failure and any outcome of parseWifiShareDownloadJson
     * all return true.
     */
    public boolean downloadWifiShare(Bundle extras) throws MiCloudServerException {
        Log.v(TAG, "downloadWifiShare: Start downloading...");
        if (Thread.currentThread().isInterrupted()) {
            Log.w(TAG, "downloadWifiShare: interrupted!");
            return false;
        }
        String updateData;
        try {
            String site = Constants.WIFI_SHARE_SITE + String.format("/mic/wifisharing/v2/user/%s/full", mAccount.name);
            ArrayList<NameValuePair> nvp = new ArrayList<>();

            // The request list travels as one encoded content parameter. Only that pair is signed,
            // and the signature is appended after it.
            JSONArray downloadWifiShare = getDownloadWifiShare(extras);
            if (downloadWifiShare == null) {
                return false;
            }
            String encodedTag = NetworkUtils.encodeData(mExtToken.security, downloadWifiShare.toString());
            nvp.add(new BasicNameValuePair("content", encodedTag));

            String signature = NetworkUtils.getSignature(NetworkUtils.HttpMethod.GET, site, nvp, mExtToken.security);
            nvp.add(new BasicNameValuePair("signature", signature));
            String url = NetworkUtils.appendUrl(site, nvp);
            Header cookies = NetworkUtils.getCookies(mAccount, mExtToken);
            updateData = NetworkUtils.httpGetRequestWithDecodeData(url, cookies, mExtToken.security);
        } catch (IOException e) {
            Log.e(TAG, "downloadWifiShare", e);
            mSyncResult.stats.numIoExceptions++;
            return false;
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "downloadWifiShare", e);
            mSyncResult.stats.numParseExceptions++;
            return false;
        } catch (BadPaddingException e) {
            Log.e(TAG, "download", e);
            mSyncResult.stats.numParseExceptions++;
            return false;
        }

        if (TextUtils.isEmpty(updateData)) {
            Log.w(TAG, "downloadWifiShare: No response from server. Bail.");
            return true;
        }

        Log.v(TAG, "downloadWifiShare: Parsing downloaded Wifi...");
        try {
            JSONObject jObject = new JSONObject(updateData);
            parseWifiShareDownloadJson(jObject);
        } catch (JSONException e) {
            Log.e(TAG, "download", e);
            mSyncResult.stats.numParseExceptions++;
        }
        return true;
    }

    /**
     * Pairs the two string lists from extras by index into {bssid, ssid} objects, capped at 50.
     * Example: 120 bssids give the first 50 pairs. Returns null when extras or the bssid list is
     * absent, or when a put fails. The ssid list must hold at least as many entries as are used.
     */
    private JSONArray getDownloadWifiShare(Bundle extras) {
        ArrayList<String> ssidList = null;
        ArrayList<String> bssidList = null;
        if (extras != null) {
            bssidList = extras.getStringArrayList("miui.intent.extra.BSSIDS");
            ssidList = extras.getStringArrayList("miui.intent.extra.BSSID");
        }
        if (bssidList == null) {
            return null;
        }
        int size = bssidList.size() > 50 ? 50 : bssidList.size();
        JSONArray json = new JSONArray();
        JSONObject contents;
        for (int i = 0; i < size; i++) {
            try {
                contents = new JSONObject();
                contents.put("bssid", bssidList.get(i));
                contents.put("ssid", ssidList.get(i));
                json.put(contents);
            } catch (JSONException e) {
                return null;
            }
        }
        return json;
    }

    /**
     * Rebuilds mBssidSet from the bssid column of share-table rows with share_state 5; a null
     * cursor leaves it empty. The local variable named uuid holds a bssid.
     */
    private void initBssidSet() {
        this.mBssidSet.clear();
        String select = "share_state=5";
        Cursor cursor = this.mResolver.query(Wifi.WifiShare.CONTENT_URI, new String[]{"bssid"},
                select, null, null);
        if (cursor != null) {
            try {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    String uuid = cursor.getString(cursor.getColumnIndex("bssid"));
                    this.mBssidSet.add(uuid);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Rebuilds mBssidSet first, so each downloaded bssid replaces the local rows that already
     * carry share_state 5. Each record is mapped with makeWifiEntryValues, forced to scan_ssid 1,
     * keyMgmt WPA_PSK and share_state 5, and then split by psk into one insert per key. All
     * operations are written in one batch after the loop.
     */
    public boolean parseWifiShareDownloadJson(JSONObject jObject) {
        boolean success = true;
        try {
            initBssidSet();
            String result = jObject.optString("result");
            int code = jObject.optInt("code");
            String description = jObject.optString("description");
            Log.v(TAG, "parseShareDownloadJson: result=" + result + " code=" + code
                    + " description=" + description);
            if (result.equals("ok")) {
                JSONObject data = jObject.getJSONObject("data");
                // Share records come under data.content rather than the data.wifiInfos read by the
                // regular download.
                JSONArray wifiInfos = data.getJSONArray("content");
                Log.v(TAG, "parseShareDownloadJson: Integrating " + wifiInfos.length() + " messages downloaded.");
                ArrayList<ContentProviderOperation> shareBatchOperations = new ArrayList<>();
                for (int i = 0; i < wifiInfos.length(); i++) {
                    JSONObject wifiItem = wifiInfos.getJSONObject(i);
                    //Add wifiShare to shareBatchOperations
                    ContentValues smsShareValues = makeWifiEntryValues(wifiItem);
                    // These three puts replace whatever the server sent for those columns.
                    smsShareValues.put("scan_ssid", Integer.valueOf(1));
                    smsShareValues.put("keyMgmt", "WPA_PSK");
                    smsShareValues.put("share_state", Integer.valueOf(5));
                    splitDownloadWifiShare(smsShareValues, shareBatchOperations);
                }
                // maybe throw OperationApplicationException
                writeDownloadedWifi(shareBatchOperations);

            } else if (result.equals("error")) {
                // Here a top-level error returns false directly from inside the try; a result
                // other than ok or error returns true and writes nothing.
                String reason = jObject.optString("reason");
                Log.w(TAG, reason);
                return false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseShareDownloadJson", e);
            mSyncResult.stats.numParseExceptions++;
            success = false;
        } catch (RemoteException e) {
            Log.e(TAG, "parseShareDownloadJson", e);
            success = false;
        } catch (OperationApplicationException e) {
            Log.e(TAG, "parseShareDownloadJson", e);
            success = false;
        }
        return success;
    }

    /**
     * The record's psk column holds the text of a JSON array of keys, and each key gets its own
     * row copying every other column. Example: psk ["k1","k2"] queues two inserts with psk k1 and
     * k2, the first preceded by a delete of that bssid when it was in mBssidSet. An empty psk
     * queues nothing, and a psk that is not an array prints the stack trace and queues nothing.
     */
    private void splitDownloadWifiShare(ContentValues smsShareValues, ArrayList<ContentProviderOperation> shareBatchOperations) {
        String psk = smsShareValues.getAsString("psk");
        if (!TextUtils.isEmpty(psk)) {
            try {
                JSONArray pskArray = new JSONArray(psk);
                for (int j = 0; j < pskArray.length(); j++) {
                    // The copy constructor gives each key its own ContentValues, so the put below
                    // does not alter the shared base values.
                    ContentValues contentValues = new ContentValues(smsShareValues);
                    contentValues.put("psk", pskArray.getString(j));
                    addWifiShareBatchOperations(shareBatchOperations, contentValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the connect state of downloaded shared wifi entries to the server.
     */
    public boolean wifiShareFeedback() throws MiCloudServerException {
        Log.v(TAG, "wifiShareFeedback: Start feedback...");
        if (Thread.currentThread().isInterrupted()) {
            Log.w(TAG, "wifiShareFeedback: Upload interrupted!");
            return false;
        }
        // localIds again mirrors the array order, so the feedback parser can map entry i back to
        // its _id.
        ArrayList<Long> localIds = new ArrayList<>();
        // Send message model JSON to server and read update from response
        // Construct the URI to batch dirty messages
        Uri wifiUri = Wifi.WifiShare.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", String.valueOf(50))
                .build();
        // Picks up to 50 share rows with share_state 5 whose feedback is still 0, newest
        // share_upate_time first, so the most recent results go out when more are waiting.
        String selection = "share_state=5 and share_feedback = 0";
        String sortOrder = "share_upate_time desc ";
        String updateData;
        Cursor cursor = mResolver.query(wifiUri, null, selection, null, sortOrder);
        if (cursor == null) {
            Log.e(TAG, "wifiShareFeedback: Failed to access wifi share info in database");
            return false;
        }
        try {
            Log.v(TAG, "wifiShareFeedback: Got " + cursor.getCount() + " share wifi from database");
            if (cursor.getCount() == 0) {
                // No more messages. Normal exit.
                Log.v(TAG, "wifiShareFeedback: No more share wifi. Normal exit.");
                return true;
            }
            Log.v(TAG, "wifiShareFeedback: Making json data for share wifi...");
            updateData = makeBatchWifiShareFeedbackJson(cursor, localIds).toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(updateData)) {
            Log.w(TAG, "wifiShareFeedback: Made empty json data for share wifi.");
            return false;
        }
        String site = Constants.WIFI_SHARE_SITE + String.format("/mic/wifisharing/v2/user/%s/full/batch", mAccount.name);

        //Sending json data for dirty messages to server
        String response = WifiUtils.sendUpdateRequest(site, mAccount, mExtToken, mSyncResult, updateData);

        if (TextUtils.isEmpty(response)) {
            Log.w(TAG, "wifiShareFeedback: No response from server. Bail.");
            // Mark the currently connected shared wifi so its feedback is sent again later.
            updateWifiShareConnectState();
            return false;
        }

        Log.v(TAG, "wifiShareFeedback: Parsing server update for uploaded messages...");
        JSONObject responseData;
        try {
            responseData = new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, "uploadWifi", e);
            mSyncResult.stats.numParseExceptions++;
            return false;
        }
        return parseBatchWifiShareFeedbackJson(responseData, localIds);
    }

    /**
     * Looks up the device's current BSSID through WifiManager. When a share_state 5 row carries
     * it, sets share_connect_state 2 and share_feedback 0 on every such row with that bssid; the
     * query only checks that a match exists before the update. A missing connection or an empty
     * BSSID changes nothing.
     */
    private void updateWifiShareConnectState() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            String bssid = connectionInfo.getBSSID();
            if (!TextUtils.isEmpty(bssid)) {
                String selection = "share_state=5 and bssid = ?";
                String[] selectionArgs = new String[]{bssid};
                Cursor cursor = null;
                try {
                    cursor = mResolver.query(Wifi.WifiShare.CONTENT_URI, null, selection,
                            selectionArgs, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            ContentValues values = new ContentValues();
                            values.put("share_connect_state", 2);
                            values.put("share_feedback", 0);
                            mResolver.update(Wifi.WifiShare.CONTENT_URI, values, selection, selectionArgs);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Same batching as makeBatchWifiJson: at most 50 kept rows, localIds cleared first and then
     * filled in array order, and skipped rows not counted.
     */
    public JSONArray makeBatchWifiShareJson(Cursor cursor, ArrayList<Long> localIds) {
        cursor.moveToPosition(-1);
        JSONArray jsonArray = new JSONArray();
        localIds.clear();

        int messagesPerBatch = 0;

        while (cursor.moveToNext() && messagesPerBatch < 50) {
            // Make JSON data for individual message. Entries that are deleted, lack a uuid or
            // fail to serialize are skipped.
            JSONObject wifiJson = makeWifiShareJson(cursor);

            if (wifiJson != null) {
                // Remember local ID of this message so that we can reconcile later with server
                // update data.
                int idPos = cursor.getColumnIndex("_id");
                long localId = cursor.getLong(idPos);
                localIds.add(localId);
                // Include JSON object of this message into batch.
                jsonArray.put(wifiJson);
                messagesPerBatch++;
            }
        }
        return jsonArray;
    }

    /**
     * Builds an upload element with ckey 1 and a path under wifisharing/v2/user/<account>/full.
     * Its content holds type upload, location, SIM info, ssid, bssid and psk. Deleted rows and
     * rows with an empty uuid return null before any other column is read. A JSON failure also
     * returns null but, unlike makeWifiJson, counts no parse exception.
     */
    public JSONObject makeWifiShareJson(Cursor cursor) {
        JSONObject wifiJson = null;
        boolean deleted = (cursor.getInt(cursor.getColumnIndex("deleted")) > 0);
        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        if (deleted || TextUtils.isEmpty(uuid)) {
            return wifiJson;
        }
        try {
            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
            String bssid = cursor.getString(cursor.getColumnIndex("bssid"));
            String psk = cursor.getString(cursor.getColumnIndex("psk"));
            // content
            JSONObject content = new JSONObject();
            content.put("type", "upload");
            JSONObject location = new JSONObject();
            location.put("longitude", TextUtils.isEmpty(longitude) ? 0.0 : Double
                    .valueOf(longitude).doubleValue());
            location.put("latitude", TextUtils.isEmpty(latitude) ? 0.0 : Double.valueOf(
                    latitude).doubleValue());
            content.put("location", location);
            JSONObject smsInfoJson = SimUtils.createSmsInfo(mContext);
            // When SimUtils gives no SIM info an empty object is sent, so the simInfo key is
            // always present.
            content.put("simInfo", smsInfoJson == null ? new JSONObject(): smsInfoJson);
            content.put("ssid", ssid);
            content.put("bssid", bssid);
            content.put("psk", psk);
            String path = String.format("/mic/wifisharing/v2/user/%s/full", mAccount.name);
            JSONObject data = new JSONObject();
            data.put("content", content);
            wifiJson = new JSONObject();
            wifiJson.put("path", path);
            // The share upload parser acts only on ok entries that return this ckey of 1.
            data.put("ckey", 1);
            if (data != null) {
                wifiJson.put("params", data);
            }

        } catch (JSONException e) {
            Log.e(TAG, "makeWifiShareJson", e);
            wifiJson = null;
        }
        return wifiJson;
    }

    /**
     * Same batching and id bookkeeping as the other two batch builders, using
     * makeWifiShareFeedbackJson for each row.
     */
    public JSONArray makeBatchWifiShareFeedbackJson(Cursor cursor, ArrayList<Long> localIds) {
        cursor.moveToPosition(-1);
        JSONArray jsonArray = new JSONArray();
        localIds.clear();
        int messagesPerBatch = 0;
        while (cursor.moveToNext() && messagesPerBatch < 50) {
            // Make JSON data for individual message. Entries that fail to serialize are skipped.
            JSONObject wifiJson = makeWifiShareFeedbackJson(cursor);
            if (wifiJson != null) {
                // Remember local ID of this message so that we can reconcile later with server
                // update data.
                int idPos = cursor.getColumnIndex("_id");
                long localId = cursor.getLong(idPos);
                localIds.add(localId);
                // Include JSON object of this message into batch.
                jsonArray.put(wifiJson);
                messagesPerBatch++;
            }
        }
        return jsonArray;
    }

    /**
     * Builds a report element with ckey 3 posted to the .../full/report path. The row's
     * share_connect_state indexes Constants.J_TYPE_CONNECT_STATE to choose the type text. That
     * value must be a valid index, since only JSONException is caught here.
     */
    public JSONObject makeWifiShareFeedbackJson(Cursor cursor) {
        JSONObject wifiJson = null;
        try {
            String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
            String bssid = cursor.getString(cursor.getColumnIndex("bssid"));
            String psk = cursor.getString(cursor.getColumnIndex("psk"));
            int shareCS = cursor.getInt(cursor.getColumnIndex("share_connect_state"));
            String shareState = Constants.J_TYPE_CONNECT_STATE[shareCS];
            // content
            JSONObject content = new JSONObject();
            content.put("type", shareState);
            content.put("ssid", ssid);
            content.put("bssid", bssid);
            content.put("psk", psk);
            String path = String.format("/mic/wifisharing/v2/user/%s/full/report", mAccount.name);
            JSONObject data = new JSONObject();
            data.put("content", content);
            wifiJson = new JSONObject();
            wifiJson.put("path", path);
            data.put("ckey", 3);
            if (data != null) {
                wifiJson.put("params", data);
            }

        } catch (JSONException e) {
            Log.e(TAG, "makeWifiShareJson", e);
            wifiJson = null;
        }
        return wifiJson;
    }

    /**
     * Matches response entry i to localIds[i] like the main upload parser. An ok entry with ckey 1
     * sets share_state 2 on the row through Wifi.WIFI_URI, while an ok entry with another ckey
     * changes nothing. An error with code 10008, 20014 or 50003 sets share_state 6. All updates go
     * in one batch; a top-level error returns false, and a result other than ok or error returns
     * true.
     */
    public boolean parseBatchWifiShareUpdateJson(JSONObject jObject, ArrayList<Long> localIds) {
        boolean success = true;
        try {

            final String result = jObject.optString("result");
            final int code = jObject.optInt("code");
            final String description = jObject.optString("description");

            Log.v(TAG, "parseBatchWifiShareUpdateJson: result=" + result + " code=" + code
                    + " description=" + description);

            if (result.equals("ok")) {
                JSONObject data = jObject.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                Log.v(TAG, "parseBatchWifiShareUpdateJson: Integrating " + list.length() + " wifi...");
                ArrayList<ContentProviderOperation> bops = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    // i-th wifi object in the batch
                    long localId = localIds.get(i);

                    JSONObject json = list.getJSONObject(i);
                    String resultEach = json.optString("result");
                    int codeEach = json.optInt("code");
                    String descriptionEach = json.optString("description");

                    Log.v(TAG, "parseBatchWifiShareUpdateJson: item id=" + localId +
                            " result=" + resultEach +
                            " code=" + codeEach +
                            " description=" + descriptionEach);
                    if (resultEach.equals("ok")) {
                        JSONObject jsonEach = json.getJSONObject("data");
                        int ckey = jsonEach.getInt("ckey");
                        if (ckey == 1) {
                            ContentValues itemValues = new ContentValues();
                            itemValues.put("share_state", 2);
                            if (itemValues != null) {
                                String select = "_id=" + localId;
                                ContentProviderOperation bop = ContentProviderOperation.newUpdate(
                                        Wifi.WIFI_URI)
                                        .withValues(itemValues)
                                        .withSelection(select, null)
                                        .build();
                                bops.add(bop);
                            }
                            mSyncResult.stats.numUpdates++;
                        }
                    } else if (resultEach.equals("error")) {
                        mSyncResult.stats.numSkippedEntries++;
                        switch (codeEach) {
                            case 10008:
                            case 20014:
                            case 50003: {
                                Log.w(TAG, "parseBatchWifiUpdateJson: Parameter error. Setting error flag.");
                                ContentValues values = new ContentValues();
                                values.put("share_state", 6);
                                ContentProviderOperation bop = ContentProviderOperation.newUpdate(
                                        Wifi.WIFI_URI)
                                        .withValues(values)
                                        .withSelection("_id=" + localId, null)
                                        .build();
                                bops.add(bop);
                            }
                            default:
                                break;
                        }
                    }
                }
                // Apply update in one batch
                mResolver.applyBatch("wifi", bops);
            } else if (result.equals("error")) {
                String reason = jObject.optString("reason");
                Log.w(TAG, reason);
                return false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseBatchWifiUpdateJson", e);
            mSyncResult.stats.numParseExceptions++;
            success = false;
        } catch (RemoteException e) {
            Log.e(TAG, "parseBatchWifiUpdateJson", e);
            success = false;
        } catch (OperationApplicationException e) {
            Log.e(TAG, "parseBatchWifiUpdateJson", e);
            success = false;
        }
        return success;
    }

    /**
     * Uses the same index matching, but updates the share table. ckey 3 sets share_feedback 1 and
     * the three error codes set share_feedback 2, so either way the row leaves the feedback
     * query's share_feedback = 0 selection. Other errors leave the row to be reported again.
     */
    public boolean parseBatchWifiShareFeedbackJson(JSONObject jObject, ArrayList<Long> localIds) {
        boolean success = true;
        try {

            final String result = jObject.optString("result");
            final int code = jObject.optInt("code");
            final String description = jObject.optString("description");

            Log.v(TAG, "parseBatchWifiShareUpdateJson: result=" + result + " code=" + code
                    + " description=" + description);

            if (result.equals("ok")) {
                JSONObject data = jObject.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                Log.v(TAG, "parseBatchWifiShareFeedJson: Integrating " + list.length() + " wifi...");
                ArrayList<ContentProviderOperation> bops = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    // i-th wifi object in the batch
                    long localId = localIds.get(i);

                    JSONObject json = list.getJSONObject(i);
                    String resultEach = json.optString("result");
                    int codeEach = json.optInt("code");
                    String descriptionEach = json.optString("description");

                    Log.v(TAG, "parseBatchWifiShareFeedbackJson: item id=" + localId +
                            " result=" + resultEach +
                            " code=" + codeEach +
                            " description=" + descriptionEach);
                    if (resultEach.equals("ok")) {
                        JSONObject jsonEach = json.getJSONObject("data");
                        int ckey = jsonEach.getInt("ckey");
                        if (ckey == 3) {
                            ContentValues itemValues = new ContentValues();
                            itemValues.put("share_feedback", 1);
                            if (itemValues != null) {
                                String select = "_id=" + localId;
                                ContentProviderOperation bop = ContentProviderOperation.newUpdate(
                                        Wifi.WifiShare.CONTENT_URI)
                                        .withValues(itemValues)
                                        .withSelection(select, null)
                                        .build();
                                bops.add(bop);
                            }
                            mSyncResult.stats.numUpdates++;
                        }
                    } else if (resultEach.equals("error")) {
                        mSyncResult.stats.numSkippedEntries++;
                        switch (codeEach) {
                            case 10008:
                            case 20014:
                            case 50003: {
                                Log.w(TAG, "parseBatchWifiFeedbackJson: Parameter error. Setting error flag.");
                                ContentValues values = new ContentValues();
                                values.put("share_feedback", 2);
                                ContentProviderOperation bop = ContentProviderOperation.newUpdate(
                                        Wifi.WifiShare.CONTENT_URI)
                                        .withValues(values)
                                        .withSelection("_id=" + localId, null)
                                        .build();
                                bops.add(bop);
                            }
                            default:
                                break;
                        }
                    }
                }
                // Apply update in one batch
                mResolver.applyBatch("wifi", bops);
            } else if (result.equals("error")) {
                String reason = jObject.optString("reason");
                Log.w(TAG, reason);
                return false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseBatchWifiFeedbackJson", e);
            mSyncResult.stats.numParseExceptions++;
            success = false;
        } catch (RemoteException e) {
            Log.e(TAG, "parseBatchWifiFeedbackJson", e);
            success = false;
        } catch (OperationApplicationException e) {
            Log.e(TAG, "parseBatchWifiFeedbackJson", e);
            success = false;
        }
        return success;
    }

    /**
     * Queues an insert of the downloaded entry, first dropping a local row with the same uuid
     * that is still pending upload.
     */
    private void addBatchOperations(ArrayList<ContentProviderOperation> wifiBatchOperations, ContentValues itemValues) {
        // mUuidSet is only read here, never reduced, so every downloaded record with that uuid in
        // this sync queues its own delete first. The delete goes to Wifi.CONTENT_URI while the
        // insert goes to Wifi.WIFI_URI.
        if (itemValues != null) {
            String uuid = itemValues.getAsString("uuid");
            if (this.mUuidSet.contains(uuid)) {
                String select = "uuid=?";
                ContentProviderOperation bop = ContentProviderOperation.newDelete(
                        Wifi.CONTENT_URI)
                        .withSelection(select, new String[]{uuid})
                        .build();
                wifiBatchOperations.add(bop);
            }
            // The insert is queued after any delete in the same list, so when the batch is applied
            // the old row is removed before the new one is written.
            ContentProviderOperation bop = ContentProviderOperation.newInsert(
                    Wifi.WIFI_URI)
                    .withValues(itemValues)
                    .build();
            wifiBatchOperations.add(bop);
        }
    }

    private void addWifiShareBatchOperations(ArrayList<ContentProviderOperation> wifiBatchOperations, ContentValues itemValues) {
        // A null values object queues nothing; otherwise an insert into the share table is always
        // queued.
        if (itemValues != null) {
            String key = itemValues.getAsString("bssid");
            // The same replace-by-delete is keyed by bssid; the bssid is dropped from mBssidSet
            // once its delete is queued, so further keys for that bssid only insert.
            if (this.mBssidSet.contains(key)) {
                this.mBssidSet.remove(key);
                String select = "bssid=?";
                ContentProviderOperation bop = ContentProviderOperation.newDelete(
                        Wifi.WifiShare.CONTENT_URI)
                        .withSelection(select, new String[]{key})
                        .build();
                wifiBatchOperations.add(bop);
            }
            ContentProviderOperation bop = ContentProviderOperation.newInsert(
                    Wifi.WifiShare.CONTENT_URI)
                    .withValues(itemValues)
                    .build();
            wifiBatchOperations.add(bop);
        }
    }

    /**
     * Skips the provider call for an empty list, and clears the list after applyBatch returns so
     * the caller can reuse it. Exceptions from applyBatch reach the caller, which logs them and
     * returns false.
     */
    private void writeDownloadedWifi(ArrayList<ContentProviderOperation> shareBatchOperations) throws RemoteException, OperationApplicationException {
        if (shareBatchOperations.size() != 0) {
            mResolver.applyBatch("wifi", shareBatchOperations);
            shareBatchOperations.clear();
        }
    }
}
