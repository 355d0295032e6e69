/*
 * Keeps each thread's sticky state in step between the local mms-sms provider and a cloud service,
 * in two passes on one instance. uploadThreads moves dirty rows (sync_state 0) to state 1. It then
 * reads up to ten of them at a time, turns each into a request through makeThreadJson and sends
 * the batch. parseBatchThreadUpdateJson moves each answered row out of state 1, which is what lets
 * the loop end. Tags the server returns during upload collect in mFilterTag, which download reads,
 * so uploadThreads must run first on the same instance. download pages from the marker saved in
 * Settings.System until the server's syncTag stops changing, and parseDownloadJson writes entries
 * back in batches of ten through writeDownloadedThreads.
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
import android.net.Uri;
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

public class ThreadsSyncer {
    /**
     * The code reads these columns by index: 0 as _id, 1 as source, 2 as marker and 3 as
     * stick_time. Reordering or inserting columns breaks isUploadable, makeThreadJson and
     * makeBatchThreadJson.
     */
    private static final String[] THREAD_PROJECTION = new String[]{
            "_id",
            "source",
            "marker",
            "stick_time",
    };

    private final Context mContext;
    private final ContentResolver mResolver;
    private final Account mAccount;

    private final ExtendedAuthToken mExtToken;
    /**
     * Shared with the caller; IO and parse failures bump its counters here, and integration adds
     * update, delete and skip counts.
     */
    private final SyncResult mSyncResult;

    /**
     * Comma-separated tags of items the server accepted during upload. For example, tags 5 and 7
     * give "5,7,", and the trailing comma is cut to "5,7" once no rows remain in state 1. It is
     * null until uploadThreads runs, and download sends it on as a filter.
     */
    private StringBuilder mFilterTag;

    public ThreadsSyncer(Context context, ContentResolver resolver,
                         Account account, ExtendedAuthToken extToken, SyncResult syncResult) {
        mContext = context;
        mResolver = resolver;
        mAccount = account;
        mExtToken = extToken;
        mSyncResult = syncResult;
    }

    /**
     * Returns true only when no rows are left in state 1. A null cursor, a failed batch build, an
     * empty or unparsable reply, a failed integration or an interrupt returns false. Rows still in
     * state 1 are then read again by the next run, since its query selects state 1.
     */
    public boolean uploadThreads() throws MiCloudServerException {
        LogTag.v("Start uploading...");

        // Mark local dirty as syncing
        ContentValues syncingValue = new ContentValues(1);
        // Every later query and update in the upload selects on sync_state=1, so rows set to
        // another state meanwhile are left untouched.
        syncingValue.put("sync_state", 1);
        mResolver.update(
                Constants.THREAD_URI, syncingValue, "sync_state=0", null);

        // Reset for each upload, so download only receives tags from this run.
        mFilterTag = new StringBuilder();

        // Each pass must move the rows it read out of state 1 (to 2, 3, 4 or back to 0); otherwise
        // the same rows would be read again.
        while (!Thread.currentThread().isInterrupted()) {
            // 1. Fetch new thread item from database
            ArrayList<Long> ids = new ArrayList<Long>();
            // Newest first, at most ten rows per pass, matching the cap of ten in
            // makeBatchThreadJson.
            Cursor c = mResolver.query(Constants.THREAD_URI,
                    THREAD_PROJECTION, "sync_state=1",
                    null, "date DESC LIMIT 10");

            if (c == null) {
                LogTag.e("Failed to access dirty threads info in database");
                ++mSyncResult.stats.numIoExceptions;
                return false;
            }
            String data;
            try {
                LogTag.v("Got " + c.getCount() + " dirty threads from database");

                // 2. Check termination condition
                if (c.getCount() == 0) {
                    LogTag.v("No more dirty threads. Normal exit.");
                    // Drops the comma left by the last append, for example "5,7," becomes "5,7".
                    if (mFilterTag.length() > 0)
                        mFilterTag.setLength(mFilterTag.length() - 1);
                    return true;
                }

                // 3. Make JSON array from database records
                LogTag.v("Making json data for dirty threads...");
                JSONArray array = makeBatchThreadJson(c, ids);
                data = array == null ? null : array.toString();
            } finally {
                c.close();
            }
            // makeBatchThreadJson returns null when marking rows 3 or 4 fails.
            if (data == null) {
                LogTag.e("null data string");
                return false;
            } else if (data.equals("[]")) {
                LogTag.v("No uploadable items.");
                continue;
            }

            // 4. Send update request
            String response = MmsSmsUtils.sendUpdateRequest(
                    mAccount, mExtToken, mSyncResult, data);
            if (TextUtils.isEmpty(response)) {
                LogTag.w("No response from server. Bail.");
                return false; // Server or network error
            }

            // 5. Parse JSON and integrate result
            LogTag.v("Parsing server update for uploaded threads...");
            JSONObject o;
            try {
                o = new JSONObject(response);
            } catch (JSONException e) {
                LogTag.ex(e);
                ++mSyncResult.stats.numParseExceptions;
                return false;
            }
            // Rows answered ok go to state 2, and rows answered with an error go to 3 or back to
            // 0.
            if (!parseBatchThreadUpdateJson(o, ids)) {
                return false;
            }
        }

        LogTag.w("Sync interrupted!");
        return false; // Sync interrupted
    }

    /**
     * Fills outLocalIds in the same order as the returned array, because
     * parseBatchThreadUpdateJson pairs the server's list entries with these ids by index. Rows
     * that cannot be sent are marked in one batch applied before returning. If that batch fails,
     * the method returns null even though the JSON was built.
     */
    public JSONArray makeBatchThreadJson(Cursor c, ArrayList<Long> outLocalIds) throws MiCloudServerException {
        // Rewinds before the first row, so moveToNext starts at row 0 even if the cursor was
        // already moved.
        c.moveToPosition(-1);
        JSONArray array = new JSONArray();
        outLocalIds.clear();
        int i = 0;
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
        // i counts only items added to the array, so rows marked 3 or 4 do not use up the cap of
        // ten.
        while (c.moveToNext() && i < 10) {
            long id = c.getLong(0);

            if (isUploadable(c)) {
                JSONObject threadJson = makeThreadJson(c);
                if (threadJson != null) {
                    LogTag.v("Uploadable thread " + id + ". Mark as syncing.");
                    outLocalIds.add(id);
                    array.put(threadJson);
                    ++i;
                } else {
                    LogTag.e("Invalid thread " + id + ". Mark as error.");
                    // Selecting on sync_state=1 as well as _id leaves the row alone if its state
                    // changed after it was read.
                    ContentProviderOperation op = ContentProviderOperation.newUpdate(Constants.THREAD_URI)
                            .withValue("sync_state", 3)
                            .withSelection("sync_state=1 AND _id=" + id, null)
                            .build();
                    batchOperations.add(op);
                }
            } else {
                LogTag.v("Unuploadable thread " + id);
                ContentProviderOperation op = ContentProviderOperation.newUpdate(Constants.THREAD_URI)
                        .withValue("sync_state", 4)
                        .withSelection("sync_state=1 AND _id=" + id, null)
                        .build();
                batchOperations.add(op);
            }
        }
        // These status changes are applied before the array is returned, so the marked rows drop
        // out of the next state-1 query.
        try {
            mResolver.applyBatch("mms-sms",batchOperations);
        } catch (RemoteException e) {
            LogTag.ex(e);
            array = null;
        } catch (OperationApplicationException e) {
            LogTag.ex(e);
            array = null;
        }
        return array;
    }

    private boolean isUploadable(Cursor c) {
        // A thread is uploadable if it has a cloud id or a stick time
        String source = c.getString(1);
        // Column 3 is stick_time. For example, source null with stick_time 0 gives false and the
        // row is marked 4, while source "s1" with stick_time 0 gives true.
        long sequence = c.getLong(3);
        return (!TextUtils.isEmpty(source) || sequence != 0);
    }

    /**
     * Picks the request from the row's state. stick_time 0 with a known source asks the server to
     * delete that sticky thread, with empty params. Any other case sends an entry with recipients
     * and stick_time as date, adding id and tag only when a source exists. Returns null after
     * counting a JSON or IO failure, and the caller then marks the row 3.
     */
    public JSONObject makeThreadJson(Cursor c) throws MiCloudServerException {
        long id = c.getLong(0);
        long stickTime = c.getLong(3);
        String source = c.getString(1);
        long stamp = c.getLong(2);
        String path;
        JSONObject params = new JSONObject();

        try {
            // For example, source "s1" with stick_time 0 gives the path
            // .../stickythread/s1/delete, while source null with stick_time 1234 gives an entry
            // with no id whose date is 1234.
            if (stickTime == 0L && source != null) {
                path = String.format("/mic/sms/v2/user/%s/stickythread/%s/delete", mAccount.name, source);
            } else {
                JSONObject entry = new JSONObject();
                if (source != null) {
                    entry.put("id", source);
                    entry.put("tag", stamp);
                }
                // May throw IOException, which is caught below and counted as an IO error.
                String attempts = MmsSmsUtils.getThreadRecipients(mResolver, id, mSyncResult);
                entry.put("recipients", attempts);
                entry.put("date", stickTime);

                params.put("entry", entry);
                path = String.format("/mic/sms/v2/user/%s/stickythread", mAccount.name);
            }

            JSONObject threadJson = new JSONObject();
            threadJson.put("path", path);
            threadJson.put("params", params);
            return threadJson;
        } catch (JSONException e) {
            LogTag.ex(e);
            ++mSyncResult.stats.numParseExceptions;
        } catch (IOException e) {
            LogTag.ex(e);
            ++mSyncResult.stats.numIoExceptions;
        }
        return null;
    }

    /**
     * Returns true for an "ok" result and false for any other; per-item errors are counted as
     * skipped and only codes 20014 and 10008 mark the thread as 3, returning the rest to state 0
     * for the next sync.
     */
    public boolean parseBatchThreadUpdateJson(JSONObject o, ArrayList<Long> ids) {
        try {
            String result = o.optString("result");
            int _code = o.optInt("code");
            String description = o.optString("description");
            LogTag.v("result=" + result + " code=" + _code + " description=" + description);
            if (result.equals("ok")) {
                JSONObject data = o.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                int update = 0;
                int delete = 0;
                int skip = 0;
                LogTag.v("Integrating " + list.length() + " threads...");
                ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
                for (int i = 0; i < list.length(); ++i) {
                    // The i-th reply belongs to ids.get(i), relying on the order kept by
                    // makeBatchThreadJson.
                    long id = ids.get(i);
                    JSONObject item = list.getJSONObject(i);

                    String debug_result = item.optString("result");
                    int debug_code = item.optInt("code");
                    String debug_description = item.optString("description");
                    LogTag.v("item id=" + id + " result=" + debug_result + " code=" + debug_code + " description=" + debug_description);

                    if (debug_result.equals("ok")) {
                        // An ok reply with an entry answers an update or insert request. One
                        // without an entry answers a delete request, and its data carries only the
                        // new tag.
                        if(item.getJSONObject("data").has("entry")) {
                            /** UPDATE OR INSERT SUCCESS **/
                            JSONObject itemData = item.getJSONObject("data");
                            JSONObject entry = itemData.getJSONObject("entry");
                            ContentValues v = makeThreadEntryValues(entry);
                            // If the entry lacks id or tag the thread is counted as updated but is
                            // marked as an error (3).
                            if (v != null) {
                                long tag = entry.getLong("tag");
                                // Each accepted tag is recorded so download can pass it on as a
                                // filter.
                                mFilterTag.append(tag);
                                mFilterTag.append(',');
                                ContentProviderOperation op = ContentProviderOperation.newUpdate(
                                        Constants.THREAD_URI)
                                        .withValues(v)
                                        .withSelection("sync_state=1 AND _id=" + id, null)
                                        .build();
                                batchOperations.add(op);
                            } else {
                                ContentProviderOperation op = ContentProviderOperation.newUpdate(
                                        Constants.THREAD_URI)
                                        .withValue("sync_state", 3)
                                        .withSelection("sync_state=1 AND _id=" + id, null)
                                        .build();
                                batchOperations.add(op);
                            }
                            ++update;
                            ++mSyncResult.stats.numUpdates;
                        } else {
                            /** DELETE STICKY THREAD SUCCESS **/
                            JSONObject itemData = item.getJSONObject("data");
                            long tag = itemData.getLong("tag");
                            mFilterTag.append(tag);
                            mFilterTag.append(',');
                            // Clears stick_time locally and sets state 2, the same state a
                            // successful update gets.
                            ContentProviderOperation op = ContentProviderOperation.newUpdate(
                                    Constants.THREAD_URI)
                                    .withSelection("sync_state=1 AND _id=" + id, null)
                                    .withValue("stick_time", "0")
                                    .withValue("sync_state", 2)
                                    .build();
                            batchOperations.add(op);
                            ++delete;
                            ++mSyncResult.stats.numDeletes;
                        }
                    } else if (debug_result.equals("error")){
                        ++skip;
                        ++mSyncResult.stats.numSkippedEntries;
                        /** ERROR ITEM **/
                        switch (debug_code) {
                            case 20014:
                            case 10008:
                                // parameter error, in which case we don't know how to fix
                                LogTag.w("Parameter error. Setting error flag.");
                                ContentValues errorValue = new ContentValues();
                                errorValue.put("sync_state", 3);
                                ContentProviderOperation op = ContentProviderOperation.newUpdate(
                                        Constants.THREAD_URI)
                                        .withValues(errorValue)
                                        .withSelection("sync_state=1 AND _id=" + id, null)
                                        .build();
                                batchOperations.add(op);
                                break;
                            // Any other error code returns the row to state 0. The next sync picks
                            // it up, but this upload run does not, since its loop only reads state
                            // 1.
                            default:
                                ContentProviderOperation retryOp = ContentProviderOperation.newUpdate(
                                        Constants.THREAD_URI)
                                        .withValue("sync_state", 0)
                                        .withSelection("sync_state=1 AND _id=" + id, null)
                                        .build();
                                batchOperations.add(retryOp);
                        }
                    }
                }
                // All row changes for this reply go in one applyBatch call. A failure returns
                // false and leaves these rows in state 1.
                mResolver.applyBatch("mms-sms", batchOperations);
                LogTag.v("" + update + " updated, "
                        + delete + " deleted and "
                        + skip + " skipped.");
            } else {
                // Any top-level result other than ok, including a missing one, ends the upload.
                String reason = o.optString("reason");
                LogTag.w(reason);
                return false;
            }
            return true;
        } catch (JSONException e) {
            LogTag.ex(e);
            ++mSyncResult.stats.numParseExceptions;
        } catch (RemoteException e) {
            LogTag.ex(e);
        } catch (OperationApplicationException e) {
            LogTag.ex(e);
        }
        return false;
    }

    /**
     * Requires id and tag as strings; otherwise it logs and returns null. date defaults to 0. The
     * values always set state 2, so neither upload query (state 0 or state 1) picks the row. Both
     * upload integration and download inserts use it.
     */
    public ContentValues makeThreadEntryValues(JSONObject entry) {
        ContentValues v = new ContentValues();

        try {
            String id = entry.getString("id");
            String tag = entry.getString("tag");
            long stickTime = entry.optLong("date", 0);

            v.put("source", id);
            v.put("marker", tag);
            v.put("stick_time", stickTime);
            v.put("sync_state", 2);
            return v;

        } catch (JSONException e) {
            LogTag.ex(e);
        }

        return null;
    }

    /**
     * Each request sends the stored marker and the upload filter tags. Each successful page stores
     * the returned syncTag before the next request, so a later run starts from the last finished
     * page.
     */
    public boolean download() throws MiCloudServerException {
        LogTag.v("Start downloading...");
        // "-1" only forces the first request, and the loop stops once a page returns the syncTag
        // it was asked with. For example, stored "0" and an answer of "42" stores "42" and asks
        // again with "42"; if "42" comes back, the method returns true.
        String tag = "-1";

        String newTag = Settings.System.getString(mResolver, "mms_thread_marker");
        // With no stored marker, syncing starts from "0".
        if (newTag == null) newTag = "0";

        while (!TextUtils.equals(newTag, tag)) {
            if (Thread.currentThread().isInterrupted()) {
                LogTag.w("Sync interrupted!");
                return false;
            }
            tag = newTag;
            LogTag.v("Syncing from " + tag);
            String response;
            try {
                String url = Constants.CLOUD_SITE
                        + String.format("/mic/sms/v2/user/%s/stickythread", mAccount.name);
                // mFilterTag must already exist, and only uploadThreads creates it.
                response = MmsSmsUtils.download(url, mExtToken, mAccount, tag, mFilterTag.toString());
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

            if (!TextUtils.isEmpty(response)) {
                LogTag.v("Parsing downloaded threads...");

                try {
                    JSONObject o = new JSONObject(response);
                    // When parsing fails or the response is empty, download() stops and reports
                    // failure.
                    if (parseDownloadJson(o)) {
                        JSONObject data = o.getJSONObject("data");
                        tag = newTag;
                        newTag = data.getString("syncTag");
                        // Saved after each page, so an interrupted run resumes from this syncTag
                        // rather than the first one.
                        Settings.System.putString(mResolver, "mms_thread_marker", newTag);
                        LogTag.v(tag + " to " + newTag);
                    } else {
                        return false;
                    }
                } catch (JSONException e) {
                    LogTag.ex(e);
                    ++mSyncResult.stats.numParseExceptions;
                    return false;
                }
            } else {
                LogTag.w("No response from server. Bail.");
                return false;
            }
        }

        return true;
    }

    /**
     * Source ids seen across every parseDownloadJson call on this instance. It is never cleared
     * here and only logs duplicates; it does not skip them.
     */
    private final HashSet<String> mExistingIds = Sets.newHashSet();

    /**
     * A result other than ok or error returns true without writing anything. Operations are
     * flushed every ten, so if a later entry throws, earlier flushed batches stay applied while
     * the method returns false.
     */
    public boolean parseDownloadJson(JSONObject o) {
        try {
            String result = o.optString("result");
            int _code = o.optInt("code");
            String _description = o.optString("description");
            LogTag.v("result=" + result + " code=" + _code + " description=" + _description);
            if (result.equals("ok")) {
                JSONObject data = o.getJSONObject("data");
                JSONArray entries = data.getJSONArray("entries");
                LogTag.v("Integrating " + entries.length() + " threads downloaded.");

                // Apply all changes using contentProvider batch operation
                ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
                ContentValues unstickValue = new ContentValues(1);
                unstickValue.put("stick_time", 0);
                for (int i = 0; i < entries.length(); ++i) {
                    JSONObject entry = entries.getJSONObject(i);
                    // Any status other than "normal", including a missing one, counts as a
                    // removal. A removal only clears stick_time on rows with that source and does
                    // not delete the thread.
                    boolean deleted = !"normal".equals(entry.optString("status"));
                    String id = entry.optString("id");
                    if (mExistingIds.contains(id)) {
                        LogTag.e("duplicated source id " + id);
                    } else {
                        mExistingIds.add(id);
                    }
                    if (deleted) {
                        if (!TextUtils.isEmpty(id)) {
                            ContentProviderOperation op = ContentProviderOperation.newUpdate(Constants.THREAD_URI)
                                    .withSelection("source=?", new String[] { id })
                                    .withValues(unstickValue)
                                    .build();
                            batchOperations.add(op);
                        } else {
                            LogTag.w("parseDownloadJson: Downloaded an deleted entry with source==null");
                        }
                    } else {
                        // A missing recipients field throws JSONException and aborts the rest of
                        // the page.
                        Uri uri = Constants.THREAD_INSERT_URI.buildUpon()
                                .appendQueryParameter("recipient", entry.getString("recipients"))
                                .build();
                        ContentValues v = makeThreadEntryValues(entry);
                        // An entry that lacks id or tag gives no values and is skipped.
                        if (v != null) {
                            ContentProviderOperation op = ContentProviderOperation.newInsert(uri)
                                    .withValues(v)
                                    .build();
                            batchOperations.add(op);
                        }
                    }

                    // Flushing keeps each applyBatch call to about ten operations, and
                    // writeDownloadedThreads empties the list afterwards.
                    if (batchOperations.size() >= 10) {
                        writeDownloadedThreads(batchOperations);
                    }
                }
                // Apply all the operations in this batch
                writeDownloadedThreads(batchOperations);
            }
            else if (result.equals("error")) {
                String reason = o.optString("reason");
                LogTag.w(reason);
                return false;
            }
            return true;
        } catch (JSONException e) {
            LogTag.ex(e);
            ++mSyncResult.stats.numParseExceptions;
        } catch (RemoteException e) {
            LogTag.ex(e);
        } catch (OperationApplicationException e) {
            LogTag.ex(e);
        }
        return false;
    }

    /**
     * Applies the queued operations and tallies their results into the shared SyncResult through
     * MmsSmsUtils.countDownloads. It then empties the list so the caller's next batch does not
     * repeat them. If applyBatch throws, the list is left as it was.
     */
    public void writeDownloadedThreads(ArrayList<ContentProviderOperation> batchOperations) throws RemoteException, OperationApplicationException {
        ContentProviderResult[] results = mResolver.applyBatch("mms-sms", batchOperations);
        HashMap<String, Integer> result = MmsSmsUtils.countDownloads(results, mSyncResult);
        LogTag.v(""+result);
        batchOperations.clear();
    }
}
