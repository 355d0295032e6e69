/*
 * Syncs private address rows between a local content provider and a cloud service in two phases.
 * uploadPrivateAddresses moves unsynced rows (0) to syncing (1), then sends them to the server in
 * passes of up to ten as JSON create, update or delete requests, and applies each per-item result
 * back to the row at the same position. download starts from a marker kept in Settings.System,
 * writes the server's changes in chunks of ten, stores the returned syncTag and repeats until the
 * marker stops changing. mFilterTag is created only in uploadPrivateAddresses and is read by
 * download, so upload must run first on the same instance.
 */
package com.miui.cloudservice.mms;

import miui.cloud.LogTag;
import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.collect.Sets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateAddressesSyncer {
    /**
     * Holds the server tags confirmed during upload as a comma-separated list, for download to
     * send along with its marker.
     */
    private final Context mContext;
    private final ContentResolver mResolver;
    private final Account mAccount;
    private final ExtendedAuthToken mExtToken;
    private final SyncResult mSyncResult;
    /**
     * Source ids seen by parseDownloadJson for the life of this instance; a repeat is only logged,
     * and its entry is still applied.
     */
    private final HashSet<String> mExistingIds;
    private StringBuilder mFilterTag;

    /**
     * Columns are read by position: 0 _id, 1 source, 2 marker, 3 deleted, 4 address, so the order
     * here must match every cursor.getX index below.
     */
    private static final String[] PRIVATE_ADDR_PROJECTION = new String[] {
            "_id",
            "source",
            "marker",
            "deleted",
            "address",
    };

    public PrivateAddressesSyncer(Context context, ContentResolver resolver, Account account,
            ExtendedAuthToken token, SyncResult syncResult) {
        mExistingIds = Sets.newHashSet();
        mContext = context;
        mResolver = resolver;
        mAccount = account;
        mExtToken = token;
        mSyncResult = syncResult;
    }


    /**
     * Uploads local changes of private addresses to server.
     * @return false on fatal error, true on normal exit
     * @throws MiCloudServerException
     */
    public boolean uploadPrivateAddresses() throws MiCloudServerException {
        LogTag.v("Start uploading...");
        // Moves every unsynced row to syncing in one update before the loop; the loop only selects
        // state 1, so a row set to 0 after this point waits for the next sync.
        ContentValues updateSyncing = new ContentValues(1);
        updateSyncing.put("sync_state", 1);
        mResolver.update(Constants.PRIVATE_ADDRESS_URI, updateSyncing,
                "sync_state=0", null);
        // Reset for each upload; after tags 5 and 7 it reads "5,7," and the trailing comma is
        // dropped on the normal exit below, leaving "5,7".
        mFilterTag = new StringBuilder();
        // Each pass takes up to ten syncing rows, newest id first. Rows leave state 1 only when
        // they are marked error (3), put back to unsynced (0), updated to synced (2) or deleted,
        // so a row the server keeps skipping is queried again on the next pass.
        while (Thread.currentThread().isInterrupted() == false) {
            ArrayList<Long> localIds = new ArrayList<Long>();
            // The limit is put in the sort-order argument, so the provider must pass that string
            // into its SQL for the batch size to hold.
            Cursor cursor = mResolver.query(Constants.PRIVATE_ADDRESS_URI, PRIVATE_ADDR_PROJECTION,
                    "sync_state=1", null,
                    "_id DESC LIMIT 10");
            // A null cursor is counted as an I/O exception and ends the upload as a fatal error.
            if (cursor == null) {
                LogTag.e("Failed to access dirty private addresses in database");
                ++mSyncResult.stats.numIoExceptions;
                return false;
            }
            String data;
            try {
                LogTag.v("Got " + cursor.getCount() + " dirty private addresses from database");
                if (cursor.getCount() == 0) {
                    LogTag.v("No more dirty private addresses. Normal exit.");
                    if (mFilterTag.length() > 0) {
                        mFilterTag.setLength(mFilterTag.length() - 1);
                    }
                    return true;
                }
                LogTag.v("Making json data for dirty private addresses...");
                // localIds is filled in the same order as the array, which is how server results
                // are matched back to rows later.
                JSONArray array = makeBatchPrivateAddressesJson(cursor, localIds);
                data = array == null ? null : array.toString();
            } finally {
                cursor.close();
            }
            if (data == null) {
                LogTag.e("null data string");
                return false;
            }
            // This happens when every row in the batch was marked as an error or dropped. Stopping
            // here keeps any remaining state-1 rows from going out in this sync.
            if (data.equals("[]")) {
                LogTag.v("No uploadable items.");
                return true;
            }
            // An empty or null reply ends the upload; rows in this batch stay at state 1 until a
            // later upload sends them.
            String response = MmsSmsUtils.sendUpdateRequest(mAccount, mExtToken, mSyncResult, data);
            if (TextUtils.isEmpty(response)) {
                LogTag.w("No response from server. Bail.");
                return false;
            }
            JSONObject dataJson;
            LogTag.v("Parsing server update for uploaded private addresses...");
            try {
                dataJson = new JSONObject(response);
            } catch (JSONException e) {
                LogTag.ex(e);
                ++mSyncResult.stats.numParseExceptions;
                return false;
            }
            // A failed parse ends the upload with false; rows not yet updated keep state 1.
            if (!parseBatchPrivateAddressUpdateJson(dataJson, localIds)) {
                return false;
            }
        }
        // thread interruption occurred
        LogTag.w("Sync interrupted!");
        return false;
    }


    /**
     * Makes the json data string for dirty private addresses.
     * @param cursor A database cursor that points to the dirty private addresses
     * @return the json data, null if an error occurs, or empty array if there are no dirty
     *         private addresses.
     * @throws MiCloudServerException
     */
    public JSONArray makeBatchPrivateAddressesJson(Cursor cursor, ArrayList<Long> localIds)
            throws MiCloudServerException {
        // Rewinds so that moveToNext starts at the first row whatever position the cursor was left
        // at.
        cursor.moveToPosition(-1);
        JSONArray array = new JSONArray();
        localIds.clear();
        int num_entries = 0;
        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        // At most ten rows become requests; rows removed or marked as errors do not count toward
        // this limit.
        while (cursor.moveToNext() && num_entries < 10) {
            long id = cursor.getLong(0);
            // Column 3 is the deleted flag and column 1 the server source id; a deleted row that
            // never got a source id has nothing to delete on the server, so it is only removed
            // locally.
            if (cursor.getInt(3) > 0 && cursor.getString(1) == null) {
                LogTag.v("Unuploadable deleted private address " + id + ". Remove from database.");
                list.add(ContentProviderOperation.newDelete(Constants.PRIVATE_ADDRESS_URI)
                        .withSelection("sync_state=1 AND _id=?", new String[] {String.valueOf(id)}).build());
                continue;
            }
            JSONObject json = makePrivateAddressJson(cursor);
            if (json != null) {
                LogTag.v("Uploadable private address " + id + ". Mark as syncing.");
                localIds.add(id);
                array.put(json);
                ++num_entries;
            } else {
                LogTag.e("Invalid private address " + id + ". Mark as error.");
                // State 3 takes the row out of the sync_state=1 query, so an invalid row is not
                // retried in later passes.
                ContentProviderOperation op = ContentProviderOperation.newUpdate(Constants.PRIVATE_ADDRESS_URI)
                .withValue("sync_state", 3)
                .withSelection("sync_state=1 AND _id=" + id, null)
                .build();
                list.add(op);
            }
        }
        try {
            // Deletes and error marks are applied even when the array is empty; any failure
            // returns null, which the caller treats as fatal, and the JSON built so far is
            // discarded.
            mResolver.applyBatch("mms-sms", list);
        } catch (RemoteException e) {
            LogTag.ex(e);
            return null;
        } catch (OperationApplicationException e) {
            LogTag.ex(e);
            return null;
        }
        return array;
    }


    /**
     * Makes the json data string for one dirty private addresses.
     * @param cursor A database cursor that points to the dirty private address
     * @return the json object or null if an error occurs
     * @throws MiCloudServerException
     */
    public JSONObject makePrivateAddressJson(Cursor cursor) throws MiCloudServerException {
        // With account name "u", a deleted row with source "abc" gives
        // {"path":"/mic/sms/v2/user/u/priaddr/abc/delete","params":{}}. Any other row gives the
        // priaddr path with params.entry holding tag, recipients, date 0, and id only when a
        // source exists.
        try {
            boolean deleted = cursor.getInt(3) > 0;
            String source = cursor.getString(1);
            String path;
            JSONObject params = new JSONObject();

            // A deleted row with no source was never stored on the server; the batch drops it
            // before this call, so the create path below only takes rows that are not deleted.
            if (deleted && source != null) {
                path = String.format("/mic/sms/v2/user/%s/priaddr/%s/delete", mAccount.name, source);
            } else {
                long marker = cursor.getLong(2);
                String recipients = cursor.getString(4);

                JSONObject jsonEntry = new JSONObject();
                if (source != null) {
                    // With an id the request updates that server entry; without one the server
                    // creates a new entry.
                    jsonEntry.put("id", source);
                }
                jsonEntry.put("tag", marker);
                jsonEntry.put("recipients", recipients);
                jsonEntry.put("date", 0);
                path = String.format("/mic/sms/v2/user/%s/priaddr", mAccount.name);
                params.put("entry", jsonEntry);
            }

            JSONObject json = new JSONObject();
            json.put("path", path);
            if (params != null) {
                json.put("params", params);
            }
            return json;
        } catch (JSONException e) {
            LogTag.ex(e);
            ++mSyncResult.stats.numParseExceptions;
            return null;
        }
    }


    /**
     * Extracts and integrates data from the server update.
     * @param dataJson The json data from the server
     * @return false on server error, true on success
     */
    public boolean parseBatchPrivateAddressUpdateJson(JSONObject dataJson,
            ArrayList<Long> localIds) {
        try {
            // opt* calls return "" or 0 when a key is absent, so a reply with no "result" is
            // handled as an error.
            String result = dataJson.optString("result");
            // An absent code reads as 0, so the logged code alone does not tell whether the key
            // was sent.
            int code = dataJson.optInt("code");
            String description = dataJson.optString("description");
            LogTag.v("result=" + result + " code=" + code + " description=" + description);
    
            if (result.equals("ok")) {
                // A missing data or list key throws JSONException, which is counted as a parse
                // error and returns false.
                JSONObject jsonData = dataJson.getJSONObject("data");
                JSONArray items = jsonData.getJSONArray("list");
                int num_updated_items = 0;
                int num_deleted_items = 0;
                int num_unprocessed_items = 0;
                LogTag.v("Integrating " + items.length() + " private addresses...");
                ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
                for (int i = 0; i < items.length(); ++i) {
                    // The i-th result is applied to the i-th uploaded row, so the server must
                    // return results in request order and no more results than requests.
                    long id = localIds.get(i);
                    JSONObject item = items.getJSONObject(i);
                    // Per-item fields reuse the top-level variables; the top-level values are not
                    // needed after the ok check.
                    result = item.optString("result");
                    code = item.optInt("code");
                    description = item.optString("description");
                    LogTag.v("item id=" + id + " result=" + result + " code=" + code + " description=" + description);
                    if (result.equals("ok")) {
                        // An entry in the reply means the server stored the row; its values
                        // replace the local source, marker and address and set state 2.
                        if (item.getJSONObject("data").has("entry")) {
                            JSONObject jsonItemData = item.getJSONObject("data");
                            JSONObject jsonItemEntry = jsonItemData.getJSONObject("entry");
                            ContentValues values = makePrivateAddressEntryValues(jsonItemEntry);
                            // If the entry is missing a field, the row is marked as an error (3)
                            // instead, yet it is still counted as updated below.
                            if (values != null) {
                                // Only tags from entries that converted cleanly are added to the
                                // filter list.
                                long marker = jsonItemEntry.getLong("tag");
                                mFilterTag.append(marker);
                                mFilterTag.append(',');
                                // Make update operation here.
                                ContentProviderOperation op = ContentProviderOperation
                                        .newUpdate(Constants.PRIVATE_ADDRESS_URI)
                                        .withValues(values).withSelection(
                                                "sync_state=1 AND _id=" + id, null)
                                        .build();
                                list.add(op);
                            } else {
                                ContentProviderOperation op = ContentProviderOperation
                                        .newUpdate(Constants.PRIVATE_ADDRESS_URI)
                                        .withValue("sync_state", 3)
                                        .withSelection(
                                                "sync_state=1 AND _id=" + id, null)
                                        .build();
                                list.add(op);
                            }
                            ++num_updated_items;
                            ++mSyncResult.stats.numUpdates;
                        } else {
                            // With no entry, the reply confirms a deletion: its tag joins the
                            // filter and the local syncing row is removed.
                            JSONObject jsonItemData = item.getJSONObject("data");
                            long marker = jsonItemData.getLong("tag");
                            mFilterTag.append(marker);
                            mFilterTag.append(',');
                            // Make delete operation here.
                            ContentProviderOperation op = ContentProviderOperation
                                    .newDelete(Constants.PRIVATE_ADDRESS_URI)
                                    .withSelection(
                                            "sync_state=1 AND _id=" + id, null)
                                    .build();
                            list.add(op);
                            ++num_deleted_items;
                            ++mSyncResult.stats.numDeletes;
                        }
                    } else if (result.equals("error")) {
                        // Skipped items count toward numSkippedEntries whichever error code they
                        // carry.
                        ++num_unprocessed_items;
                        ++mSyncResult.stats.numSkippedEntries;
                        // Only error codes 10008 and 20014 flag the row as an error (3). Other
                        // error codes put it back to unsynced (0), so the next sync retries it.
                        switch (code) {
                            case 10008:
                            case 20014:
                            {
                                LogTag.w("Parameter error. Setting error flag.");
                                ContentValues values = new ContentValues();
                                values.put("sync_state", 3);
                                // Make update operation here.
                                ContentProviderOperation op = ContentProviderOperation
                                        .newUpdate(Constants.PRIVATE_ADDRESS_URI)
                                        .withValues(values)
                                        .withSelection(
                                                "sync_state=1 AND _id=" + id, null)
                                        .build();
                                list.add(op);
                                break;
                            }
                            default:
                                ContentProviderOperation retryOp = ContentProviderOperation
                                        .newUpdate(Constants.PRIVATE_ADDRESS_URI)
                                        .withValue("sync_state", 0)
                                        .withSelection(
                                                "sync_state=1 AND _id=" + id, null)
                                        .build();
                                list.add(retryOp);
                        }
                    }
                }
                // All changes for the batch are applied together after the loop, so a
                // JSONException partway through discards every operation built for it. Items whose
                // result is neither ok nor error get no operation and stay in state 1.
                mResolver.applyBatch("mms-sms", list);
                LogTag.v("" + num_updated_items + " updated, " + num_deleted_items + " deleted and "
                        + num_unprocessed_items + " skipped.");
            } else {
                // Any top-level result other than ok, including an absent one, returns false after
                // logging the reason.
                String reason = dataJson.optString("reason");
                LogTag.w(reason);
                return false;
            }
        } catch (JSONException e) {
            LogTag.ex(e);
            ++mSyncResult.stats.numParseExceptions;
            return false;
        } catch (RemoteException e) {
            LogTag.ex(e);
            return false;
        } catch (OperationApplicationException e) {
            LogTag.ex(e);
            return false;
        }
        return true;
    }


    /**
     * Makes ContentValues of a private addresses entry.
     * @param jsonEntry The json object of the private addresses entry
     * @return The ContentValues object or null on error
     */
    public ContentValues makePrivateAddressEntryValues(JSONObject jsonEntry) {
        // getString throws when a key is absent, which makes the method return null, and it turns
        // a numeric tag into text.
        ContentValues values = new ContentValues();
        try {
            String source = jsonEntry.getString("id");
            String marker = jsonEntry.getString("tag");
            String recipients = jsonEntry.getString("recipients");
            values.put("source", source);
            values.put("marker", marker);
            values.put("address", recipients);
            // State 2 marks the row as synced, which keeps it out of later upload queries.
            values.put("sync_state", 2);
        } catch (JSONException e) {
            LogTag.ex(e);
            return null;
        }
        return values;
    }


    /**
     * Downloads modified private addresses.
     * @return false on fatal error, true on normal exit
     * @throws MiCloudServerException
     */
    public boolean download() throws MiCloudServerException {
        LogTag.v("Start downloading...");
        // oldMarker starts at "-1" and newMarker defaults to "0" when nothing is stored, so the
        // loop always runs at least once.
        String newMarker = null;
        String oldMarker = "-1";
        newMarker = Settings.System.getString(mResolver, "mms_private_address_marker");
        if (newMarker == null) {
            newMarker = "0";
        }
        while (TextUtils.equals(newMarker, oldMarker) == false) {
            if (Thread.currentThread().isInterrupted()) {
                LogTag.w("Sync interrupted!");
                return false;
            }
            oldMarker = newMarker;
            LogTag.v("Syncing from " + oldMarker);
            // Each pass uses the same path; only the marker sent with it changes.
            String path = Constants.CLOUD_SITE
                    + String.format("/mic/sms/v2/user/%s/priaddr", mAccount.name);
            String response;
            try {
                // mFilterTag is only set in uploadPrivateAddresses, so calling download first on a
                // new instance fails here when it is read.
                response = MmsSmsUtils.download(path, mExtToken, mAccount, oldMarker, mFilterTag.toString());
            } catch (IOException e) {
                LogTag.ex(e);
                ++mSyncResult.stats.numIoExceptions;
                return false;
            } catch (IllegalBlockSizeException e) {
                LogTag.ex(e);
                ++mSyncResult.stats.numParseExceptions;
                return false;
            } catch (BadPaddingException e) {
                LogTag.ex(e);
                ++mSyncResult.stats.numParseExceptions;
                return false;
            }
            if (TextUtils.isEmpty(response)) {
                LogTag.w("No response from server. Bail.");
                // oldMarker now equals newMarker, so continue ends the loop and download still
                // returns true.
                continue;
            }
            LogTag.v("Parsing downloaded private addresses...");
            try {
                JSONObject dataJson = new JSONObject(response);
                // The marker is advanced and stored only after a successful parse. From a stored
                // "0", a syncTag of "42" starts a second request from "42"; if that reply also
                // returns "42", the loop ends.
                if (parseDownloadJson(dataJson)) {
                    JSONObject jsonData = dataJson.getJSONObject("data");
                    newMarker = jsonData.getString("syncTag");
                    Settings.System.putString(mResolver, "mms_private_address_marker", newMarker);
                    LogTag.v(oldMarker + " to " + newMarker);
                }
            } catch (JSONException e) {
                // A parse error is counted but not returned; the markers now match, so the loop
                // ends and download returns true.
                LogTag.ex(e);
                ++mSyncResult.stats.numParseExceptions;
            }
        }
        return true;
    }


    /**
     * Extracts and integrates downloaded data of modified private addresses.
     * @param dataJson The json data
     * @return false on server error, true on success
     */
    public boolean parseDownloadJson(JSONObject dataJson) {
        try {
            // A result that is neither ok nor error writes nothing and still returns true, so the
            // caller then reads data.syncTag from the reply.
            String result = dataJson.optString("result");
            int code = dataJson.optInt("code");
            String description = dataJson.optString("description");
            LogTag.v("result=" + result + " code=" + code + " description=" + description);
            if (result.equals("ok")) {
                JSONObject jsonData = dataJson.getJSONObject("data");
                JSONArray entries = jsonData.getJSONArray("entries");
                LogTag.v("Integrating " + entries.length() + " private addresses downloaded.");
                ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
                for (int i = 0; i < entries.length(); ++i) {
                    JSONObject entry = entries.getJSONObject(i);
                    // Any status other than "normal", including an absent one, is handled as a
                    // deletion.
                    boolean deleted = !"normal".equals(entry.optString("status"));
                    // optString gives "" for an absent id, and the check below skips deletions
                    // with an empty source.
                    String source = entry.optString("id");

                    if (mExistingIds.contains(source)) {
                        LogTag.e("duplicated source id " + source);
                    } else {
                        mExistingIds.add(source);
                    }

                    if (deleted) {
                        if (!TextUtils.isEmpty(source)) {
                            // The delete matches every local row with this source, whatever its
                            // sync state.
                            ContentProviderOperation op =
                                    ContentProviderOperation.newDelete(Constants.PRIVATE_ADDRESS_URI)
                                            .withSelection("source=?",
                                                    new String[] {source}).build();
                            list.add(op);
                        } else {
                            LogTag.w("parseDownloadJson: Downloaded an deleted entry with source==null");
                        }
                    } else {
                        // If the entry is missing a field, values is null and the entry is
                        // skipped.
                        ContentValues values = makePrivateAddressEntryValues(entry);
                        if (values != null) {
                            ContentProviderOperation op =
                                    ContentProviderOperation.newInsert(Constants.PRIVATE_ADDRESS_INSERT_URI)
                                            .withValues(values).build();
                            list.add(op);
                        }
                    }
                    // Chunks of ten are written as they fill; writeDownloadedPrivateAddresses
                    // clears the list, which restarts this count.
                    if (list.size() >= 10) {
                        writeDownloadedPrivateAddresses(list);
                    }
                }
                // Writes the remainder, which may be empty. If a later entry throws, earlier
                // chunks stay written while the marker is not advanced, so the next download
                // fetches them again.
                writeDownloadedPrivateAddresses(list);
            } else if (result.equals("error")) {
                String reason = dataJson.optString("reason");
                LogTag.w(reason);
                return false;
            }
        } catch (JSONException e) {
            LogTag.ex(e);
            ++mSyncResult.stats.numParseExceptions;
            return false;
        } catch (RemoteException e) {
            LogTag.ex(e);
            return false;
        } catch (OperationApplicationException e) {
            LogTag.ex(e);
            return false;
        }
        return true;
    }


    /**
     * Writes a batch of downloaded private addresses to the database.
     * @param list A list of ContentProviderOperation objects
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    public void writeDownloadedPrivateAddresses(ArrayList<ContentProviderOperation> list)
            throws RemoteException, OperationApplicationException {
        // Results from the batch are passed to MmsSmsUtils.countDownloads together with the sync
        // stats, and its map is only logged.
        ContentProviderResult[] results = mResolver.applyBatch("mms-sms", list);
        HashMap<String, Integer> countMap = MmsSmsUtils.countDownloads(results, mSyncResult);
        LogTag.v("" + countMap);
        // Clearing lets parseDownloadJson reuse the same list for its next chunk.
        list.clear();
    }
}
