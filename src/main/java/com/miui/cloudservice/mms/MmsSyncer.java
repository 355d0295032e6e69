/*
 * Synchronizes MMS rows of the local provider with a cloud message service in both directions.
 * uploadMms moves pending rows (sync_state 0) to syncing (1). It then reads up to five of them at
 * a time and turns each into a JSON request through makeBatchMmsJson, isUploadable and
 * makeMmsJson, uploading the message body first when the row has no usable file id. It sends the
 * batch and writes the per-item replies back through parseBatchMmsUpdateJson. downloadMmsParts
 * walks rows flagged need_download, fetches each stored file and writes its parts in groups.
 * isUploadable must run on a row before makeMmsJson, because mErrorType carries its result;
 * mRichMediaUtils and mFixedIds live as long as the instance.
 */
package com.miui.cloudservice.mms;

import miui.cloud.LogTag;
import android.accounts.Account;
import android.accounts.NetworkErrorException;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.miui.cloudservice.util.NetworkUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.FileTooLargeException;
import miui.net.exception.MiCloudParameterError;
import miui.net.exception.MiCloudServerException;
import miui.net.micloudrichmedia.BrivaTorRichMediaManager;
import miui.net.micloudrichmedia.UploadData;
import miui.net.micloudrichmedia.UploadResult;
import miui.util.MiCloudMmsCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MmsSyncer {
    /**
     * Column order is fixed because every reader in this class uses numeric indexes into it, e.g.
     * 0 _id, 1 source, 4 m_type, 12 deleted, 15 file_id, 16 mx_status, 17 timed, 18 account, 19
     * msg_box, 20 block_type. Inserting or reordering a column silently shifts all of those reads.
     */
    private static final String[] MMS_PROJECTION = { "_id", "source", "bind_id", "marker", "m_type", "date",
            "date_ms_part", "date_sent", "sub", "sub_cs", "st", "thread_id", "deleted", "read", "locked", "file_id",
            "mx_status", "timed", "account", "msg_box", "block_type" };
    /**
     * Read by position in downloadMmsParts: index 0 is the row id and index 1 is the remote file
     * id.
     */
    private static final String[] DOWNLOAD_MMS_PROJECTION = { "_id", "file_id" };
    private final Context mContext;
    private final ContentResolver mResolver;
    private final long mBindId;
    private final Account mAccount;
    private final ExtendedAuthToken mExtToken;
    private final SyncResult mSyncResult;
    /**
     * Local ids whose bind id has already been reset once after server code 32004. A second 32004
     * for an id in this set marks the row as an error (3) instead of resetting it again. The set
     * is never cleared, so it spans every upload run of this instance.
     */
    private final HashSet<Long> mFixedIds = new HashSet<>();
    /**
     * Created on first use by either getMmsFileIdByContent or makeMmsPartWriteOps, then shared by
     * uploads and downloads.
     */
    private BrivaTorRichMediaManager mRichMediaUtils;
    private final boolean mOnlySyncMmsOnWifi;
    /**
     * Pending-table error type of the row last checked by isUploadable. -1 means no lookup was
     * made for that row, and 0 means the pending table had no row for it. makeMmsJson reads it for
     * the same row.
     */
    private long mErrorType = -1L;

    /**
     * Only stores its arguments; no query or network call happens until uploadMms or
     * downloadMmsParts is called.
     */
    public MmsSyncer(Context context, ContentResolver resolver, long bindId, Account account, ExtendedAuthToken extToken, SyncResult syncResult, boolean onlySyncMmsOnWifi) {
        this.mContext = context;
        this.mResolver = resolver;
        this.mBindId = bindId;
        this.mAccount = account;
        this.mExtToken = extToken;
        this.mSyncResult = syncResult;
        this.mOnlySyncMmsOnWifi = onlySyncMmsOnWifi;
    }

    /**
     * Returns true only when a round's query finds no matching row in state 1. A null cursor, an
     * empty server reply, bad JSON, a failed batch or an interrupt all return false. Rows
     * processed in earlier rounds keep whatever state their batches already applied.
     */
    public boolean uploadMms() throws MiCloudServerException {
        boolean uploadDeleteOnly;
        LogTag.v("Start uploading...");
        // Promotes every pending row to syncing once, before the loop. Rows that drop back to 0
        // during this call, such as after a failed body upload or an unrecognized server error,
        // are therefore not retried until the next call.
        ContentValues syncingValue = new ContentValues(1);
        syncingValue.put("sync_state", Integer.valueOf(1));
        this.mResolver.update(Constants.MMS_URI, syncingValue, "sync_state=0", null);
        while (!Thread.currentThread().isInterrupted()) {
            ArrayList<Long> ids = new ArrayList<Long>();
            ArrayList<String> fileIds = new ArrayList<String>();
            // Checked every round, so losing Wi-Fi mid-run narrows the later rounds to deletions
            // only.
            uploadDeleteOnly = this.mOnlySyncMmsOnWifi && !NetworkUtils.checkWifiAvailability(this.mContext);
            String selection = "sync_state=1";
            if (uploadDeleteOnly) {
                LogTag.v("Wifi-only check: upload delete only");
                // Deleted rows that have a remote id become bare delete requests in makeMmsJson,
                // which need no body upload. All other rows are left in state 1 by these rounds.
                selection = selection + " AND deleted=1 AND source IS NOT NULL";
            } else {
                LogTag.v("Wifi-only check: upload all");
            }
            // The LIMIT rides on the sort clause, so each round sees at most the five newest rows.
            // That is below the cap of ten entries in makeBatchMmsJson, so this limit is the one
            // that applies.
            Cursor cursor = this.mResolver.query(Constants.MMS_URI, MMS_PROJECTION, selection, null, "date DESC, date_ms_part DESC LIMIT 5");
            if (cursor == null) {
                LogTag.e("Failed to access dirty messages info in database");
                ++this.mSyncResult.stats.numIoExceptions;
                return false;
            }
            String data;
            try {
                LogTag.v("Got " + cursor.getCount() + " dirty messages from database");
                if (cursor.getCount() == 0) {
                    LogTag.v("No more dirty messages. Normal exit.");
                    return true;
                }
                LogTag.v("Making json data for dirty messages...");
                // ids and fileIds receive one element per JSON entry, in entry order;
                // parseBatchMmsUpdateJson matches server replies to rows by that position.
                JSONArray list = this.makeBatchMmsJson(cursor, ids, fileIds);
                data = list == null ? null : list.toString();
            }
            finally {
                // The cursor is closed before the network request, so it is not held open across
                // the send.
                cursor.close();
            }
            if (data == null) {
                LogTag.e("null data string");
                return false;
            }
            // An empty array means every fetched row has left state 1, so there is nothing to
            // send in this round and the next round reads the following rows.
            if (data.equals("[]")) {
                LogTag.v("No uploadable items.");
                continue;
            }
            // The loop ends only in three ways: the query finds no rows, a step fails, or the
            // thread is interrupted.
            String response = MmsSmsUtils.sendUpdateRequest(this.mAccount, this.mExtToken, this.mSyncResult, data);
            if (TextUtils.isEmpty(response)) {
                LogTag.w("No response from server. Bail.");
                return false;
            }
            LogTag.v("Parsing server update for uploaded messages...");
            JSONObject json;
            try {
                json = new JSONObject(response);
            }
            catch (JSONException e) {
                LogTag.ex(e);
                ++this.mSyncResult.stats.numParseExceptions;
                return false;
            }
            // A successful parse continues the loop, and the next query sees only rows still in
            // state 1 after the batch just applied.
            if (!this.parseBatchMmsUpdateJson(json, ids, fileIds)) {
                return false;
            }
        }
        LogTag.w("Sync interrupted!");
        return false;
    }

    /**
     * Builds the request array for the rows in the cursor. In a single batch applied at the end,
     * it moves rows that will not be sent out of state 1: blocked or unuploadable rows go to 4,
     * rows whose JSON could not be built go to 3, and unuploadable deleted rows are removed.
     * Returns null if that batch fails, which makes uploadMms stop. uploadMms passes new lists
     * each round, so both output lists start empty.
     */
    public JSONArray makeBatchMmsJson(Cursor cursor, ArrayList<Long> outLocalIds, ArrayList<String> outFileIds) throws MiCloudServerException {
        boolean deleted;
        // Rewinds so the loop starts at the first row, whatever position the cursor was left in.
        cursor.moveToPosition(-1);
        JSONArray list = new JSONArray();
        outLocalIds.clear();
        int count = 0;
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
        // count grows only for rows put into the array, so skipped rows do not use up the cap of
        // ten.
        while (cursor.moveToNext() && count < 10) {
            long msgId = cursor.getLong(0);
            int blockType = cursor.getInt(20);
            // Rows with block_type above 1 are marked as unuploadable (state 4).
            if (blockType > 1) {
                // Every status change here is guarded by sync_state=1, so it leaves alone any row
                // that changed state meanwhile.
                ContentProviderOperation op = ContentProviderOperation.newUpdate(Constants.MMS_URI).withValue("sync_state", 4).withSelection("sync_state=1 AND _id=" + msgId, null).build();
                batchOperations.add(op);
                continue;
            }
            if (this.isUploadable(cursor)) {
                // May upload the message body over the network before it returns.
                JSONObject entry = this.makeMmsJson(cursor);
                if (entry != null) {
                    LogTag.v("Uploadable message " + msgId + ". Mark as syncing.");
                    outLocalIds.add(cursor.getLong(0));
                    outFileIds.add(entry.optString("pduLink", null));
                    list.put(entry);
                    ++count;
                    continue;
                }
                LogTag.e("Invalid message " + msgId + ". Mark as error.");
                // If getMmsFileIdByContent already reset this row to 0 after an I/O error, this
                // guarded update matches nothing and the row stays pending for a later call.
                ContentProviderOperation op = ContentProviderOperation.newUpdate(Constants.MMS_URI).withValue("sync_state", 3).withSelection("sync_state=1 AND _id=" + msgId, null).build();
                batchOperations.add(op);
                continue;
            }
            // A deleted row that fails isUploadable is removed locally instead of being kept as
            // unuploadable.
            deleted = cursor.getInt(12) != 0;
            if (deleted) {
                LogTag.v("Unuploadable deleted message " + msgId + ". Remove from database.");
                ContentProviderOperation op = ContentProviderOperation.newDelete(Constants.MMS_URI).withSelection("sync_state=1 AND _id=" + msgId, null).build();
                batchOperations.add(op);
                continue;
            }
            LogTag.v("Unuploadable message " + msgId);
            ContentProviderOperation op = ContentProviderOperation.newUpdate(Constants.MMS_URI).withValue("sync_state", 4).withSelection("sync_state=1 AND _id=" + msgId, null).build();
            batchOperations.add(op);
        }
        try {
            this.mResolver.applyBatch("mms", batchOperations);
            return list;
        }
        catch (RemoteException e) {
            LogTag.ex(e);
            return null;
        }
        catch (OperationApplicationException e) {
            LogTag.ex(e);
            return null;
        }
    }

    /**
     * Accepts a row only when all of these hold: timed is 0, mx_status is neither 1 nor 16, the
     * account column is null or the current account, and m_type is 128 or 132. msg_box must also
     * be 1 or 2, or 4 with a pending-table error type of at least 10. Example: a box-4 row with no
     * pending entry gets type 0 and is rejected.
     */
    private boolean isUploadable(Cursor cursor) {
        // Reset first so every early return leaves -1 rather than the previous row's value;
        // makeMmsJson depends on this.
        this.mErrorType = -1L;
        if (cursor.getLong(17) != 0L) {
            return false;
        }
        int mxStatus = cursor.getInt(16);
        if (mxStatus == 1 || mxStatus == 16) {
            return false;
        }
        String account = cursor.getString(18);
        if (account == null || account.equals(this.mAccount.name)) {
            int messageType = cursor.getInt(4);
            if (messageType != 132 && messageType != 128) {
                return false;
            }
        } else {
            return false;
        }
        int msgBox = cursor.getInt(19);
        if (msgBox == 4) {
            long msgId = cursor.getLong(0);
            this.getErrorType(msgId);
            if (this.mErrorType < 10L) {
                return false;
            }
        } else if (msgBox != 1 && msgBox != 2) {
            return false;
        }
        return true;
    }

    /**
     * Sets mErrorType from the err_type column of the first row that the pending-messages URI
     * returns for this message. No rows gives 0, and a null cursor leaves -1; both make
     * isUploadable reject a box-4 row.
     */
    private void getErrorType(long msgId) {
        this.mErrorType = -1L;
        Cursor cursor = this.mResolver.query(Uri.parse("content://mms-sms/pending?protocol=mms&message=" + msgId), null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int errTypeColumn = cursor.getColumnIndex("err_type");
                    this.mErrorType = cursor.getInt(errTypeColumn);
                    LogTag.v("errtype for " + msgId + " is " + this.mErrorType);
                } else {
                    this.mErrorType = 0L;
                }
            }
            finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns one request object with a path and params. A deleted row that has a remote id
     * becomes a delete request with empty params. Any other row, including a deleted one never
     * stored remotely, gets a full content object and may need its body uploaded first. Returns
     * null when no file id can be obtained, the type cannot be mapped, recipients cannot be read,
     * or a JSON or I/O error occurs.
     */
    public JSONObject makeMmsJson(Cursor cursor) throws MiCloudServerException {
        boolean deleted = cursor.getInt(12) > 0;
        long msgId = cursor.getLong(0);
        String remoteId = cursor.getString(1);
        JSONObject params = new JSONObject();
        try {
            String path;
            if (deleted && remoteId != null) {
                path = String.format("/mic/sms/v2/user/%s/full/%s/delete", this.mAccount.name, remoteId);
            } else {
                String mxFileId = cursor.getString(15);
                if (mxFileId != null) {
                    // 46 is the '.' character. A stored id is kept only when the part before its
                    // first dot equals the account name, e.g. user1.abc for account user1.
                    int dotIndex = mxFileId.indexOf(46);
                    if (dotIndex == -1) {
                        LogTag.v("Invalid fileId " + mxFileId + ", recalculating");
                        mxFileId = null;
                    } else {
                        String account = mxFileId.substring(0, dotIndex);
                        if (!account.equals(this.mAccount.name)) {
                            LogTag.v("fileId " + mxFileId + " belongs to another account, recalculating");
                            mxFileId = null;
                        }
                    }
                }
                // The assignment inside the condition fetches a new id only when none is usable.
                // getMmsFileIdByContent returns an empty string, not null, when the codec produces
                // no body, so such a row is still sent.
                if (mxFileId == null && (mxFileId = this.getMmsFileIdByContent(msgId)) == null) {
                    LogTag.e("Cannot get a fileId.");
                    return null;
                }
                long bindId = cursor.getLong(2);
                // Remote id and bind id count only as a pair. If either is missing or not
                // positive, the remote id is dropped from the request and this instance's bind id
                // is used instead.
                if (TextUtils.isEmpty(remoteId) || bindId <= 0L) {
                    remoteId = null;
                    bindId = this.mBindId;
                }
                int messageType = cursor.getInt(4);
                int mxStatus = cursor.getInt(16);
                long folder = -1L;
                int status = -1;
                int transport = -1;
                // Maps mx_status, and for mx_status 0 also m_type, to transport, folder and
                // status. Example: mx_status 131073 gives transport 1, folder 1, status 1, while
                // mx_status 0 with m_type 132 gives transport 0, folder 0, status 0. Any other
                // mx_status leaves the -1 markers, and the row is rejected below.
                // makeMmsEntryValues turns such triples back into column values.
                switch (mxStatus) {
                    case 17: {
                        transport = 1;
                        folder = 1L;
                        status = 2;
                        break;
                    }
                    case 256: {
                        transport = 1;
                        folder = 1L;
                        status = 3;
                        break;
                    }
                    case 65537: {
                        transport = 1;
                        folder = 0L;
                        status = 0;
                        break;
                    }
                    case 131073: {
                        transport = 1;
                        folder = 1L;
                        status = 1;
                        break;
                    }
                    case 0: {
                        transport = 0;
                        switch (messageType) {
                            case 132: {
                                folder = 0L;
                                status = 0;
                                break;
                            }
                            case 128: {
                                folder = 1L;
                                // mErrorType is read here, but it is set only by getErrorType,
                                // which isUploadable calls just for msg_box 4 rows. This call must
                                // therefore follow isUploadable on the same cursor row. For rows
                                // outside box 4 the field holds -1, set at the start of
                                // isUploadable.
                                status = this.mErrorType >= 10L ? 1 : 0;
                                break;
                            }
                        }
                    }
                }
                if (transport == -1 || folder == -1L || status == -1) {
                    LogTag.w("Cannot identify message type");
                    return null;
                }
                long tag = cursor.getLong(3);
                // Milliseconds come from the seconds column plus its millisecond part: date 100
                // with date_ms_part 250 gives 100250. serverTime has no millisecond part, so it is
                // always a multiple of 1000.
                long localTime = cursor.getLong(5) * 1000L + cursor.getLong(6);
                long serverTime = cursor.getLong(7) * 1000L;
                String subject = cursor.getString(8);
                int subjectCharset = cursor.getInt(9);
                // Re-decodes the stored subject with its stored charset; an empty or null subject
                // is sent as an empty string.
                subject = TextUtils.isEmpty(subject) ? "" : new EncodedStringValue(subjectCharset, PduPersister.getBytes(subject)).getString();
                long threadId = cursor.getLong(11);
                // The body is always sent empty; message content travels only as the uploaded file
                // named by pduLink.
                String body = "";
                // A null result drops the whole row with a null return, which makeBatchMmsJson
                // turns into error state 3.
                String address = MmsSmsUtils.getThreadRecipients(this.mResolver, threadId, this.mSyncResult);
                if (address == null) {
                    LogTag.w("Cannot get thread recipients");
                    return null;
                }
                boolean read = cursor.getInt(13) > 0;
                boolean locked = cursor.getInt(14) > 0;
                String recipients = address;
                JSONObject content = new JSONObject();
                if (remoteId != null) {
                    content.put("id", remoteId);
                }
                content.put("tag", tag);
                content.put("type", 1);
                content.put("bindId", bindId);
                content.put("folder", folder);
                content.put("status", status);
                content.put("localTime", localTime);
                content.put("serverTime", serverTime);
                content.put("subject", subject);
                content.put("body", body);
                content.put("address", address);
                // The server field is the inverse of the local read flag.
                content.put("unread", read ^ true);
                content.put("locked", locked);
                content.put("recipients", recipients);
                content.put("deleted", deleted);
                if (mxFileId != null) {
                    content.put("pduLink", mxFileId);
                }
                content.put("transport", transport);
                path = String.format("/mic/sms/v2/user/%s/full", this.mAccount.name, bindId);
                params.put("content", content);
            }
            JSONObject object = new JSONObject();
            object.put("path", path);
            object.put("params", params);
            return object;
        }
        catch (JSONException e) {
            LogTag.ex(e);
            ++this.mSyncResult.stats.numParseExceptions;
        }
        catch (IOException e) {
            LogTag.ex(e);
            ++this.mSyncResult.stats.numIoExceptions;
        }
        return null;
    }

    /**
     * Encodes the message body, uploads it and returns the server file id. An empty string means
     * the codec produced no body, and null means the upload failed or returned no id. Only I/O and
     * network errors return the row to state 0; after any other caught failure it stays in 1, and
     * makeBatchMmsJson then marks it 3. MiCloudServerException is not caught here and propagates
     * out of uploadMms.
     */
    private String getMmsFileIdByContent(long msgId) throws MiCloudServerException {
        String fileId = null;
        try {
            UploadResult uploadResult;
            byte[] body = MiCloudMmsCodec.encodeMmsBody(this.mResolver, msgId, true);
            LogTag.v("generated " + (body == null ? 0 : body.length) + " bytes body for msg " + msgId);
            if (body != null) {
                // The digest is only logged.
                String digest = CloudCoder.getDataSha1Digest(body);
                LogTag.v(digest + " for msg " + msgId);
                UploadData uploadData = new UploadData(body, "mms", ".gz");
                if (this.mRichMediaUtils == null) {
                    this.mRichMediaUtils = new BrivaTorRichMediaManager(this.mContext, this.mAccount);
                }
                uploadResult = this.mRichMediaUtils.upload(uploadData);
                LogTag.v("Got fileId=" + uploadResult + " for msg " + msgId);
            } else {
                return "";
            }
            if (uploadResult == null || TextUtils.isEmpty(uploadResult.fileId)) {
                LogTag.e("Got empty file id from media server.");
            } else {
                fileId = uploadResult.fileId;
            }
        }
        catch (IOException | NetworkErrorException e) {
            LogTag.ex(e);
            ++this.mSyncResult.stats.numIoExceptions;
            // The row goes back to state 0, so a later pass tries the upload again.
            ContentValues pendingValue = new ContentValues(1);
            pendingValue.put("sync_state", 0);
            this.mResolver.update(Constants.MMS_URI, pendingValue, "sync_state=1 AND _id=" + msgId, null);
        }
        catch (FileTooLargeException e) {
            LogTag.ex(e);
            ++this.mSyncResult.stats.numIoExceptions;
        }
        catch (MiCloudParameterError e) {
            LogTag.ex(e);
            ++this.mSyncResult.stats.numIoExceptions;
        }
        catch (JSONException e) {
            LogTag.ex(e);
            ++this.mSyncResult.stats.numParseExceptions;
        }
        catch (IllegalArgumentException e) {
            LogTag.ex(e);
            ++this.mSyncResult.stats.numIoExceptions;
        }
        return fileId;
    }

    /**
     * Applies the per-item results in one batch. It returns false on parse errors, batch errors or
     * any top-level result other than "ok"; only an "ok" result touches the database.
     */
    public boolean parseBatchMmsUpdateJson(JSONObject json, ArrayList<Long> ids, ArrayList<String> fileIds) {
        try {
            int updated;
            JSONObject data;
            // optString gives an empty string for a missing result, so a reply without one takes
            // the failure branch.
            String result = json.optString("result");
            int code = json.optInt("code");
            String description = json.optString("description");
            LogTag.v("result=" + result + " code=" + code + " description=" + description);
            if (result.equals("ok")) {
                data = json.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                updated = 0;
                int deleted = 0;
                int skipped = 0;
                LogTag.v("Integrating " + list.length() + " messages...");
                ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
                int i = 0;
                while (i < list.length()) {
                    // Reply items are matched to local rows by position, so the server list must
                    // follow the request order.
                    long id = ids.get(i);
                    JSONObject item = list.getJSONObject(i);
                    String itemResult = item.optString("result");
                    int itemCode = item.optInt("code");
                    String itemDescription = item.optString("description");
                    LogTag.v("item id=" + id + " result=" + itemResult + " code=" + itemCode + " description=" + itemDescription);
                    if (itemResult.equals("ok")) {
                        // An ok item whose data lacks entry deletes the row locally. An ok item
                        // with no data at all throws JSONException, which abandons the whole batch
                        // before any operation is applied.
                        if (item.getJSONObject("data").has("entry")) {
                            data = item.getJSONObject("data");
                            JSONObject entry = data.getJSONObject("entry");
                            ContentValues values = this.makeMmsEntryValues(entry, fileIds.get(i), id);
                            if (values != null) {
                                // Guarded by sync_state=1 like every operation in this batch, so
                                // rows that changed state meanwhile are skipped.
                                ContentProviderOperation op = ContentProviderOperation.newUpdate(Constants.MMS_URI).withValues(values).withSelection("sync_state=1 AND _id=" + id, null).build();
                                batchOperations.add(op);
                            } else {
                                ContentProviderOperation op = ContentProviderOperation.newUpdate(Constants.MMS_URI).withValue("sync_state", 3).withSelection("sync_state=1 AND _id=" + id, null).build();
                                batchOperations.add(op);
                            }
                            // updated is counted even when makeMmsEntryValues returned null and the
                            // row was only marked as an error (3).
                            ++updated;
                            ++this.mSyncResult.stats.numUpdates;
                        } else {
                            ContentProviderOperation op = ContentProviderOperation.newDelete(Constants.MMS_URI).withSelection("sync_state=1 AND _id=" + id, null).build();
                            batchOperations.add(op);
                            ++deleted;
                            ++this.mSyncResult.stats.numDeletes;
                        }
                    } else if (itemResult.equals("error")) {
                        ++skipped;
                        ++this.mSyncResult.stats.numSkippedEntries;
                        switch (itemCode) {
                            case 10008: 
                            case 20014: {
                                LogTag.w("Parameter error. Setting error flag.");
                                ContentValues values = new ContentValues();
                                values.put("sync_state", 3);
                                ContentProviderOperation op = ContentProviderOperation.newUpdate(Constants.MMS_URI).withValues(values).withSelection("sync_state=1 AND _id=" + id, null).build();
                                batchOperations.add(op);
                                break;
                            }
                            // Code 32004 gets one retry per row. The first time, remote id, marker
                            // and bind id are cleared and the row returns to 0, so makeMmsJson
                            // later sends it with this instance's bind id. The second time, with
                            // the id already in mFixedIds, the row is marked 3.
                            case 32004: {
                                ContentValues values = new ContentValues();
                                if (this.mFixedIds.contains(id)) {
                                    LogTag.e("Repeated invalid bind id!");
                                    values.put("sync_state", 3);
                                } else {
                                    this.mFixedIds.add(id);
                                    LogTag.w("Invalid bind id. Resetting bind id.");
                                    values.put("bind_id", 0);
                                    values.put("marker", 0);
                                    values.put("sync_state", 0);
                                    values.put("source", (String)null);
                                }
                                ContentProviderOperation op = ContentProviderOperation.newUpdate(Constants.MMS_URI).withValues(values).withSelection("sync_state=1 AND _id=" + id, null).build();
                                batchOperations.add(op);
                                break;
                            }
                            default: {
                                // Other errors return the row to state 0, so a later pass sends it again.
                                ContentValues values = new ContentValues();
                                values.put("sync_state", 0);
                                ContentProviderOperation op = ContentProviderOperation.newUpdate(Constants.MMS_URI).withValues(values).withSelection("sync_state=1 AND _id=" + id, null).build();
                                batchOperations.add(op);
                            }
                        }
                    }
                    ++i;
                }
                // Applied once after the loop, so a JSON error on any item also discards the
                // operations built for earlier items.
                this.mResolver.applyBatch("mms", batchOperations);
                LogTag.v("" + updated + " updated, " + deleted + " deleted and " + skipped + " skipped.");
            } else {
                // Any result but ok leaves every row of the batch in state 1 and ends the upload.
                String reason = json.optString("reason");
                LogTag.w(reason);
                return false;
            }
            return true;
        }
        catch (JSONException e) {
            LogTag.ex(e);
            ++this.mSyncResult.stats.numParseExceptions;
            return false;
        }
        catch (RemoteException e) {
            LogTag.ex(e);
            return false;
        }
        catch (OperationApplicationException e) {
            LogTag.ex(e);
            return false;
        }
    }

    /**
     * Converts one server entry into column values. Every entry sets source, deleted, marker and
     * account; a non-deleted entry also gets type, box, time, subject, file and flag columns.
     * Returns null for a transport, status and folder combination it does not recognize, and
     * parseBatchMmsUpdateJson then marks the row 3.
     */
    public ContentValues makeMmsEntryValues(JSONObject entry, String fileId, long id) {
        ContentValues values = new ContentValues();
        String remoteId = entry.optString("id");
        String tag = entry.optString("tag");
        // optBoolean treats a missing deleted field as false, so such an entry takes the full
        // branch.
        boolean deleted = entry.optBoolean("deleted");
        values.put("source", remoteId);
        values.put("deleted", deleted);
        values.put("marker", tag);
        values.put("account", this.mAccount.name);
        if (!deleted) {
            int folder;
            int transport;
            String subjectStr;
            String recipients;
            boolean locked;
            // optLong and optInt give 0 for missing fields, so a missing folder and status act as
            // folder 0 and status 0.
            long bindId = entry.optLong("bindId");
            folder = entry.optInt("folder", 0);
            int status = entry.optInt("status", 0);
            long localTime = entry.optLong("localTime");
            long serverTime = entry.optLong("serverTime");
            String subject = entry.optString("subject");
            String pduLink = entry.optString("pduLink");
            // Each UTF-8 byte becomes one char of the stored string, e.g. a two-byte character
            // becomes two chars; the result is stored with charset code 106 below.
            byte[] utf8subject = subject.getBytes(StandardCharsets.UTF_8);
            try {
                subjectStr = new String(utf8subject, "iso-8859-1");
            }
            catch (UnsupportedEncodingException e) {
                subjectStr = null;
                LogTag.ex(e);
                ++this.mSyncResult.stats.numParseExceptions;
            }
            recipients = entry.optString("recipients");
            // A missing unread field counts as false, so such a message is stored as read.
            boolean read = !entry.optBoolean("unread");
            locked = entry.optBoolean("locked");
            transport = entry.optInt("transport");
            values.put("bind_id", bindId);
            // Transport 0 keeps mx_status 0 and varies box and type. Status 0 gives box 1 with
            // m_type 132 for folder 0, otherwise box 2 with 128. Status 1 needs folder 1 and gives
            // box 4 with error_type 10. Status 2 needs folder 1 and is stored like a sent message.
            if (transport == 0) {
                switch (status) {
                    case 0: {
                        if (folder == 0) {
                            values.put("msg_box", 1);
                            values.put("m_type", 132);
                            values.put("mx_status", 0);
                            break;
                        }
                        values.put("msg_box", 2);
                        values.put("m_type", 128);
                        values.put("mx_status", 0);
                        break;
                    }
                    case 1: {
                        if (folder == 1) {
                            values.put("msg_box", 4);
                            values.put("m_type", 128);
                            values.put("mx_status", 0);
                            values.put("error_type", 10);
                            break;
                        }
                        LogTag.w("Cannot identify folder=" + folder + " for a failed normal message");
                        return null;
                    }
                    case 2: {
                        LogTag.w("does not support delivered normal message yet.");
                        if (folder == 1) {
                            values.put("msg_box", 2);
                            values.put("m_type", 128);
                            values.put("mx_status", 0);
                            break;
                        }
                        LogTag.w("Cannot identify folder=" + folder + " for a delivered normal message");
                        return null;
                    }
                    default: {
                        LogTag.w("Cannot identify status=" + status + " for a normal message");
                        return null;
                    }
                }
            } else {
                // Transport 1 encodes the status in mx_status. For example, status 2 with folder 1
                // gives 17, status 1 with folder 1 gives 131073, and status 0 gives 65537 for
                // folder 0 or 16 otherwise.
                switch (status) {
                    case 0: {
                        if (folder == 0) {
                            values.put("msg_box", 1);
                            values.put("m_type", 132);
                            values.put("mx_status", 65537);
                            break;
                        }
                        values.put("msg_box", 2);
                        values.put("m_type", 128);
                        values.put("mx_status", 16);
                        break;
                    }
                    case 1: {
                        if (folder == 1) {
                            values.put("msg_box", 2);
                            values.put("m_type", 128);
                            values.put("mx_status", 131073);
                            break;
                        }
                        LogTag.w("Cannot identify folder=" + folder + " for a failed mx message");
                        return null;
                    }
                    case 2: {
                        if (folder == 1) {
                            values.put("msg_box", 2);
                            values.put("m_type", 128);
                            values.put("mx_status", 17);
                            break;
                        }
                        LogTag.w("Cannot identify folder=" + folder + " for a delivered mx message");
                        return null;
                    }
                    default: {
                        LogTag.w("Cannot identify status=" + status + " for a mx message");
                        return null;
                    }
                }
            }
            // Splits the millisecond time back: 100250 gives date 100 and date_ms_part 250. The
            // server time keeps only whole seconds.
            values.put("date", localTime / 1000L);
            values.put("date_ms_part", localTime % 1000L);
            values.put("date_sent", serverTime / 1000L);
            if (TextUtils.isEmpty(pduLink)) {
                values.put("file_id", "");
            } else {
                values.put("file_id", pduLink);
            }
            // An empty subject also clears sub_cs, so no charset is stored without text.
            if (TextUtils.isEmpty(subjectStr)) {
                values.put("sub", "");
                values.put("sub_cs", (Integer)null);
            } else {
                values.put("sub", subjectStr);
                values.put("sub_cs", 106);
            }
            values.put("addresses", recipients);
            // Overwrites the deleted flag put above; this branch runs only when that flag was
            // already false.
            values.put("deleted", 0);
            values.put("read", read ? 1 : 0);
            values.put("locked", locked ? 1 : 0);
            // Every restored row is stored with the multipart-related content type, whatever the
            // server sent.
            values.put("ct_t", "application/vnd.wap.multipart.related");
        }
        return values;
    }

    /**
     * Downloads stored files for rows that have need_download=1 and are not deleted, newest first,
     * five per query. For each row it either builds part write operations from the downloaded file
     * or queues a delete of the row. Operations are written once allData holds five entries or the
     * cursor reaches its last row, and only then are the flags of successful rows cleared. Returns
     * true when no rows remain or when Wi-Fi is required but absent; I/O, network and batch errors
     * return false.
     */
    public boolean downloadMmsParts() throws MiCloudServerException {
        Cursor cursor = null;
        try {
            ArrayList<ContentProviderOperation> mmsPartBatchOperations = new ArrayList<ContentProviderOperation>();
            ArrayList<byte[]> allData = new ArrayList<byte[]>();
            ArrayList<Long> needClearedFlagIds = new ArrayList<Long>();
            // Each batch is written when its cursor reaches its last row, so by the time the
            // helper re-queries, that batch's rows have had their flags cleared or been deleted,
            // and the next query moves on.
            while ((cursor = this.queryNextUndownloadedMmsBatch(cursor)) != null) {
                if (Thread.currentThread().isInterrupted()) {
                    LogTag.w("Sync interrupted!");
                    return false;
                }
                // Bailing here skips the write of any operations gathered so far, so those rows
                // keep need_download=1 and are fetched again on a later run.
                if (this.mOnlySyncMmsOnWifi && !NetworkUtils.checkWifiAvailability(this.mContext)) {
                    LogTag.v("No wifi, bail out.");
                    return true;
                }
                long msgId = cursor.getLong(0);
                String fileId = cursor.getString(1);
                // A row with no file id has nothing to download, so it is queued for deletion.
                if (TextUtils.isEmpty(fileId)) {
                    LogTag.e("fileId for " + msgId + " is null or empty");
                    this.makeDeleteUndownloadableMmsOp(msgId, mmsPartBatchOperations, allData);
                } else if (this.makeMmsPartWriteOps(mmsPartBatchOperations, allData, msgId, fileId)) {
                    needClearedFlagIds.add(msgId);
                } else {
                    LogTag.w("Invalid data for " + msgId + ", file id: " + fileId);
                    this.makeDeleteUndownloadableMmsOp(msgId, mmsPartBatchOperations, allData);
                }
                // A deleted row also adds an entry to allData, so deletions count toward the flush
                // size of five.
                if (allData.size() < 5 && !cursor.isLast()) continue;
                // Parts are written before flags are cleared, so if the write throws, the flags
                // stay set and the rows are retried later.
                MiCloudMmsCodec.writeMmsPartFiles(this.mResolver, mmsPartBatchOperations, allData);
                this.clearNeedDownloadFlag(needClearedFlagIds);
            }
            return true;
        }
        catch (RemoteException e) {
            LogTag.ex(e);
            return false;
        }
        catch (OperationApplicationException e) {
            LogTag.ex(e);
            return false;
        }
        catch (IOException e) {
            LogTag.ex(e);
            ++this.mSyncResult.stats.numIoExceptions;
            return false;
        }
        catch (NetworkErrorException e) {
            LogTag.ex(e);
            ++this.mSyncResult.stats.numIoExceptions;
            return false;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the given cursor moved to its next row. Once that cursor is exhausted, it closes it
     * and returns a new cursor positioned on its first row. Returns null when the query fails or
     * finds nothing; downloadMmsParts treats both cases as the end and returns true.
     */
    private Cursor queryNextUndownloadedMmsBatch(Cursor cursor) {
        Cursor ret = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                return cursor;
            }
            cursor.close();
            cursor = null;
        }
        Cursor queriedCursor = this.mResolver.query(Constants.MMS_URI, DOWNLOAD_MMS_PROJECTION, "need_download=1 AND deleted=0", null, "date DESC LIMIT 5");
        if (queriedCursor == null) {
            LogTag.e("Failed to access mms info in database");
            ++this.mSyncResult.stats.numIoExceptions;
        } else if (queriedCursor.moveToFirst()) {
            ret = queriedCursor;
            // Cleared so the close below does not close the cursor being returned.
            queriedCursor = null;
        }
        if (queriedCursor != null) {
            queriedCursor.close();
            queriedCursor = null;
        }
        return ret;
    }

    /**
     * Downloads one file and appends its part operations and data. A null download, or an EOF,
     * JSON, parameter or argument error, returns false, which makes the caller delete the row.
     * Other I/O and network errors propagate and end the whole download. EOFException is caught
     * here before it can reach the caller's IOException handler.
     */
    private boolean makeMmsPartWriteOps(ArrayList<ContentProviderOperation> mmsPartBatchOperations, ArrayList<byte[]> allData, long msgId, String fileId) throws MiCloudServerException, NetworkErrorException, IOException {
        try {
            if (this.mRichMediaUtils == null) {
                this.mRichMediaUtils = new BrivaTorRichMediaManager(this.mContext, this.mAccount);
            }
            byte[] data = this.mRichMediaUtils.download2(fileId, "mms");
            if (data == null) {
                LogTag.e("Fail to download file " + fileId);
                return false;
            }
            LogTag.v("Got " + data.length + " bytes for file " + fileId + " of mms " + msgId);
            MiCloudMmsCodec.makeMmsPartWriteOps(mmsPartBatchOperations, allData, msgId, data, true);
            return true;
        }
        catch (EOFException e) {
            LogTag.ex(e);
            ++this.mSyncResult.stats.numIoExceptions;
            return false;
        }
        catch (JSONException e) {
            LogTag.ex(e);
            ++this.mSyncResult.stats.numParseExceptions;
            return false;
        }
        catch (MiCloudParameterError e) {
            LogTag.ex(e);
            return false;
        }
        catch (IllegalArgumentException e) {
            LogTag.ex(e);
            return false;
        }
    }

    /**
     * Deletes through the platform MMS URI without a sync_state guard. It also adds a null data
     * entry so the row counts toward the flush size.
     */
    private void makeDeleteUndownloadableMmsOp(long msgId, ArrayList<ContentProviderOperation> mmsPartBatchOperations, ArrayList<byte[]> allData) {
        ContentProviderOperation op = ContentProviderOperation.newDelete(Telephony.Mms.CONTENT_URI).withSelection("_id=" + msgId, null).build();
        allData.add(null);
        mmsPartBatchOperations.add(op);
    }

    /**
     * Clears need_download for the listed ids with one IN update, e.g. ids 3 and 7 give _id IN
     * (3,7), then starts the preview service with the same ids. The list is emptied so the next
     * flush does not repeat them; an empty list does nothing.
     */
    private void clearNeedDownloadFlag(ArrayList<Long> needClearedFlagIds) {
        if (!needClearedFlagIds.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("need_download", 0);
            StringBuilder builder = new StringBuilder("(");
            long[] ids = new long[needClearedFlagIds.size()];
            for (int i = 0; i < needClearedFlagIds.size(); ++i) {
                if (i > 0) {
                    builder.append(',');
                }
                builder.append(String.valueOf(needClearedFlagIds.get(i)));
                ids[i] = needClearedFlagIds.get(i);
            }
            builder.append(')');
            this.mResolver.update(Constants.MMS_URI, values, "_id IN " + builder, null);
            Intent intent = new Intent("android.provider.Telephony.MAKE_MMS_PREVIEW");
            intent.putExtra("_id", ids);
            this.mContext.startService(intent);
            needClearedFlagIds.clear();
        }
    }

    /**
     * Applies the given operations to the mms authority in one batch and logs the counts that
     * MmsSmsUtils.countDownloads derives from the results. It then empties the list so the caller
     * can reuse it. Provider errors propagate unchanged.
     */
    public void writeDownloadedMms(ArrayList<ContentProviderOperation> mmsBatchOperations) throws RemoteException, OperationApplicationException {
        ContentProviderResult[] results = this.mResolver.applyBatch("mms", mmsBatchOperations);
        HashMap<String, Integer> counts = MmsSmsUtils.countDownloads(results, this.mSyncResult);
        LogTag.v("" + counts);
        mmsBatchOperations.clear();
    }
}
