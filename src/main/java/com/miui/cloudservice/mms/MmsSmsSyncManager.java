/*
 * Runs one SMS/MMS sync pass against the cloud for a single local number. sync() registers the SIM
 * card and gets a bind id, checks wild SIM cards, uploads SMS, uploads MMS, downloads messages and
 * then MMS parts, stopping at the first step that fails. download() walks every local SIM-card row
 * and pages messages from the server by a stored marker until the marker stops changing. Each page
 * goes to parseDownloadJson(), which turns the entries into content-provider batches. The syncers
 * and mBindId are set only inside sync(), and download() and parseDownloadJson() rely on them, so
 * both depend on sync() having run first.
 */
package com.miui.cloudservice.mms;

import miui.cloud.LogTag;
import android.accounts.Account;
import android.content.ContentProviderOperation;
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
import java.util.HashSet;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;
import miui.telephony.PhoneNumberUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MmsSmsSyncManager {
	
	/**
	 * Indices into SIM_CARD_PROJECTION, which must keep its order of _id 0, bind_id 1, marker1 2
	 * and marker2 3.
	 */
	private static final int MARKER1_COLUMN_INDEX = 2;
	private static final int MARKER2_COLUMN_INDEX = 3;
	private static final int BIND_ID_COLUMN_INDEX = 1;
	private static final int ID_COLUMNID_COLUMN_INDEX = 0;
	private static final String[] SIM_CARD_PROJECTION = {"_id" ,"bind_id", "marker1", "marker2"};
	
	// Set of source ids of messages downloaded in this run
    private final HashSet<String> mExistingIds = Sets.newHashSet();
	
	private final ContentResolver mResolver;
	
	private final Context mContext;
    private final Account mAccount;
    private final String mNumber;
    private final String mTicket;
    private final ExtendedAuthToken mExtToken;
    private final boolean mOnlySyncMmsOnWifi;
    private final SyncResult mSyncResult;
    
    /**
     * Built anew on every sync() call and null until then; download() uses mSimCardSyncer, and
     * parseDownloadJson() uses mSmsSyncer and mMmsSyncer.
     */
    private SimCardSyncer mSimCardSyncer;
    private SmsSyncer mSmsSyncer;
    private MmsSyncer mMmsSyncer;
    
    /**
     * Bind id that registerSimCard returned for mNumber; -1 ends sync() at once, and download()
     * compares each SIM row's bind_id against it.
     */
    private long mBindId;
    
	public MmsSmsSyncManager(Context context, Account account, String number, String ticket,
            ExtendedAuthToken extToken, boolean onlySyncMmsOnWifi,SyncResult syncResult){
		mContext = context;
        mResolver = context.getContentResolver();
        mAccount = account;
        mNumber = number;
        mTicket = ticket;
        mExtToken = extToken;
        mOnlySyncMmsOnWifi = onlySyncMmsOnWifi;
        mSyncResult = syncResult;
	}
	
	/**
	 * Each stage runs only if every earlier one succeeded; the result is false on the first failed
	 * stage, and MiCloudServerException propagates to the caller.
	 */
	public boolean sync() throws MiCloudServerException{
		boolean result = true;
    	
		mSimCardSyncer = new SimCardSyncer(mContext, mResolver, mTicket, mAccount, mExtToken, mSyncResult); 
        mBindId = mSimCardSyncer.registerSimCard(mNumber);
        if(mBindId == -1){
        	result = false;
        }else if(!mSimCardSyncer.checkForWildSimCards(mBindId)){
        	//wild sim sync fail
        	result = false;
        }else{
	    	mSmsSyncer = new SmsSyncer(mResolver, mBindId, mAccount, mExtToken, mSyncResult);
	    	if(!mSmsSyncer.uploadSms()){
	    		// upload sms fail
	    		result = false;
	    	}else{
		    	mMmsSyncer = new MmsSyncer(mContext, mResolver, mBindId, mAccount, mExtToken, mSyncResult, mOnlySyncMmsOnWifi);
				// The || short-circuits, so download() is skipped when uploadMms fails and
				// downloadMmsParts() is skipped when download fails.
				if(!mMmsSyncer.uploadMms() || !download() || !mMmsSyncer.downloadMmsParts() ){
					result = false;
				}
	    	}
        }
        
        return result;
	}
	
	/**
	 * Returns true only when every SIM-card row has paged to a stable marker and every page parsed
	 * and wrote without error; any failure returns false at once.
	 */
	public boolean download() throws MiCloudServerException{
        LogTag.v("Start downloading...");

        // The value 2 marks a pending request to download wild messages; the request is cleared by
        // writing 3 once the whole download succeeds.
        int syncWildMsgState = Settings.System.getInt(mContext.getContentResolver(), "mms_sync_wild_msg_state", 0);
        if (syncWildMsgState == 2) {
            LogTag.v("There is a pending request to download wild messages.");

            // Every SIM card the server knows gets a local row with its number and bind_id if none
            // exists yet, so the loop below pages it too.
            JSONArray array = mSimCardSyncer.getAllSimCards();
            if (array == null) {
            	return false;
            }
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String address = object.getString("address");
                    long bindId = object.getLong("bindId");
                    LogTag.v("Phone " + PhoneNumberUtils.maskPhoneNumber(address, 1) + " with bind-id " + bindId);
                    Cursor c = mResolver.query(Constants.SIM_CARD_URI, SIM_CARD_PROJECTION,
                            "bind_id=" + bindId, null, null);
                    if (c == null) {
                        LogTag.e("Failed to access sim-card info in database");
                        mSyncResult.stats.numIoExceptions++;
                        return false;
                    }
                    try {
                        if (!c.moveToFirst()) {
                            LogTag.v("Added card info of bind-id " + bindId);
                            ContentValues v = new ContentValues();
                            v.put("number", address);
                            v.put("bind_id", bindId);
                            mResolver.insert(Constants.SIM_CARD_URI, v);
                        }
                    } finally {
                        c.close();
                    }
                }
            } catch (JSONException e) {
            	LogTag.ex(e);
            	mSyncResult.stats.numParseExceptions++;
            	return false;
            }
        }

        // Reads every local SIM-card row, including any inserted just above.
        Cursor c = mResolver.query(Constants.SIM_CARD_URI, SIM_CARD_PROJECTION, null, null, null);
        if (c == null) {
        	LogTag.e("Failed to access sim-card info in database");
        	mSyncResult.stats.numIoExceptions++;
            return false;
        }

        mExistingIds.clear();
        
        try {
            // Rewinds before the loop so that moveToNext() starts at the first row.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
            	// a sim card syncing
                long simId = c.getLong(ID_COLUMNID_COLUMN_INDEX);
                long bindId = c.getLong(BIND_ID_COLUMN_INDEX);
                // noInsertion holds for another card's row when no wild request is pending; such a
                // row resumes from marker2 and only updates existing messages, while this card's
                // row (or any row during a wild request) resumes from marker1 and inserts.
                // Example: mBindId 5, row bind_id 7, state 0 gives noInsertion true and the
                // marker2 column.
                String lastMarker = "-1";
                boolean noInsertion = bindId != mBindId
                        && syncWildMsgState != 2;
                String marker = c.getString(
                        noInsertion ? MARKER2_COLUMN_INDEX
                            : MARKER1_COLUMN_INDEX);
                
                LogTag.v(String.format("download: Downloading messages for SimCard %d: bindId=%d, marker=%s, noInsert=%s",
                		simId, bindId, marker, noInsertion));
                
                // download from server
                while (!TextUtils.equals(marker, lastMarker)) { // sync until no new messages are downloaded
                    // Checked before each page request so that a cancelled sync stops between
                    // requests.
                    if (Thread.currentThread().isInterrupted()) {
                    	LogTag.w("Sync interrupted!");
                    	return false;
                    }
                    lastMarker = marker;
                    String result = null;
                    LogTag.v("Syncing from " + lastMarker);
                    try {
                    	String url = Constants.CLOUD_SITE + String.format("/mic/sms/v2/user/%s/bindId/%d/full", mAccount.name, bindId);
                    	result = MmsSmsUtils.download(url, mExtToken, mAccount, lastMarker, null);
                    } catch (IOException e) {
                    	LogTag.ex(e);
                    	mSyncResult.stats.numIoExceptions++;
                    	return false;
                    } catch (IllegalBlockSizeException e) {
                    	LogTag.ex(e);
                    	mSyncResult.stats.numParseExceptions++;
                    	return false;
                    } catch (BadPaddingException e) {
                    	LogTag.ex(e);
                    	mSyncResult.stats.numParseExceptions++;
                    	return false;
                    }
                    
                    // An empty response fails the whole download.
                    if (TextUtils.isEmpty(result)) {
                   	 	LogTag.w("No response from server. Bail.");
                   	 	return false;
                    }
                    // Response contains json encoded messages with new marker
                    LogTag.v("Parsing downloaded messages...");
                    try {
                   	 	 JSONObject o = new JSONObject(result);
                         // The marker moves forward and is saved only after the page has parsed
                         // and its batches were written, so a page that fails is fetched again
                         // from the old marker on a later run.
                         if (parseDownloadJson(o, noInsertion)) {
                        	 // change marker
                        	 marker = o.getJSONObject("data").getString("syncTag");
                             // write to database
                             ContentValues v = new ContentValues();
                             // marker2 is always advanced, but marker1 only when inserting, so
                             // marker1 lags for rows that were only updated.
                             v.put("marker2", marker);
                             if (!noInsertion) {
                                 v.put("marker1", marker);
                             }
                             // The row is matched by its _id, not by bind_id.
                             mResolver.update(Constants.SIM_CARD_URI, v, "_id=" + simId, null);
                             LogTag.v("Synced SimCard " + simId + " from marker: " + lastMarker + " to " + marker);
                         } else {
                             return false;
                         }
                    } catch (JSONException e) {
                    	LogTag.ex(e);
                    	mSyncResult.stats.numParseExceptions++;
                    	return false;
                    }
               }
            }
        } finally {
        	c.close();
        }

        // Reached only when every row succeeded; an early return leaves the state at 2, so the
        // wild download is requested again on the next run.
        if (syncWildMsgState == 2) {
        	LogTag.v("clear request of downloading wild messages.");
            Settings.System.putInt(mContext.getContentResolver(), "mms_sync_wild_msg_state",
                    3);
        }

        return true;
    }

	/**
	 * Applies one downloaded page to the local SMS and MMS stores. It returns false on "error", on
	 * a JSON error or when a batch write fails; any other result value returns true, and only "ok"
	 * writes anything.
	 */
	public boolean parseDownloadJson(JSONObject o, boolean noInsertion){
        try {
        	 // optString and optInt give "" and 0 for missing keys, so the equals checks below
        	 // cannot meet null.
        	 String result = o.optString("result");
             int code = o.optInt("code");
             String description = o.optString("description");
             LogTag.v("result=" + result + " code=" + code + " description=" + description);
             if (result.equals("ok")) {
            	 // Integrate downloaded messages into local database
                 JSONObject data = o.getJSONObject("data");
                 JSONArray entries = data.getJSONArray("entries");
                 LogTag.v("Integrating " + entries.length() + " messages downloaded.");
                 ArrayList<ContentProviderOperation> smsBatchOperations = new ArrayList<ContentProviderOperation>();
                 ArrayList<ContentProviderOperation> mmsBatchOperations = new ArrayList<ContentProviderOperation>();
                 ArrayList<String> pduLinks = new ArrayList<String>();
                 int batchSize = 0;
                 for (int i = 0; i < entries.length(); i++) {
                	 JSONObject entry = entries.getJSONObject(i);
                	 boolean deleted = entry.optBoolean("deleted");
                     String source = entry.optString("id");
                     // A repeated source id is only logged; the entry is still applied.
                     if (mExistingIds.contains(source)) {
                         LogTag.e("duplicated source id " + source);
                     } else {
                         mExistingIds.add(source);
                     }
                     // Deletions select rows by source; a deleted entry with an empty source is
                     // skipped.
                     if (deleted) {
                    	 if (!TextUtils.isEmpty(source)) {
                    		 int type = entry.optInt("type");
                    		 // Type 0 is SMS; every other type is handled as MMS.
                    		 if (type == 0) { // sms
                                 ContentProviderOperation op = ContentProviderOperation.newDelete(Constants.SMS_URI)
                                         .withSelection("source=?", new String[] { source }).build();
                                 smsBatchOperations.add(op);
                             } else {
                                 ContentProviderOperation op = ContentProviderOperation.newDelete(Constants.MMS_URI)
                                         .withSelection("source=?", new String[] { source }).build();
                                 // Adds null so pduLinks stays one-to-one with mmsBatchOperations.
                                 pduLinks.add(null);
                                 mmsBatchOperations.add(op);
                             }
                         } else {
                             LogTag.w("Downloaded an deleted entry with source==null");
                         }
                     } else {
                    	 int type = entry.optInt("type");
                         if (type == 0) { // sms
                             // A null result means the entry cannot be stored and is skipped.
                             ContentValues v = SmsSyncer.makeSmsEntryValues(mAccount, entry);
                             if (v != null) {
                                 ContentProviderOperation op;
                                 // With noInsertion, addresses are dropped and the existing row
                                 // with this source is updated; otherwise a new row is inserted.
                                 if (noInsertion) {
                                     v.remove("addresses");
                                     op = ContentProviderOperation.newUpdate(Constants.SMS_INSERT_URI)
                                             .withSelection("source=?", new String[] { source }).withValues(v).build();
                                 } else {
                                     op = ContentProviderOperation.newInsert(Constants.SMS_INSERT_URI).withValues(v).build();
                                 }
                                 smsBatchOperations.add(op);
                             }
                         } else {
                             ContentValues v = mMmsSyncer.makeMmsEntryValues(entry, null, -1);
                             if (v != null) {
                                 ContentProviderOperation op;
                                 if (noInsertion) {
                                     v.remove("addresses");
                                     op = ContentProviderOperation.newUpdate(Constants.MMS_INSERT_URI)
                                             .withSelection("source=?", new String[] { source }).withValues(v).build();
                                 } else {
                                     op = ContentProviderOperation.newInsert(Constants.MMS_INSERT_URI).withValues(v).build();
                                 }
                                 mmsBatchOperations.add(op);
                                 String pduLink = entry.optString("pduLink", null);
                                 pduLinks.add(pduLink);
                                 if (pduLink != null) {
                                     // batchSize counts only MMS that carry a pdu link; on the
                                     // 10th, 20th and so on, the accumulated MMS operations are
                                     // written at once.
                                     if (++batchSize % 10 == 0) {
                                         // write a batch of every 10 MMS with pdu links
                                         mMmsSyncer.writeDownloadedMms(mmsBatchOperations);
                                     }
                                 }
                             }
                         }
                     }
                 }
                 // Remaining SMS and MMS operations are written once per page; errors from these
                 // writes return false without raising any SyncResult counter.
                 mSmsSyncer.writeDownloadedSms(smsBatchOperations);
                 mMmsSyncer.writeDownloadedMms(mmsBatchOperations);
             } else if (result.equals("error")) {
                 // The server's reason is only logged before reporting failure.
                 String reason = o.optString("reason");
                 LogTag.w(reason);
                 return false;
             }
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
        
        return true;
   }
}
