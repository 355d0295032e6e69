/*
 * Uploads locally changed SMS rows to the cloud in batches of up to ten and writes the server's
 * reply back into the SMS provider, tracking progress through each row's sync_state column.
 * uploadSms first moves every row from state 0 to 1, then loops: it reads the newest ten rows in
 * state 1 and builds the request with makeBatchSmsJson and makeSmsJson, and it sends the request
 * and applies the reply with parseBatchSmsUpdateJson. Each row leaves state 1 by being updated,
 * deleted, or set to 0, 3 or 4. makeSmsEntryValues turns a server entry back into provider values,
 * and writeDownloadedSms applies a caller-built batch of download operations. Counters go into the
 * shared SyncResult, and mFixedIds lives as long as the instance.
 */
package com.miui.cloudservice.mms;

import miui.cloud.LogTag;
import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;
import miui.telephony.PhoneNumberUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsSyncer {
    /**
     * Order matters: the code reads columns by position, e.g. 0 is _id, 11 is deleted, 14 is
     * mx_status and 17 is block_type, so adding or reordering names shifts every index used below.
     */
    private static final String[] SMS_PROJECTION = {"_id", "source", "bind_id", "marker", "type", "date", "date_sent", "body", "status", "address", "thread_id", "deleted", "read", "locked", "mx_status", "timed", "account", "block_type"};
    /**
     * Local ids that have already had their bind id reset once after server code 32004; a second
     * 32004 for the same id in this instance sets the row to state 3 instead of resetting again.
     */
    private final HashSet<Long> mFixedIds = new HashSet<>();
    private final ContentResolver mResolver;
    /**
     * Fallback bind id sent for rows whose own source or bind_id is unusable.
     */
    private final long mBindId;
    private final Account mAccount;
    private final ExtendedAuthToken mExtToken;
    /**
     * Receives IO, parse, update, delete and skip counts from every method here, including the
     * static helpers it is passed to.
     */
    private final SyncResult mSyncResult;

    public SmsSyncer(ContentResolver resolver, long bindId, Account account, ExtendedAuthToken extToken, SyncResult result) {
        mResolver = resolver;
        mBindId = bindId;
        mAccount = account;
        mExtToken = extToken;
        mSyncResult = result;
    }

    /**
     * Returns true only when no syncing rows remain. A
     * query failure, empty server reply, parse failure or interruption returns false.
     */
    public boolean uploadSms() throws MiCloudServerException {
        String data;
        Cursor c;
        LogTag.v("Start uploading...");
        // Only rows in state 0 at this moment join the upload; rows changed later wait for the
        // next call, because the loop below queries state 1 only.
        ContentValues syncingValue = new ContentValues(1);
        syncingValue.put("sync_state", 1);
        mResolver.update(Constants.SMS_URI, syncingValue, "sync_state=0", null);
        while (!Thread.currentThread().isInterrupted()) {
            ArrayList<Long> ids = new ArrayList<>();
            // Newest ten first; each pass must move these rows out of state 1 or the next pass
            // sees them again.
            c = mResolver.query(Constants.SMS_URI, SMS_PROJECTION, "sync_state=1", null, "date DESC LIMIT 10");
            if (c == null) {
                LogTag.e("Failed to access dirty messages info in database");
                mSyncResult.stats.numIoExceptions++;
                return false;
            }
            try {
                LogTag.v("Got " + c.getCount() + " dirty messages from database");
                if (c.getCount() == 0) {
                    LogTag.v("No more dirty messages. Normal exit.");
                    return true;
                }
                LogTag.v("Making json data for dirty messages...");
                // Besides building JSON, this already re-marks or deletes rows that will not be
                // sent, so they drop out of the next query.
                JSONArray batch = makeBatchSmsJson(c, ids);
                data = batch != null ? batch.toString() : null;
            } finally {
                c.close();
            }
            if (data == null) {
                LogTag.e("null data string");
                return false;
            } else if (data.equals("[]")) {
                LogTag.v("No uploadable items.");
                continue;
            } else {
                String response = MmsSmsUtils.sendUpdateRequest(mAccount, mExtToken, mSyncResult, data);
                if (TextUtils.isEmpty(response)) {
                    LogTag.w("No response from server. Bail.");
                    return false;
                }

                LogTag.v("Parsing server update for uploaded messages...");
                try {
                    // ids is in the same order as the JSON items just sent, which is how reply
                    // items are matched to local rows.
                    if (!parseBatchSmsUpdateJson(new JSONObject(response), ids)) {
                        return false;
                    }
                } catch (JSONException e) {
                    LogTag.ex(e);
                    mSyncResult.stats.numParseExceptions++;
                    return false;
                }
            }
        }
        LogTag.w("Sync interrupted!");
        return false;
    }

    public JSONArray makeBatchSmsJson(Cursor c, ArrayList<Long> outLocalIds) {
        // Rewinds so the loop starts at the first row even if the caller already moved the cursor.
        c.moveToPosition(-1);
        JSONArray stream = new JSONArray();
        // The list is filled in step with stream, so index i in both refers to the same row.
        outLocalIds.clear();
        int count = 0;
        // Changes for rows that are not sent are collected here and applied together after the
        // loop.
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        // The count check stops after ten uploadable rows. Rows with block_type above 1 are
        // not uploaded and are marked 4.
        while (c.moveToNext() && count < 10) {
            long msgId = c.getLong(0);
            // Column 17 is block_type; 0 or 1 goes on to the normal checks, anything higher is set
            // to state 4 at the else branch below.
            if (c.getInt(17) <= 1) {
                if (isUploadable(c)) {
                    JSONObject smsJson = makeSmsJson(c);
                    if (smsJson != null) {
                        LogTag.v("Uploadable message " + msgId + ". Mark as syncing.");
                        outLocalIds.add(c.getLong(0));
                        stream.put(smsJson);
                        count++;
                    } else {
                        LogTag.e("Invalid message " + msgId + ". Mark as error.");
                        // makeSmsJson returned null, e.g. for an unmapped type/mx_status pair or a
                        // failed thread lookup, so the row is set to state 3.
                        batchOperations.add(ContentProviderOperation.newUpdate(Constants.SMS_URI).withValue("sync_state", 3).withSelection("sync_state=1 AND _id=" + msgId, null).build());
                    }
                } else if (c.getInt(11) != 0) {
                    LogTag.v("Unuploadable deleted message " + msgId + ". Remove from database.");
                    // Every operation here is limited to sync_state=1 AND the row id, so a row
                    // whose state changed meanwhile is left alone.
                    batchOperations.add(ContentProviderOperation.newDelete(Constants.SMS_URI).withSelection("sync_state=1 AND _id=" + msgId, null).build());
                } else {
                    LogTag.v("Unuploadable message " + msgId);
                    batchOperations.add(ContentProviderOperation.newUpdate(Constants.SMS_URI).withValue("sync_state", 4).withSelection("sync_state=1 AND _id=" + msgId, null).build());
                }
            } else {
                LogTag.v("Blocked message " + msgId);
                batchOperations.add(ContentProviderOperation.newUpdate(Constants.SMS_URI).withValue("sync_state", 4).withSelection("sync_state=1 AND _id=" + msgId, null).build());
            }
        }
        try {
            // Runs even with an empty list; if it fails, null is returned and the built stream is
            // discarded, which makes uploadSms stop and return false.
            mResolver.applyBatch("sms", batchOperations);
            return stream;
        } catch (RemoteException e) {
            LogTag.ex(e);
            return null;
        } catch (OperationApplicationException e) {
            LogTag.ex(e);
            return null;
        }
    }

    /**
     * Reads timed (15), mx_status (14), account (16) and type (4); a row passes only if it is not
     * timed, its mx_status is not 1, 16 or 196609, its account is null or the current account, and
     * its type is 1, 2 or 5.
     */
    private boolean isUploadable(Cursor c) {
        if (c.getLong(15) != 0) {
            return false;
        }
        switch (c.getInt(14)) {
            case 1:
            case 16:
            case 196609:
                return false;
            default:
                String account = c.getString(16);
                // A null account counts as belonging to the current account.
                if (account != null && !account.equals(mAccount.name)) {
                    return false;
                }
                switch (c.getInt(4)) {
                    case 1:
                    case 2:
                    case 5:
                        return true;
                    default:
                        return false;
                }
        }
    }

    /**
     * Returns {"path", "params"} for one row, or null when the row cannot be mapped or a JSON or
     * thread lookup error occurs (counted in mSyncResult).
     */
    public JSONObject makeSmsJson(Cursor c) {
        String path;
        // Column 11; any positive value counts as deleted.
        boolean isDeleted = c.getInt(11) > 0;
        try {
            JSONObject params = new JSONObject();
            String uuid = c.getString(1);
            // A deleted row with a known server id (source) only needs a delete request by that
            // id; otherwise the full message is sent, including deleted rows the server has never
            // seen.
            if (!isDeleted || uuid == null) {
                int transport = -1;
                long folder = -1;
                int status = -1;
                long bindId = c.getLong(2);
                // Both a non-empty source and a positive bind_id are needed to keep them;
                // otherwise the row is sent as new, without "id" and with mBindId.
                if (!(!TextUtils.isEmpty(uuid) && bindId > 0)) {
                    uuid = null;
                    bindId = mBindId;
                }
                int oldType = c.getInt(4);
                int mxStatus = c.getInt(14);
                int oldStatus = c.getInt(8);
                // Map the local type/status/mx_status to the server's transport, folder and status
                switch (mxStatus) {
                    case 0:
                        transport = 0;
                        // Example: type 2, mx_status 0 and local status 0 give transport 0, folder
                        // 1, status 2; the same row with status 32 gives status 0.
                        switch (oldType) {
                            case 1:
                                folder = 0;
                                status = 0;
                                break;
                            case 2:
                                folder = 1;
                                switch (oldStatus) {
                                    case 0:
                                        status = 2;
                                        break;
                                    default:
                                        status = 0;
                                        break;
                                }
                                break;
                            case 5:
                                folder = 1;
                                status = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 17:
                        transport = 1;
                        folder = 1;
                        status = 2;
                        break;
                    case 256:
                        transport = 1;
                        folder = 1;
                        status = 3;
                        break;
                    case 65537:
                        transport = 1;
                        folder = 0;
                        status = 0;
                        break;
                    default:
                        break;
                }
                // Any combination not listed above, e.g. mx_status 0 with type 3 or mx_status 16,
                // leaves a -1 and the row is rejected.
                if (transport == -1 || folder == -1 || status == -1) {
                    LogTag.w("Cannot identify message type");
                    return null;
                }
                long tag = c.getLong(3);
                long localTime = c.getLong(5);
                long serverTime = c.getLong(6);
                String subject = "";
                String body = c.getString(7);
                String addresses = c.getString(9);
                // Column 12 is read, so read 0 means unread; locked (13) is true only when
                // positive.
                boolean isUnread = c.getInt(12) <= 0;
                boolean isLocked = c.getInt(13) > 0;
                String recipients = addresses;
                long threadId = c.getLong(10);
                // Thread recipients replace the single address only for a positive thread id and a
                // non-null lookup result.
                if (threadId > 0) {
                    String threadRecipients = MmsSmsUtils.getThreadRecipients(mResolver, threadId, mSyncResult);
                    if (threadRecipients != null) {
                        recipients = threadRecipients;
                    }
                }
                JSONObject content = new JSONObject();
                if (uuid != null) {
                    content.put("id", uuid);
                }
                content.put("tag", tag);
                content.put("type", 0);
                content.put("bindId", bindId);
                content.put("folder", folder);
                content.put("status", status);
                content.put("localTime", localTime);
                content.put("serverTime", serverTime);
                content.put("subject", subject);
                content.put("body", body);
                content.put("address", addresses);
                content.put("unread", isUnread);
                content.put("locked", isLocked);
                content.put("recipients", recipients);
                content.put("deleted", isDeleted);
                content.put("transport", transport);
                params.put("content", content);
                path = String.format("/mic/sms/v2/user/%s/full", mAccount.name, bindId);
            } else {
                // The uuid goes into the path; for an empty source this branch is still taken, as
                // only null sends the row down the full branch.
                path = String.format("/mic/sms/v2/user/%s/full/%s/delete", mAccount.name, uuid);
            }
            JSONObject json = new JSONObject();
            json.put("path", path);
            // params is never null here, so a delete request still carries an empty params object.
            if (params != null) {
                json.put("params", params);
            }
            return json;
        } catch (JSONException e) {
            LogTag.ex(e);
            mSyncResult.stats.numParseExceptions++;
            return null;
        } catch (IOException e) {
            LogTag.ex(e);
            mSyncResult.stats.numIoExceptions++;
            return null;
        }
    }

    /**
     * Expects one reply item per uploaded id, in the same order. A longer list makes ids.get throw
     * IndexOutOfBoundsException. Any top-level result other than "ok" returns false with no
     * changes.
     */
    public boolean parseBatchSmsUpdateJson(JSONObject o, ArrayList<Long> ids) {
        try {
            String result = o.optString("result");
            int code = o.optInt("code");
            String description = o.optString("description");
            LogTag.v("result=" + result + " code=" + code + " description=" + description);
            if (result.equals("ok")) {
                // Expected shape:
                // {"result":"ok","data":{"list":[{"result":..,"code":..,"data":{"entry":..}},
                // ...]}}; a missing data or list throws JSONException and nothing is applied.
                JSONArray array = o.getJSONObject("data").getJSONArray("list");
                int updated = 0;
                int deleted = 0;
                int skipped = 0;
                LogTag.v("Integrating " + array.length() + " messages...");
                ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
                int i = 0;
                while (i < array.length()) {
                    // Item i belongs to local row ids[i]; if the list is shorter than ids, the
                    // remaining rows get no operation and stay in state 1.
                    long id = ids.get(i);
                    JSONObject data = array.getJSONObject(i);
                    result = data.optString("result");
                    code = data.optInt("code");
                    description = data.optString("description");
                    LogTag.v("item id=" + id + " result=" + result + " code=" + code + " description=" + description);
                    JSONObject entry;
                    ContentValues v;
                    ContentProviderOperation operation;
                    if (result.equals("ok")) {
                        // An ok item with an entry updates the row from the server copy; an ok
                        // item without one deletes the local row.
                        if (data.getJSONObject("data").has("entry")) {
                            entry = data.getJSONObject("data").getJSONObject("entry");
                            v = makeSmsEntryValues(mAccount, entry);
                            if (v != null) {
                                // The recipients value from makeSmsEntryValues is not written to
                                // the SMS row.
                                v.remove("addresses");
                                operation = ContentProviderOperation.newUpdate(Constants.SMS_URI).withValues(v).withSelection("sync_state=1 AND _id=" + id, null).build();
                                batchOperations.add(operation);
                            } else {
                                // The server entry could not be mapped back, so the row is set to
                                // state 3 but still counted as updated.
                                operation = ContentProviderOperation.newUpdate(Constants.SMS_URI).withValue("sync_state", 3).withSelection("sync_state=1 AND _id=" + id, null).build();
                                batchOperations.add(operation);
                            }
                            updated++;
                            mSyncResult.stats.numUpdates++;
                        } else {
                            operation = ContentProviderOperation.newDelete(Constants.SMS_URI).withSelection("sync_state=1 AND _id=" + id, null).build();
                            batchOperations.add(operation);
                            deleted++;
                            mSyncResult.stats.numDeletes++;
                        }
                    } else if (result.equals("error")) {
                        skipped++;
                        mSyncResult.stats.numSkippedEntries++;
                        switch (code) {
                            case 10008:
                            case 20014:
                                LogTag.w("Parameter error. Setting error flag.");
                                v = new ContentValues();
                                v.put("sync_state", 3);
                                operation = ContentProviderOperation.newUpdate(Constants.SMS_URI).withValues(v).withSelection("sync_state=1 AND _id=" + id, null).build();
                                batchOperations.add(operation);
                                break;
                            // First 32004 for an id: bind_id, marker and source are cleared and
                            // the row returns to state 0, so a later upload sends it as a new
                            // message with mBindId; a repeat sets state 3.
                            case 32004:
                                v = new ContentValues();
                                if (this.mFixedIds.contains(id)) {
                                    LogTag.e("Repeated invalid bind id!");
                                    v.put("sync_state", 3);
                                } else {
                                    this.mFixedIds.add(id);
                                    LogTag.w("Invalid bind id. Resetting bind id.");
                                    v.put("bind_id", 0);
                                    v.put("marker", 0);
                                    v.put("sync_state", 0);
                                    v.put("source", (String) null);
                                }
                                operation = ContentProviderOperation.newUpdate(Constants.SMS_URI).withValues(v).withSelection("sync_state=1 AND _id=" + id, null).build();
                                batchOperations.add(operation);
                                break;
                            default:
                                // Other error codes put the row back to state 0, so it joins a
                                // later upload call rather than this one.
                                v = new ContentValues();
                                v.put("sync_state", 0);
                                operation = ContentProviderOperation.newUpdate(Constants.SMS_URI).withValues(v).withSelection("sync_state=1 AND _id=" + id, null).build();
                                batchOperations.add(operation);
                                break;
                        }
                    }
                    i++;
                }
                // All item operations are applied only after the whole list parsed, so a JSON
                // error part way through leaves every row unchanged.
                mResolver.applyBatch("sms", batchOperations);
                LogTag.v("" + updated + " updated, " + deleted + " deleted and " + skipped + " skipped.");
            } else {
                LogTag.w(o.optString("reason"));
                return false;
            }
            return true;
        } catch (JSONException e) {
            LogTag.ex(e);
            mSyncResult.stats.numParseExceptions++;
            return false;
        } catch (RemoteException e) {
            LogTag.ex(e);
            return false;
        } catch (OperationApplicationException e) {
            LogTag.ex(e);
            return false;
        }
    }

    /**
     * Static so it needs no instance; returns null when folder, status and transport do not form a
     * known combination. For a deleted entry only source, deleted, marker and account are set.
     */
    public static ContentValues makeSmsEntryValues(Account account, JSONObject entry) {
        ContentValues v = new ContentValues();
        String recipients;
        boolean isRead;
        boolean isLocked;
        int transport;
        // optString gives "" for a missing id or tag, so source and marker may be stored as empty
        // strings.
        String uuid = entry.optString("id");
        String tag = entry.optString("tag");
        boolean isDeleted = entry.optBoolean("deleted");
        v.put("source", uuid);
        v.put("deleted", isDeleted);
        v.put("marker", tag);
        v.put("account", account.name);
        if (!isDeleted) {
            long bindId = entry.optLong("bindId");
            int folder = entry.optInt("folder", 0);
            int status = entry.optInt("status", 0);
            long localTime = entry.optLong("localTime");
            long serverTime = entry.optLong("serverTime");
            String body = entry.optString("body");
            String addresses = entry.optString("address");
            String entryRecipients = entry.optString("recipients");
            // An empty recipients field falls back to the address, which is logged only in masked
            // form.
            if (TextUtils.isEmpty(entryRecipients)) {
                String maskedAddress = PhoneNumberUtils.maskPhoneNumber(addresses, 1);
                LogTag.e("Found empty recipients field for message " + uuid + " to " + maskedAddress);
                recipients = addresses;
            } else {
                recipients = entryRecipients;
            }
            isRead = !entry.optBoolean("unread");
            isLocked = entry.optBoolean("locked");
            transport = entry.optInt("transport");
            v.put("bind_id", bindId);
            // Reverses the mapping in makeSmsJson; example: transport 0, folder 1, status 2 gives
            // type 2, status 0, mx_status 0, the values that produced it.
            if (transport == 0) {
                switch (status) {
                    case 0:
                        v.put("status", -1);
                        switch (folder) {
                            case 0:
                                v.put("type", 1);
                                v.put("mx_status", 0);
                                break;
                            case 1:
                                v.put("type", 2);
                                v.put("mx_status", 0);
                                break;
                            default:
                                LogTag.w("Cannot identify folder=" + folder);
                                return null;
                        }
                        break;
                    case 1:
                        if (folder != 1) {
                            LogTag.e("A failed message isn't in sent folder");
                            return null;
                        }
                        v.put("type", 5);
                        v.put("status", 64);
                        v.put("mx_status", 0);
                        break;
                    // Unlike the other cases, a folder other than 1 is only logged here and the
                    // entry is still accepted.
                    case 2:
                        if (folder != 1) {
                            LogTag.e("A delivered message isn't in sent folder");
                        }
                        v.put("type", 2);
                        v.put("status", 0);
                        v.put("mx_status", 0);
                        break;
                    case 5:
                        switch (folder) {
                            case 1:
                                v.put("type", 6);
                                v.put("mx_status", 196609);
                                v.put("status", 32);
                                break;
                            default:
                                LogTag.w("sending messages should be in sent folder");
                                return null;
                        }
                        break;
                    default:
                        LogTag.w("Cannot identify status=" + status + " for a normal message");
                        return null;
                }
            } else {
                switch (status) {
                    case 0:
                        v.put("status", -1);
                        switch (folder) {
                            case 0:
                                v.put("type", 1);
                                v.put("mx_status", 65537);
                                break;
                            case 1:
                                v.put("type", 2);
                                v.put("mx_status", 16);
                                break;
                            default:
                                LogTag.w("Cannot identify folder=" + folder);
                                return null;
                        }
                        break;
                    case 2:
                        if (folder != 1) {
                            LogTag.e("A delivered message isn't in sent folder");
                            return null;
                        }
                        v.put("type", 2);
                        v.put("status", 0);
                        v.put("mx_status", 17);
                        break;
                    case 3:
                        v.put("status", -1);
                        v.put("type", 2);
                        v.put("mx_status", 256);
                        break;
                    default:
                        LogTag.w("Cannot identify status=" + status + " for a mx message");
                        return null;
                }
            }
            v.put("date", localTime);
            v.put("date_sent", serverTime);
            v.put("body", body);
            v.put("address", addresses);
            v.put("addresses", recipients);
            // Overwrites the earlier boolean deleted, since this branch runs only for entries not
            // deleted.
            v.put("deleted", 0);
            v.put("read", isRead ? 1 : 0);
            v.put("locked", isLocked ? 1 : 0);
        }
        return v;
    }

    /**
     * Applies the caller's download operations in one batch and hands the results to
     * MmsSmsUtils.countDownloads for counting.
     */
    public void writeDownloadedSms(ArrayList<ContentProviderOperation> smsBatchOperations) throws RemoteException, OperationApplicationException {
        HashMap<String, Integer> result = MmsSmsUtils.countDownloads(mResolver.applyBatch("sms", smsBatchOperations), mSyncResult);
        LogTag.v("" + result);
        // Runs only after a successful batch, so the caller can reuse the list; on an exception
        // the operations stay in it.
        smsBatchOperations.clear();
    }
}
