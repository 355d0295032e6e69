/*
 * Synchronizes the device call log with a cloud server for each SIM slot. onPerformBrivaTorSync
 * fills a bind id per slot, upgrades the stored sync keys, then for every bound slot pulls server
 * pages into the local call log and pushes unsynced local entries back. Pull progress is stored
 * per bind id as a JSON sync state holding syncTag, syncExtraInfo and version, and is read and
 * written under one static lock. Cancellation is cooperative: onSyncCanceled sets a flag, and
 * checkInterruption2 turns it into a CancelException between pages and push rounds. Order matters,
 * because loadBindIds must fill mBindIds before upgradeApi and sync2 read it.
 */
package com.miui.cloudservice.calllog;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TimingLogger;

import com.miui.cloudservice.BrivaTorSyncAdapter;
import com.miui.cloudservice.util.PermissionUtils;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.cloud.CloudSyncUtils;
import miui.cloud.common.XLogger;
import miui.provider.BatchOperation;
import miui.telephony.CloudTelephonyManager;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogSyncAdapter extends BrivaTorSyncAdapter {
    /**
     * Static, so reads and writes of the per-bind-id sync key are serialized across every adapter
     * instance in the process, not just within one.
     */
    private static final Object sKeyLock = new Object();

    /**
     * Set by onSyncCanceled and cleared at the start of each onPerformBrivaTorSync. It is only
     * checked where checkInterruption2 is called, so a page or push batch already in flight
     * finishes first.
     */
    private boolean mSyncCanceled = false;
    /**
     * Checked exception used only to unwind the pull and push loops. onPerformBrivaTorSync catches
     * it and just logs, so a canceled pass records no error stats and skips
     * CallLogProvider.finishSync.
     */
    private class CancelException extends Exception {
        public CancelException(String msg) {
            super(msg);
        }
    }

    // one bind id per SIM slot, -1 when the slot is not synced
    private long[] mBindIds = new long[2];

    public CallLogSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize, "brivator");
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        XLogger.warn("CallLogSync:Adapter", "onSyncCanceled()");
        // Only raises the flag; the running pass notices it at its next checkInterruption2 call.
        mSyncCanceled = true;
    }

    public void checkInterruption2() throws CancelException {
        // Either the adapter's own cancel flag or a thread interrupt counts as a cancel request;
        // isInterrupted reads the interrupt status without clearing it.
        if (mSyncCanceled || Thread.currentThread().isInterrupted()) {
            XLogger.warn("CallLogSync:Adapter",
                    String.format("checkInterruption(): mSyncCanceled=%s, interrupted=%s",
                            mSyncCanceled, Thread.currentThread().isInterrupted()));
            throw new CancelException("Sync will be canceled!");
        }
    }

    /**
     * Runs one full sync pass and maps failures onto SyncResult stats. I/O, illegal block size,
     * bad padding and any other unlisted exception count as I/O errors. JSON, parse and
     * illegal-argument errors count as parse errors. CloudServerException is rethrown to the
     * caller.
     */
    protected void onPerformBrivaTorSync(Bundle extras) throws CloudServerException {
        XLogger.info("CallLogSync:Adapter","onPerformBrivaTorSync() begin...");
        // Stops early when hasCallLogPermission reports that the call-log permissions still need
        // to be requested.
        if (this.hasCallLogPermission(this.mContext)) {
            XLogger.warn("CallLogSync:Adapter","No permission! Sync stops!");
            return;
        }
        if (mAccount == null) {
            XLogger.warn("CallLogSync:Adapter","Account should not be null!");
            return;
        }
        try {
            // Cleared here so that a cancel left over from an earlier pass does not abort this
            // one.
            mSyncCanceled = false;
            // loadBindIds must run first, because upgradeApi and sync2 both skip every slot whose
            // mBindIds entry is still -1.
            loadBindIds();
            upgradeApi();
            sync2(extras);
            // Reached only when every step above finished without throwing, so a canceled or
            // failed pass never calls finishSync.
            CallLogProvider.finishSync(mContext);
        } catch (CloudServerException e) {
            XLogger.error("CallLogSync:Adapter", "BrivaTorServerException: "+e.toString());
            throw e;
        } catch (CancelException e) {
            e.printStackTrace();
            XLogger.error("CallLogSync:Adapter", "Sync is canceled!");
        } catch (IOException e) {
            XLogger.error("CallLogSync:Adapter", "IOException", e);
            ++mSyncResult.stats.numIoExceptions;
        } catch (ParseException e) {
            XLogger.error("CallLogSync:Adapter", "ParseException", e);
            ++mSyncResult.stats.numParseExceptions;
        } catch (JSONException e) {
            XLogger.error("CallLogSync:Adapter", "JSONException", e);
            ++mSyncResult.stats.numParseExceptions;
        } catch (IllegalArgumentException e) {
            XLogger.error("CallLogSync:Adapter", "IllegalArgumentException", e);
            ++mSyncResult.stats.numParseExceptions;
        } catch (IllegalBlockSizeException e) {
            XLogger.error("CallLogSync:Adapter", "IllegalBlockSizeException", e);
            ++mSyncResult.stats.numIoExceptions;
        } catch (BadPaddingException e) {
            XLogger.error("CallLogSync:Adapter", "BadPaddingException", e);
            ++mSyncResult.stats.numIoExceptions;
        }catch (Exception e) {
            e.printStackTrace();
            ++mSyncResult.stats.numIoExceptions;
        }
        XLogger.info("CallLogSync:Adapter","onPerformBrivaTorSync() end...");
    }

    /**
     * Calls prepareSync and CallLogProvider.prepare, then resets each slot to -1. A bind id is
     * fetched only when that slot has a ticket in mTickets, a SIM id, and call-log sync enabled.
     * For example, with a ticket only for slot 0, mBindIds ends as {id, -1}.
     */
    private void loadBindIds() throws CloudServerException {
        prepareSync();
        CallLogProvider.prepare(this.mContext);
        for (int i = 0; i < mBindIds.length; i++) {
            mBindIds[i] = -1;
            String simId = CloudTelephonyManager.getSimId(this.mContext, i);
            if (!TextUtils.isEmpty(this.mTickets[i])
                    && !TextUtils.isEmpty(simId)
                    && CloudSyncUtils.getSyncEnabledWithActivation(
                            this.mContext, this.mAccount, "call_log", i)) {
                mBindIds[i] = BindIdManager.fetchBindId(this.mContext,
                        mTickets[i], mAccount, mExtToken,
                        mSyncResult, simId, i);
            }
        }
    }

    /**
     * For each bound slot, pulls and then pushes. When extras carries provider=true, the pull and
     * endCallLogResync are skipped and only the push runs.
     */
    private void sync2(Bundle extras) throws ClientProtocolException, IOException, JSONException,
            IllegalBlockSizeException, BadPaddingException, CloudServerException,
            CancelException {
        XLogger.debug("CallLogSync:Adapter","sync(): begin...");
        boolean isSyncThroughProvider = extras.getBoolean("provider");
        TimingLogger timingLogger = new TimingLogger("CallLogSync", "sync()");
        CallLogProvider.beginSync(this.mContext);
        for (int simSlot = 0; simSlot < 2; ++simSlot) {
            long bindId = mBindIds[simSlot];
            if (bindId != -1) {
                if (!isSyncThroughProvider) {
                    pullBySlot(bindId, simSlot);
                    timingLogger.addSplit("pull for slot " + simSlot);
                    // Runs after the slot's pull finishes. It pairs with the beginCallLogResync
                    // call that pullBySlot makes when the stored syncTag is "0".
                    CallLogProvider.endCallLogResync(this.mContext, bindId);
                    timingLogger.addSplit("endCallLogResync");
                }
                pushBySlot2(simSlot, bindId, false);
                timingLogger.addSplit("push for slot " + simSlot);
            }
        }
        // Picks the first slot that has a bind id and pushes once more through the absent-slot
        // assignment. If neither slot is bound, slot 0's -1 skips that push. For example, {-1, 42}
        // selects slot 1 with bind id 42.
        int absentSimSlot = 0;
        for (int simSlot = 0; simSlot < 2; ++simSlot) {
            if (this.mBindIds[simSlot] != -1) {
                absentSimSlot = simSlot;
                break;
            }
        }
        long absentBindId = this.mBindIds[absentSimSlot];
        if (absentBindId != -1) {
            XLogger.debug("CallLogSync:Adapter",
                    String.format("sync(): absentSimSlot=%d, absentBindId=%d",
                            absentSimSlot, absentBindId));
            pushBySlot2(absentSimSlot, absentBindId, true);
            timingLogger.addSplit("push for absent slot " + absentSimSlot);
        }
        timingLogger.dumpToLog();
        XLogger.debug("CallLogSync:Adapter","sync(): end...");
    }

    /**
     * Before each push round, assigns the bind id to pending local rows, using the absent-slot
     * variant when asked. Repeats while pushAnyCallLogs reports that it found rows, capped at 100
     * rounds, so rows that keep coming back cannot loop without end.
     */
    private void pushBySlot2(int simSlot, long bindId, boolean isAbsentSlot)
            throws IllegalBlockSizeException, BadPaddingException, CloudServerException,
            CancelException, JSONException, IOException {
        XLogger.debug("CallLogSync:Adapter",
                String.format("pushBySlot(): slotId=%d, bindId=%d", simSlot, bindId));
        int i =0;
        do {
            ++i;
            if (isAbsentSlot)
                CallLogProvider.assignBindIdForAbsentSlot(this.mContext, simSlot, bindId);
            else
                CallLogProvider.assignBindId(this.mContext, simSlot, bindId);
        } while (this.pushAnyCallLogs(bindId, simSlot) && i < 100);
    }

    /**
     * When shouldPullFromServer allows it, pulls pages until the server reports the last page or
     * returns an unchanged syncTag. Each entry is applied to the local call log through one
     * BatchOperation that is flushed at 100 pending operations.
     */
    private void pullBySlot(long bindId, int simSlot) throws ClientProtocolException,
            IllegalBlockSizeException,
            BadPaddingException, IOException, JSONException,
            CloudServerException, CancelException {

        XLogger.info("CallLogSync:Adapter",
                String.format("pull(): simSlot=%d begin...", simSlot));
        if (CloudSyncUtils.shouldPullFromServer(
                this.mContext, "brivator.calllog.sync",
                bindId, 0)) {

            long pullTimeStart = System.currentTimeMillis();

            BatchOperation batchOperation = new BatchOperation(
                    this.mContext.getContentResolver(), "call_log");
            while (true) {
                // Re-read on every iteration, because a non-final page and a 52000 reply each
                // store a new key that the next request must use.
                String getSyncState = CallLogSyncAdapter.getSyncKey(
                        this.mContext, this.mAccount, bindId);
                XLogger.debug("CallLogSync:Adapter","Last sync state: " + getSyncState);
                JSONObject syncState = CallLogSyncAdapter.parseSyncState(getSyncState);
                String syncTag = syncState.optString("syncTag");
                String syncExtraInfo = syncState.optString("syncExtraInfo");
                // A syncTag of "0" starts from scratch: a local resync begins and any stored extra
                // info is not sent with the request.
                if ("0".equals(syncTag)) {
                    XLogger.info("CallLogSync:Adapter","resync data from synctag equal 0");
                    CallLogProvider.beginCallLogResync(this.mContext, bindId);
                    syncExtraInfo = "";
                }
                String jsonString = fetchCallLogPage(bindId, syncTag, syncExtraInfo);
                JSONObject jsonResponse = new JSONObject(jsonString);
                int code = jsonResponse.getInt("code");
                switch(code)
                {
                case 0:
                    JSONObject dataJson = jsonResponse.getJSONObject("data");
                    List<CallLogEntry> orgCallLogList
                    = CallLogCodec.parseCallLogs(dataJson, bindId);
                    XLogger.debug("CallLogSync:Adapter",
                            String.format("pull(): lastSyncTag=%s, count=%d",
                                    syncTag, orgCallLogList.size()));
                    for(CallLogEntry entry : orgCallLogList)
                    {
                        CallLogProvider.applyPulledCallLog(this.mContext, entry, simSlot, batchOperation);
                        // Flushing at 100 keeps each batch bounded; whatever remains is flushed
                        // when the page is finished.
                        if (batchOperation.size() >= 100) {
                            batchOperation.execute();
                        }
                    }
                    String newSyncTag = dataJson.getString("syncTag");
                    String newSyncExtraInfo = dataJson.getString("syncExtraInfo");
                    boolean lastPage = dataJson.getBoolean("lastPage");
                    if(lastPage) {
                        // Only on the last page, and only when the server includes the flag, is
                        // its value written to the contacts provider's partial_calls path.
                        if (dataJson.has("isInitSyncWithPartialResult")) {
                            boolean isInitSyncWithPartialLog = dataJson
                                    .getBoolean("isInitSyncWithPartialResult");
                            ContentValues values = new ContentValues();
                            values.put("partialCallsKey", isInitSyncWithPartialLog);
                            this.mContext.getContentResolver().update(
                                    ContactsContract.AUTHORITY_URI.buildUpon()
                                    .appendPath("partial_calls").build(), values, null,
                                    null);
                        }
                    }
                    XLogger.debug("CallLogSync:Adapter",
                            String.format("pull(): lastPage=%s, syncTag=%s,",
                                    lastPage, newSyncTag));
                    // Ends the pull on the last page or when the tag did not advance. Here the new
                    // tag, parsed as a long, updates the local watermark; setSyncKey is not called
                    // on this path.
                    if (syncTag.equals(newSyncTag) || lastPage) {
                        XLogger.info("CallLogSync:Adapter",
                                "Same sync tag or lastPage is "+lastPage+", so break");
                        CloudSyncUtils.clearShouldPullAndUpdateLocalWatermark(this.mContext, 
                                Long.parseLong(newSyncTag),
                                "brivator.calllog.sync", bindId, 0);
                        if (batchOperation.size() > 0) {
                            batchOperation.execute();
                        }
                        long syncDuration = System.currentTimeMillis() - pullTimeStart;
                        XLogger.debug("CallLogSync:Adapter",
                                String.format("pull(): simSlot=%d, time=%d ms",
                                        simSlot, syncDuration));
                        return;
                    }
                    else {
                        // Pending operations are flushed before the new tag is saved, so if the
                        // flush throws, the stored tag still points at the page that failed.
                        if (batchOperation.size() > 0) {
                            batchOperation.execute();
                        }
                        setSyncKey(this.mContext, this.mAccount, bindId, newSyncTag,
                                newSyncExtraInfo);
                    } break;
                default:
                    // 52000: server asks for a full resync
                    if (code == 52000) {
                        XLogger.info("CallLogSync:Adapter","Server response resync");
                        // Resetting the tag to "0" makes the next iteration start a resync from
                        // the beginning.
                        setSyncKey(this.mContext, this.mAccount, bindId, "0", "");
                    } else {
                        // Any other code aborts the pull with a JSONException, which
                        // onPerformBrivaTorSync counts as a parse error.
                        throw new JSONException((new StringBuilder("getResponseJsonCallLog(): code=")
                                .append(code).append(", response=")
                                .append(jsonResponse.getString("description"))).toString());
                    }
                }
                // Checked once per page, after that page's rows and key are stored, so a canceled
                // pull can resume from the saved tag.
                checkInterruption2();
            }
        }
        XLogger.info("CallLogSync:Adapter",
                String.format("pull(): should not pull from server... simSlot=%d",
                        simSlot));
    }

    /**
     * Formats the pull URL with the bind id and sends the current syncTag and syncExtraInfo with a
     * fixed page limit of 50 through Request.secureGet, returning the raw response body.
     */
    private String fetchCallLogPage(long bindId, String syncTag, String syncExtraInfo)
            throws ClientProtocolException, IOException, JSONException,
            IllegalBlockSizeException, BadPaddingException, CloudServerException,
            CancelException {

        String urlString = String.format(CallLogUrls.URL_PULL,
                bindId);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("syncTag", syncTag);
        paramsMap.put("limit", String.valueOf(50));
        paramsMap.put("syncExtraInfo", syncExtraInfo);
        return Request.secureGet(mAccount.name, mExtToken, urlString, paramsMap);
    }

    /**
     * Posts the rows from queryCallLogsToPush in batches of 10 and applies each entry of the
     * server's reply locally. Returns true whenever there was at least one row, even if a batch
     * failed with an invalid bind id.
     */
    private boolean pushAnyCallLogs(long bindId, int simSlot) throws ClientProtocolException,
            IOException, JSONException, IllegalBlockSizeException,BadPaddingException,
            CloudServerException, CancelException {

        long startTime = System.currentTimeMillis();
        boolean hasCall = false;

        ArrayList<CallLogEntry> records = CallLogProvider.queryCallLogsToPush(this.mContext, bindId);
        int maxBatch = 10;
        int size = records.size();
        int batchCount = 0;
        int count = 0;

        if (size > 0) {
            // One extra batch covers the remainder. For example, 25 rows give 3 batches of 10, 10
            // and 5. 20 rows also give 3 batches, but the last has count 0 and is skipped below.
            batchCount = size / maxBatch + 1;
        }

        if (batchCount > 0) {
            hasCall = true;
        }

        if (hasCall) {
            try {
                BatchOperation batchOperation = new BatchOperation(
                        this.mContext.getContentResolver(), "call_log");

                for (int i = 0; i < batchCount; i++) {
                    int start = i * maxBatch;
                    count = (i == batchCount - 1) ? (size % maxBatch) : maxBatch;
                    if (count > 0) {
                        XLogger.verbose("CallLogSync:Adapter", String.format(
                                "push(): simSlot=%d, batch=%d", simSlot, i + 1));

                        String responseString = postBatch(records.subList(start,
                                start + count));
                        JSONObject jsonResponse = CallLogCodec.parseResponse(responseString);
                        List<CallLogEntry> orgCallLogList = CallLogCodec
                                .parsePushedCallLogs(jsonResponse);
                        for (CallLogEntry orgCallLog : orgCallLogList) {
                            CallLogProvider.applyPushedCallLog(this.mContext, orgCallLog,
                                    simSlot, batchOperation);
                            if (batchOperation.size() >= 100) {
                                batchOperation.execute();
                            }
                        }
                    }
                }

                if (batchOperation.size() > 0) {
                    batchOperation.execute();
                }

            } catch (InvalidBindIdException e) {
                XLogger.error("CallLogSync:Adapter", "push(): simSlot=" + simSlot
                                + ", error=" + e.getMessage());
                CallLogBinder.clearBindId(this.mContext);
            }

        }

        long endTime = System.currentTimeMillis();
        long syncDuration = endTime - startTime;
        XLogger.debug("CallLogSync:Adapter", String.format(
                "push(): simSlot=%d, pushAnyCallLogs=%s, time=%d ms", simSlot, hasCall,
                syncDuration));

        // Checked after every push round, so pushBySlot2's loop stops with a CancelException once
        // a cancel arrives.
        checkInterruption2();

        return hasCall;
    }

    /**
     * Encodes the whole batch with CallLogCodec into a single batchContent parameter and posts it
     * to the push URL through Request.securePost.
     */
    private String postBatch(List<CallLogEntry> records) throws ClientProtocolException,
            IOException, JSONException, IllegalBlockSizeException,BadPaddingException,
            CloudServerException, CancelException {

        String urlString = CallLogUrls.URL_PUSH;
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("batchContent",
                CallLogCodec.buildBatchContent(this.mAccount, records));
        return Request.securePost(this.mAccount.name, mExtToken,
                urlString, paramsMap);
    }

    /**
     * see also {@link #setSyncKey(Context, Account, long, String, String)}.
     */
    public static String getDefaultSyncKey(Context context, Account account) throws IOException {
        // Matches the "0" that getSyncKey falls back to when nothing is stored for a bind id.
        return "0";
    }

    /**
     * Decodes the stored bytes with the platform default charset. An absent or empty value yields
     * "0", and any store failure is rethrown as an IOException.
     */
    private static String getSyncKey(Context context, Account account, long bindId)
            throws IOException {
        byte[] syncKey = null;
        String sValue = "0";
        synchronized (sKeyLock) {
            try {
                syncKey = SyncKeyStore.get(context, account, String.valueOf(bindId));
                if (syncKey != null && syncKey.length > 0) {
                    sValue = new String(syncKey);
                }
                XLogger.debug("CallLogSync:Adapter",
                        "Get sync key for bindId: " + sValue + ", " + bindId);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException("Can't get sync key from CallLogProvider");
            }
        }
        return sValue;
    }

    private static void setSyncKey(Context context, Account account, long bindId,
            String syncTag, String syncExtraInfo) throws IOException {
        // Stays empty only if buildSyncState fails; empty bytes are then stored, and the next
        // getSyncKey returns "0".
        String value = "";
        JSONObject syncState = buildSyncState(syncTag, syncExtraInfo);
        if (syncState != null) {
            value = syncState.toString();
        }
        synchronized (sKeyLock) {
            try {
                SyncKeyStore.set(context, account,
                        String.valueOf(bindId), value.getBytes());
                XLogger.debug("CallLogSync:Adapter",
                        "Set sync key for bindId(syncTag, extraSyncInfo, bindId): " + syncTag
                                + ", " + syncExtraInfo + ", " + bindId);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException("Can't set sync key in CallLogProvider");
            }
        }

    }

    /**
     * Produces the stored state: syncTag, syncExtraInfo and version 3. upgradeApi looks for the
     * "version" and "syncExtraInfo" texts to tell this form from older values. Returns null if a
     * put throws.
     */
    private static JSONObject buildSyncState(String syncTag, String extraInfo) {
        JSONObject syncState = new JSONObject();
        try {
            syncState.put("syncTag", syncTag);
            syncState.put("syncExtraInfo", extraInfo);
            syncState.put("version", 3);
        } catch (JSONException e) {
            e.printStackTrace();
            syncState = null;
        }
        return syncState;
    }

    /**
     * Rewraps a parse failure with a message prefix; the caller still receives a JSONException.
     */
    private static JSONObject parseSyncState(String json) throws JSONException {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new JSONException((new StringBuilder("getSyncStateJSON() failed: "))
                            .append(e.getMessage()).toString());
        }
    }

    /**
     * For every bound slot whose stored key lacks the text "version" or "syncExtraInfo", asks the
     * server to upgrade it. The check is a substring match on the raw string, so a plain tag such
     * as the default "0" qualifies. Returns true whenever it completes without throwing.
     */
    private boolean upgradeApi() throws JSONException, ClientProtocolException,
            IOException, JSONException, IllegalBlockSizeException, BadPaddingException,
            CloudServerException, CancelException {
        XLogger.debug("CallLogSync:Adapter","upgradeAPI");
        for (int i = 0; i < this.mBindIds.length; i++) {
            if (this.mBindIds[i] == -1) continue;
            String currentSyncTag = CallLogSyncAdapter.getSyncKey(this.mContext
                    , this.mAccount, this.mBindIds[i]);
            if (!currentSyncTag.contains("version")
                    || !currentSyncTag.contains("syncExtraInfo")) {
                XLogger.info("CallLogSync:Adapter",
                        (new StringBuilder("upgradeToVersion3 for slot ")).append(i)
                                .append(", bindId: ").append(this.mBindIds[i]).toString());
                upgradeToVersion32(
                        currentSyncTag, this.mBindIds[i]);
            }
        }
        return true;

    }

    /**
     * Sends the old tag to the upgrade URL. Code 0 keeps that tag and stores it with the returned
     * syncExtraInfo, and 52000 resets the tag to "0". Any other code is logged and raised as a
     * JSONException, which the catch below absorbs, leaving the old key in place.
     */
    private void upgradeToVersion32(String syncTag, long bindId)
            throws ClientProtocolException,
            IOException, JSONException, IllegalBlockSizeException, BadPaddingException,
            CloudServerException, CancelException {
        String urlString = CallLogUrls.URL_UPGRADE;
        Map<String,
                String> paramsMap = new HashMap<String, String>();
        paramsMap.put("syncTag", syncTag);

        String responseString = Request.secureGet(mAccount.name, mExtToken, urlString,
                paramsMap);
        try {
            JSONObject jsonResponse = new JSONObject(responseString);
            int code = jsonResponse
                    .getInt("code");
            switch (code) {
                case 0:
                    JSONObject result = jsonResponse.getJSONObject("data");
                    String syncExtraInfo = result.optString("syncExtraInfo");
                    setSyncKey(
                            this.mContext, this.mAccount, bindId,
                            syncTag, syncExtraInfo);
                    break;
                case 52000:
                    setSyncKey(this.mContext,
                            this.mAccount, bindId, "0", "");
                    break;
                default:
                    XLogger.error("CallLogSync:Adapter",
                            (new StringBuilder("upgradeToVersion3 failed: code=")).append(
                                    code).append(", response=")
                                    .append(jsonResponse.getString("description")).toString());
                    throw new JSONException((new StringBuilder("upgradeToVersion3(): code=")).append(
                            code).append(", response=")
                            .append(jsonResponse.getString("description")).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns PermissionUtils.shouldRequestPermissions for the read and write call-log
     * permissions, so true means they still need to be requested.
     */
    private boolean hasCallLogPermission(Context context) {
        return PermissionUtils.shouldRequestPermissions(context, new String[] {
                "android.permission.READ_CALL_LOG",
                "android.permission.WRITE_CALL_LOG"
        });
    }
}
