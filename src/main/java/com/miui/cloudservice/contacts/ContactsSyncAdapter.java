/*
 * Synchronizes one account's contacts, groups and their photos between the device contacts
 * provider and a remote contact service, using signed and encoded HTTP requests.
 * onPerformBrivaTorSync drives a run: an optional full download, duplicate removal, upload of
 * dirty groups and then dirty raw contacts in batches of 50 (changed photos go up first), and
 * finally a paged download of server changes plus photo files. The download position is a numeric
 * sync key kept in the provider's sync-state table and guarded by a static lock. Tag strings that
 * ContactManager returns while applying upload batches are gathered in a sorted set. Later
 * downloads send them as the filterTag parameter, and a volatile cancel flag is checked between
 * steps and batches.
 */
package com.miui.cloudservice.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.SyncStateContract;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.app.RemoveDuplicateContacts;
import com.xiaomi.accountsdk.utils.CloudCoder;
import miui.net.CloudManager;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.MiCloudSyncAdapterBase;
import miui.net.exception.CloudServiceFailureException;
import miui.net.exception.FileTooLargeException;
import miui.net.exception.MiCloudParameterError;
import miui.net.exception.MiCloudServerException;
import miui.net.micloudrichmedia.BrivaTorRichMediaManager;
import miui.net.micloudrichmedia.UploadData;
import miui.net.micloudrichmedia.UploadEntity;
import miui.net.micloudrichmedia.UploadResult;
import miui.provider.BatchOperation;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSyncAdapter extends MiCloudSyncAdapterBase {

    private static final String TAG = "ContactsSyncAdapter";

    public static final String MI_CLOUD_URL = CloudManager.URL_CONTACT_BASE;

    /**
     * Download endpoint. The %s is filled with the account name, and syncRawContacts appends the
     * query parameters.
     */
    public static final String SYNC_URL = MI_CLOUD_URL + "/mic/contact/v2/user/%s/full";

    /**
     * Endpoint for batched uploads of groups and contacts. Each request posts one encoded array of
     * path/params entries, built by getEncodeGroupData or getEncodeContactData.
     */
    public static final String BATCH_URL = MI_CLOUD_URL + "/mic/contact/v2/user/%s/full/batch";

    /**
     * Guards reading and writing the sync key stored in the contacts provider.
     */
    private static final Object sSyncKeyLock = new Object();
    /**
     * Created on first use by a photo upload or download and then reused by this adapter. It is
     * built from the inherited mAccount field, not from the method's account argument.
     */
    private BrivaTorRichMediaManager mRichMediaManager;
    /**
     * Written by onSyncCanceled, possibly from another thread, and read between steps and batches.
     * Being volatile makes the write visible without locking. It is reset to false at the start of
     * each run.
     */
    private volatile boolean mCanceled = false;

    private final AccountManager mAccountManager;
    private final Context mContext;

    /**
     * Tags returned while applying upload batches in the current run. As a TreeSet, its iteration
     * order and last() follow its sorted order. It is cleared at the start of each run and read by
     * processSyncContact and getFilteredTagParam.
     */
    private Set<String> mSyncedTags;

    public ContactsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize, "brivator");
        mContext = context;
        mAccountManager = AccountManager.get(context);
        mSyncedTags = new TreeSet<String>();
    }

    @Override
    public void onSyncCanceled() {
        // The base class is notified first. The flag only takes effect at the next check, so a
        // request already in progress runs to its end.
        super.onSyncCanceled();
        mCanceled = true;
    }

    public boolean isSyncCanceled() {
        return mCanceled;
    }

    /**
     * Runs one sync using the inherited mAccount and mExtToken. Each checked failure caught below
     * is logged and counted in mSyncResult.stats rather than rethrown, so the run stops at the
     * failing step. MiCloudServerException is not caught and propagates to the caller.
     */
    public void onPerformBrivaTorSync(Bundle extras) throws MiCloudServerException {
        Log("onPerformBrivaTorSync");

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        try {
            mCanceled = false;
            mSyncedTags.clear();

            ContactManager.cleanSyncTag(mContext, mAccount);

            // A key of 0 means no sync-state bytes are stored yet (see getSyncKey).
            long lastSyncMarker = getSyncKey(mContext, mAccount);
            // download everything from the server first when there is no sync key yet
            // or when the last full download did not finish
            boolean shouldFullSync = sp.getBoolean("pref_key_should_full_sync", false);
            if (lastSyncMarker == 0 || shouldFullSync) {
                // The flag is set before downloading and cleared only when both downloads finish
                // without a cancel. A cancel or an exception in between leaves it true, so the
                // next run repeats the full download even though a sync key now exists.
                sp.edit().putBoolean("pref_key_should_full_sync", true).commit();

                if (!mCanceled) processSyncContact(mAccount, mExtToken);
                if (!mCanceled) processSyncPhoto(mAccount, mExtToken);

                if (!mCanceled) {
                    sp.edit().putBoolean("pref_key_should_full_sync", false).commit();
                }
            }

            // Duplicate removal runs after the optional full download and before any upload.
            // Contacts are handled first and groups second.
            RemoveDuplicateContacts.remove(new Account[]{mAccount}, mContext.getContentResolver(), null, true);
            RemoveDuplicateContacts.removeGroups(mAccount, mContext.getContentResolver());

            // Groups are uploaded before contacts. Both fill mSyncedTags, which the following
            // download uses for its filterTag parameter and to raise the final sync key.
            if (!mCanceled) processDirtyGroups(mAccount, mExtToken);
            if (!mCanceled) processDirtyRawContact(mAccount, mExtToken);
            // download the server changes after uploading the local ones
            if (!mCanceled) processSyncContact(mAccount, mExtToken);
            if (!mCanceled) processSyncPhoto(mAccount, mExtToken);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
            ++mSyncResult.stats.numIoExceptions;
        } catch (ParseException e) {
            Log.e(TAG, "ParseException", e);
            ++mSyncResult.stats.numParseExceptions;
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            ++mSyncResult.stats.numParseExceptions;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException", e);
            ++mSyncResult.stats.numParseExceptions;
        } catch (IllegalBlockSizeException e) {
            // The cipher exceptions come from encoding request values or decoding responses with
            // extToken.security, so they are counted as I/O errors.
            Log.e(TAG, "IllegalBlockSizeException", e);
            ++mSyncResult.stats.numIoExceptions;
        } catch (BadPaddingException e) {
            Log.e(TAG, "BadPaddingException", e);
            ++mSyncResult.stats.numIoExceptions;
        } catch (NetworkErrorException e) {
            Log.e(TAG, "NetworkErrorException", e);
            ++mSyncResult.stats.numIoExceptions;
        } catch (CloudServiceFailureException e) {
            Log.e(TAG, "CloudServiceFailureException", e);
            ++mSyncResult.stats.numIoExceptions;
        } catch (FileTooLargeException e) {
            Log.e(TAG, "FileTooLargeException", e);
            ++mSyncResult.stats.numIoExceptions;
        }
    }

    /**
     * Returns true when display photos may be transferred now: either the wifi-only preference is
     * off, or it is on and NetworkUtils reports wifi available. For example, with the preference
     * on and only mobile data, it returns false, and big photos are skipped in both directions.
     */
    private boolean syncDisplayPhoto() {
        boolean syncDisplayPhotoOnWifiOnly = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("pref_key_sync_display_photo_on_wifi_only",
                        ContactCloudSettings.DEFAULT_SYNC_SYNC_DIAPLAY_PHOTO_ON_WIFI);
        return !syncDisplayPhotoOnWifiOnly || NetworkUtils.checkWifiAvailability(mContext);
    }

    /**
     * Uploads the account's dirty groups in batches of 50 and applies each batch's response
     * locally. There are count = len / 50 full passes plus one remainder pass. For len = 120 that
     * gives 50, 50, 20. For len = 100 the third pass has length 0 and is skipped, as is the single
     * pass when len = 0.
     */
    private void processDirtyGroups(Account account, ExtendedAuthToken extToken) throws MiCloudServerException,
            ClientProtocolException, IOException, JSONException, IllegalBlockSizeException, BadPaddingException,
            MiCloudServerException {
        Log("start upload dirty groups");
        int limit = 50;
        ArrayList<SyncGroup> dirtyGroups = ContactManager.getDirtyGroups(mContext, account);
        ArrayList<SyncGroup> syncedGroups = null;
        int len = dirtyGroups.size();
        int count = len / limit;
        // One operation list is shared by all batches. uploadDirtyGroups adds the sync-tag
        // deletions caused by item errors to it and flushes it.
        BatchOperation resolveErrorOps = new BatchOperation(mResolver, ContactsContract.AUTHORITY);
        for (int i = 0; i < count + 1; i++) {
            // Checked once per batch, so a cancel lets the current request finish but stops before
            // the next one.
            if (mCanceled) {
                Log("sync was canceled");
                return;
            }
            int index = i * limit;
            int length;
            if (i == count) {
                length = len % limit;
            } else {
                length = limit;
            }
            if (length > 0) {
                // index + length never exceeds len: each full pass ends at a multiple of 50, and
                // the last pass ends exactly at len.
                List<SyncGroup> uploadGroups = dirtyGroups.subList(index, index + length);
                syncedGroups = uploadDirtyGroups(account, extToken, uploadGroups, resolveErrorOps);
                // syncedGroups holds only the groups the server answered with code 0 and type
                // "group". The tags that updateGroups returns are kept for the download phase.
                Set<String> syncedTags = ContactManager.updateGroups(mContext, syncedGroups, account);
                mSyncedTags.addAll(syncedTags);
            }
        }
        Log("end upload dirty groups");
    }

    /**
     * Uploads new or changed photos of the given contacts and records the resulting file id and
     * digest on each photo data row. A photo is uploaded when its stored value is empty or its
     * SHA-1 digest differs from the stored digest, so unchanged photos cost no request. Returns
     * true if any row was updated, which tells processDirtyRawContact to reload the batch.
     */
    private boolean processDirtyPhotos(Account account, ExtendedAuthToken extToken, List<SyncRawContact> rawContacts)
            throws MiCloudServerException, ClientProtocolException, IOException, JSONException,
            IllegalBlockSizeException, BadPaddingException, NetworkErrorException, FileTooLargeException,
            CloudServiceFailureException {
        Log("start upload dirty photos");
        boolean uploadPhoto = false;
        for (SyncRawContact contact : rawContacts) {
            if (contact.isDeleted())
                continue;// don't upload the photos of deleted contacts
            ArrayList<SyncPhoto> photos = contact.getPhotos();
            if (null == photos)
                continue;
            for (SyncPhoto photo : photos) {
                if (photo == null) {
                    continue;
                }
                byte[] photoData = null;
                // Big display photos read their bytes through the context and obey the wifi-only
                // setting. Thumbnails carry their bytes directly.
                if (photo instanceof SyncBigPhoto) {
                    if (!syncDisplayPhoto()) {
                        Log("do not upload big photo");
                        continue;
                    }
                    photoData = ((SyncBigPhoto) photo).getData(mContext);
                } else {
                    photoData = photo.getData();
                }
                String newDigest = CloudCoder.getDataSha1Digest(photoData);
                // Without a digest the photo is skipped, and its row is not touched.
                if (newDigest == null) {
                    continue;
                }
                UploadResult result = null;
                String photoUrl = photo.getValue();
                if (TextUtils.isEmpty(photoUrl) ||
                        !TextUtils.equals(newDigest, photo.getDigest())) {
                    Log(String.format("photo sync url is %s, upload photo digest is %s", photo.getValue(), newDigest));
                    // Uploads use "ico" as the type string, the same one passed to download2 in
                    // processSyncPhoto.
                    UploadEntity file = new UploadData(photoData, "ico", ".jpg");
                    try {
                        if (mRichMediaManager == null) {
                            mRichMediaManager = new BrivaTorRichMediaManager(mContext, mAccount);
                        }
                        result = mRichMediaManager.upload(file);
                    } catch (MiCloudParameterError e) {
                        Log("processDirtyPhotos:MiCloudParameterError " + e);
                        ++mSyncResult.stats.numIoExceptions;
                    } catch (IllegalArgumentException e) {
                        Log("processDirtyPhotos:" + e);
                    }
                }
                if (null != result && null != result.fileId) {
                    ContentValues values = new ContentValues();
                    // Big photos use data_sync3 and data_sync4, and thumbnails use data_sync1 and
                    // data_sync2; in each pair the first column holds the file id and the second
                    // the digest. processSyncPhoto clears data_sync1 and data_sync3 when a
                    // download fails with a parameter error.
                    if (photo instanceof SyncBigPhoto) {
                        values.put("data_sync3", result.fileId);
                        values.put("data_sync4", newDigest);
                    } else {
                        values.put("data_sync1", result.fileId);
                        values.put("data_sync2", newDigest);
                    }
                    PhotoOperations.updatePhotoUrl(mContext, photo.getId(), values);
                    uploadPhoto = true;
                }
            }
        }
        Log("end upload dirty photos, upload photo : " + uploadPhoto);
        return uploadPhoto;
    }

    /**
     * Uploads the account's dirty raw contacts that have a null data set, 50 per request,
     * uploading their photos first. It then applies the server's answer locally and collects the
     * returned tags. Batch sizes follow the same scheme as processDirtyGroups, so 0 dirty rows
     * means no request.
     */
    private void processDirtyRawContact(Account account, ExtendedAuthToken extToken)
            throws ClientProtocolException, IOException, JSONException, IllegalBlockSizeException,
            BadPaddingException, NetworkErrorException, FileTooLargeException,
            CloudServiceFailureException, MiCloudServerException {
        Log("start upload dirty contacts");
        int limit = 50;
        String[] selectionArgs = {
                account.name, account.type
        };
        ArrayList<SyncRawContact> dirtyRawContacts = ContactManager.getDirtyContacts(mContext,
                account, "dirty=1 AND account_name=? AND account_type=? AND data_set IS NULL ",
                selectionArgs);
        int len = dirtyRawContacts.size();
        int count = len / limit;
        BatchOperation resolveErrorOps = new BatchOperation(mResolver, ContactsContract.AUTHORITY);
        for (int i = 0; i < count + 1; i++) {
            if (mCanceled) {
                Log("sync was canceled");
                return;
            }
            int index = i * limit;
            int length;
            if (i == count) {
                length = len % limit;
            } else {
                length = limit;
            }
            if (length > 0) {
                List<SyncRawContact> uploadRawContacts = dirtyRawContacts.subList(index, index + length);
                // Photos go first so the contact JSON sent next can carry the new file ids and
                // digests written by processDirtyPhotos.
                boolean result = processDirtyPhotos(account, extToken, uploadRawContacts);
                if (result) {
                    // photos were uploaded, so reload these contacts to pick up the new photo data
                    StringBuilder selection = new StringBuilder();
                    for (SyncRawContact contact : uploadRawContacts) {
                        if (selection.length() == 0) {
                            selection.append("_id").append(" IN (");
                        } else {
                            selection.append(",");
                        }
                        selection.append(contact.getRawContactId());
                    }
                    selection.append(")");
                    uploadRawContacts = ContactManager.getDirtyContacts(mContext, account, selection.toString(), null);
                }
                // Deleted contacts without a source id are left out of the request by
                // getEncodeContactData, so they get no entry in the response.
                ArrayList<SyncRawContact> syncedRawContacts =
                        uploadDirtyRawContacts(account, extToken, uploadRawContacts, resolveErrorOps);
                Set<String> syncedTags =
                        ContactManager.updateDirtyRawContacts(mContext, account, syncedRawContacts);
                mSyncedTags.addAll(syncedTags);
            }
        }
        Log("end upload dirty contacts");
    }

    /**
     * Downloads server changes page by page, up to 50 items per request, starting from the stored
     * sync key. Each page is written into the provider through ContactManager.syncContact. The key
     * is saved after every page, so a cancel or failure resumes from the last applied page.
     */
    private void processSyncContact(Account account, ExtendedAuthToken extToken) throws ClientProtocolException,
            IOException, JSONException, IllegalBlockSizeException, BadPaddingException, MiCloudServerException {
        Log("start sync contacts");
        long biggestSyncTag;
        // biggestSyncTag is the last element of mSyncedTags in the set's own order, or 0 when
        // nothing was collected this run. It is fixed before the loop starts.
        if (mSyncedTags.size() == 0) {
            biggestSyncTag = 0;
        } else {
            biggestSyncTag = Long.parseLong(((TreeSet) mSyncedTags).last().toString());
        }
        while (true) {
            if (mCanceled) {
                Log("sync was canceled");
                return;
            }
            // The key is read again on each round because the previous round has just stored that
            // page's syncTag.
            long lastSyncMarker = getSyncKey(mContext, account);
            Log("last sync water marker is : " + lastSyncMarker);
            JSONObject response = syncRawContacts(account, extToken, lastSyncMarker, mSyncedTags);
            boolean lastPage = response.optBoolean("lastPage", false);
            Log("Is the last page: " + lastPage);
            JSONArray dataArray = response.getJSONArray("content");
            ContactManager.syncContact(mContext, account, dataArray, this);
            long syncTag = response.getLong("syncTag");
            // Only on the last page is the stored key raised to at least biggestSyncTag. For
            // example, a last-page syncTag of 900 with a biggest tag of 950 stores 950, while 1000
            // with 950 stores 1000.
            if (lastPage) {
                syncTag = Math.max(syncTag, biggestSyncTag);
            }
            setSyncKey(account, syncTag);
            if (lastPage)
                break;
        }
        Log("end sync contacts");
    }

    /**
     * Downloads photo files for the rows that PhotoOperations reports as needing them and writes
     * the bytes back. Rows of type "photo" are skipped, and left unchanged, while
     * syncDisplayPhoto() is false. A null or empty list ends the method before any request.
     */
    private void processSyncPhoto(Account account, ExtendedAuthToken extToken) throws MiCloudServerException,
            ClientProtocolException, IOException, JSONException, IllegalBlockSizeException, BadPaddingException,
            NetworkErrorException, CloudServiceFailureException {
        Log("start sync photos");
        ArrayList<PhotoOperations.PhotoData> photos = PhotoOperations.getNeedSyncPhotos(mContext, account);
        if (photos == null || photos.size() == 0) {
            Log("no photo sync, end sync photos");
            return;
        }
        for (PhotoOperations.PhotoData photo : photos) {
            if (mCanceled) {
                Log("sync was canceled");
                return;
            }
            if ("photo".equals(photo.mPhotoType) && !syncDisplayPhoto()) {
                Log("do not download big photo");
                continue;
            }
            byte[] data = null;
            try {
                if (mRichMediaManager == null) {
                    mRichMediaManager = new BrivaTorRichMediaManager(mContext, mAccount);
                }
                data = mRichMediaManager.download2(photo.mFileId, "ico");
            } catch (MiCloudParameterError e) {
                Log("processDirtyPhotos:MiCloudParameterError" + e);
                ContentValues values = new ContentValues();
                values.putNull("data_sync3");
                values.putNull("data_sync1");
                PhotoOperations.updatePhotoUrl(mContext, photo.mDataId, values);
            } catch (IllegalArgumentException e) {
                // Other argument errors are only logged, and the row is left as it was.
                Log("processDirtyPhotos:" + e);
            }
            if (null != data) {
                PhotoOperations.updatePhotoData(mContext, photo, data);
            }
        }
        Log("end sync photos");

    }

    /**
     * Reads the account's sync key from the provider's sync-state table, where setSyncKey stores
     * it as decimal text. Missing or empty state yields 0, which onPerformBrivaTorSync treats as
     * never synced. Any failure, including text that does not parse as a long, is rethrown as
     * IOException. The method is static and locks sSyncKeyLock, so reads and setSyncKey do not
     * interleave across adapter instances.
     */
    public static long getSyncKey(Context context, Account account) throws IOException {
        synchronized (sSyncKeyLock) {
            long syncKey = 0;
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY_URI);
            try {
                byte[] data = SyncStateContract.Helpers.get(client, ContactsContract.SyncState.CONTENT_URI, account);
                if (data != null && data.length > 0) {
                    // Decoded with the platform default charset, matching the plain getBytes()
                    // used in setSyncKey. For example, the bytes of "1234" give 1234.
                    String s = new String(data);
                    syncKey = Long.parseLong(s);
                }
                return syncKey;
            } catch (Exception e) {
                throw new IOException("Can't get SyncKey from ContactsProvider");
            } finally {
                // The client is released on every path, including when an exception is rethrown.
                if (client != null) {
                    client.release();
                }
            }
        }
    }

    /**
     * Stores the key as the bytes of its decimal string, the format getSyncKey parses. Only
     * RemoteException is converted to IOException, under the same lock as getSyncKey.
     */
    private void setSyncKey(Account account, Long syncKey) throws IOException {
        synchronized (sSyncKeyLock) {
            ContentProviderClient client = mContext.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY_URI);
            try {
                SyncStateContract.Helpers.set(client, ContactsContract.SyncState.CONTENT_URI, account, syncKey.toString().getBytes());
                Log("SyncKey set to " + syncKey + " in ContactsProvider");
            } catch (RemoteException e) {
                throw new IOException("Can't set SyncKey in ContactsProvider");
            } finally {
                if (client != null) {
                    client.release();
                }
            }
        }
    }

    /**
     * Writes debug output under TAG and drops null or empty messages.
     */
    public static void Log(String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.d(TAG, message);
        }
    }

    /**
     * Posts one batch of dirty groups to BATCH_URL and returns the groups the server accepted,
     * each carrying the ckey echoed back. If the list, account or token is null, it returns null
     * without sending any request. Per-item codes are handled by getData. Items that getData turns
     * into null, or whose type is not "group", are skipped.
     */
    public static ArrayList<SyncGroup> uploadDirtyGroups(Account account, ExtendedAuthToken extToken,
                                                         List<SyncGroup> dirtyGroups, BatchOperation resolveErrorOps)
            throws ClientProtocolException, IOException, JSONException, IllegalBlockSizeException, BadPaddingException,
            MiCloudServerException {
        ArrayList<SyncGroup> groups = null;
        if (dirtyGroups == null || account == null || extToken == null) {
            Log("dirtyGroups or account or extToken can not be null");
        } else {
            String entityUrl = getUrl(BATCH_URL, new Object[]{account.name});
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            String encodeData = getEncodeGroupData(account, extToken, dirtyGroups);
            params.add(new BasicNameValuePair("data", encodeData));
            // The signature covers the "data" parameter added just above, so it has to be computed
            // after every other parameter is in place.
            addSignatureParam(NetworkUtils.HttpMethod.POST, entityUrl, params, extToken.security);
            HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            Header cookies = NetworkUtils.getCookies(account, extToken);
            String response = NetworkUtils.httpPostRequestWithDecodeData(entityUrl, entity, cookies, extToken.security);
            groups = new ArrayList<SyncGroup>();
            // Throws ParseException when the overall response code is non-zero, which fails the
            // whole batch before any item is read.
            JSONObject responseData = getResponseData(response);
            JSONArray list = responseData.getJSONArray("list");
            int length = list.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = list.getJSONObject(i);
                object = getData(resolveErrorOps, object, true);
                // Queued sync-tag deletions are flushed once the list holds more than 100
                // operations, which keeps it bounded. They are flushed once more after the loop
                // for any remainder.
                if (resolveErrorOps.size() > 100) {
                    resolveErrorOps.execute();
                }
                if (object == null) {
                    continue;
                }
                HttpContentData contentData = HttpContentData.valueOf(object);
                if (!TextUtils.equals(contentData.getType(), "group")) {
                    Log("data type error " + contentData.getType());
                    continue;
                }
                SyncGroup syncGroup = SyncGroup.valueOf(contentData.getContent());
                String ckey = contentData.getCKey();
                // The ckey ties the response item to the local row; getEncodeGroupData built it as
                // id-version.
                syncGroup.setCkey(ckey);
                groups.add(syncGroup);
            }
            if (resolveErrorOps.size() > 0) {
                resolveErrorOps.execute();
            }
        }
        return groups;
    }

    /**
     * Builds the encoded request body: a JSON array with one {path, params} entry per group.
     * params is the group wrapped with type "group" and ckey "<groupId>-<version>". The path
     * chooses the action: .../full/<sourceId>/delete for a deleted group, .../full for a group
     * with no source id, and .../full/<sourceId> otherwise. For example, group 7 at version 3 with
     * source id s1 gets ckey "7-3" and path /mic/contact/v2/user/<name>/full/s1.
     */
    private static String getEncodeGroupData(Account account, ExtendedAuthToken extToken, List<SyncGroup> dirtyGroups)
            throws JSONException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        JSONArray arrayData = new JSONArray();
        for (SyncGroup group : dirtyGroups) {
            String ckey = group.getGroupId() + "-" + group.getVersion();
            JSONObject data = new HttpContentData("group", group.toJSONObject(), ckey).toJSONObject();
            String url = null;
            if (group.isDeleted()) {
                if (group.getSourceId() == null) {
                    continue; // never uploaded, nothing to delete on the server
                } else {
                    url = getUrl("/mic/contact/v2/user/%s/full/%s/delete", new Object[]{account.name,
                            group.getSourceId()});
                }
            } else if (group.getSourceId() == null) {
                url = getUrl("/mic/contact/v2/user/%s/full", new Object[]{account.name});
            } else {
                url = getUrl("/mic/contact/v2/user/%s/full/%s", new Object[]{account.name, group.getSourceId()});
            }
            arrayData.put(getParamsJSONObject(url, data));
        }
        // The whole array is serialized once and encoded with the token's security value. A batch
        // made only of skipped groups still sends an empty array.
        String encodeData = NetworkUtils.encodeData(extToken.security, arrayData.toString());
        return encodeData;
    }

    /**
     * Contact counterpart of uploadDirtyGroups. It sends the same kind of request and handles
     * items the same way through getData, but each item must have type "contact". It returns null
     * without sending a request when the list or account is null.
     */
    public static ArrayList<SyncRawContact> uploadDirtyRawContacts(Account account, ExtendedAuthToken extToken,
                                                                   List<SyncRawContact> dirtyRawContacts, BatchOperation resolveErrorOps)
            throws ClientProtocolException, IOException, JSONException, IllegalBlockSizeException, BadPaddingException,
            MiCloudServerException {
        ArrayList<SyncRawContact> contacts = null;
        if (dirtyRawContacts == null || account == null) {
            Log("dirtyGroups or account can not be null");
        } else {
            String entityUrl = getUrl(BATCH_URL, new Object[]{account.name});
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            String encodeData = getEncodeContactData(account, extToken, dirtyRawContacts);
            params.add(new BasicNameValuePair("data", encodeData));
            addSignatureParam(NetworkUtils.HttpMethod.POST, entityUrl, params, extToken.security);
            HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            Header cookies = NetworkUtils.getCookies(account, extToken);
            String response = NetworkUtils.httpPostRequestWithDecodeData(entityUrl, entity, cookies, extToken.security);
            contacts = new ArrayList<SyncRawContact>();
            JSONObject responseData = getResponseData(response);
            JSONArray list = responseData.getJSONArray("list");
            int length = list.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = list.getJSONObject(i);
                // Passing false makes getData queue removal of a raw contact's sync tag rather
                // than a group's when an item reports 50002 or 50004.
                object = getData(resolveErrorOps, object, false);
                if (resolveErrorOps.size() > 100) {
                    resolveErrorOps.execute();
                }
                if (object == null) {
                    continue;
                }
                HttpContentData contentData = HttpContentData.valueOf(object);
                if (!TextUtils.equals(contentData.getType(), "contact")) {
                    Log("data type error " + contentData.getType());
                    continue;
                }
                SyncRawContact syncRawContact = SyncRawContact.valueOf(contentData.getContent());
                String ckey = contentData.getCKey();
                syncRawContact.setCkey(ckey);
                contacts.add(syncRawContact);

            }
            if (resolveErrorOps.size() > 0) {
                resolveErrorOps.execute();
            }
        }
        return contacts;
    }

    /**
     * Same layout as getEncodeGroupData, with type "contact" and ckey "<rawContactId>-<version>".
     * Deleted contacts without a source id are left out, and the result is encoded with the
     * token's security value.
     */
    private static String getEncodeContactData(Account account, ExtendedAuthToken extToken, List<SyncRawContact> dirtyRawContacts)
            throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, JSONException {
        JSONArray arrayData = new JSONArray();
        for (SyncRawContact rawContact : dirtyRawContacts) {
            String ckey = rawContact.getRawContactId() + "-" + rawContact.getVersion();
            JSONObject data = new HttpContentData("contact", rawContact.toJSONObject(), ckey).toJSONObject();
            String url = null;
            if (rawContact.isDeleted()) {
                if (rawContact.getSourceId() == null) {
                    continue; // never uploaded, nothing to delete on the server
                } else {
                    url = getUrl("/mic/contact/v2/user/%s/full/%s/delete", new Object[]{account.name,
                            rawContact.getSourceId()});
                }
            } else if (rawContact.getSourceId() == null) {
                url = getUrl("/mic/contact/v2/user/%s/full", new Object[]{account.name});
            } else {
                url = getUrl("/mic/contact/v2/user/%s/full/%s", new Object[]{account.name,
                        rawContact.getSourceId()});
            }
            arrayData.put(getParamsJSONObject(url, data));
        }
        String encodeData = NetworkUtils.encodeData(extToken.security, arrayData.toString());
        return encodeData;
    }

    /**
     * Requests one page of changes after lastSyncTag, at most 50 items, as a signed GET, and
     * returns the response's data object. It returns null when account is null. Each parameter
     * value is encoded with the token's security value before signing.
     */
    public static JSONObject syncRawContacts(Account account, ExtendedAuthToken extToken, long lastSyncTag,
                                             Set<String> syncedTags) throws ClientProtocolException, IOException,
            JSONException, IllegalBlockSizeException, BadPaddingException, MiCloudServerException {
        if (account == null)
            return null;

        String url = String.format(SYNC_URL, account.name);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // sync tag
        params.add(new BasicNameValuePair("syncTag", NetworkUtils.encodeData(extToken.security,
                Long.toString(lastSyncTag))));
        // limit
        params.add(new BasicNameValuePair("limit", NetworkUtils.encodeData(extToken.security, Long.toString(50))));

        // filter tags
        String strFilterTags = getFilteredTagParam(url, lastSyncTag, extToken.security, syncedTags, params);

        // filterTag is added only when at least one tag newer than lastSyncTag fit within the URL
        // length limit that getFilteredTagParam checks.
        if (!TextUtils.isEmpty(strFilterTags)) {
            BasicNameValuePair filterTagsPair = new BasicNameValuePair("filterTag", NetworkUtils.encodeData(
                    extToken.security, strFilterTags));
            params.add(filterTagsPair);
        }

        // signature
        String signature = NetworkUtils.getSignature(NetworkUtils.HttpMethod.GET, url, params, extToken.security);
        // The signature is computed over syncTag, limit and the optional filterTag, then appended.
        // appendUrl places all of them in the query string.
        BasicNameValuePair signaturePair = new BasicNameValuePair("signature", signature);
        params.add(signaturePair);

        url = NetworkUtils.appendUrl(url, params);

        String response = NetworkUtils.httpGetRequestWithDecodeData(url, NetworkUtils.getCookies(account, extToken),
                extToken.security);

        // A non-zero response code surfaces here as ParseException.
        JSONObject responseTmp = getResponseData(response);
        return responseTmp;

    }

    /**
     * Chooses which tags from syncedTags to send as filterTag: only those greater than
     * lastSyncTag, at most 100, and only as many as keep the fully built URL under 1024
     * characters. Tags are staged in strFilterTagsAhead and moved into strFilterTagsBack, the
     * accepted list, after every tenth tag or after the last qualifying tag, if the URL built from
     * both still fits. When a check fails, the staged group is dropped and the loop stops, so up
     * to ten tags can be left out at once.
     */
    private static String getFilteredTagParam(String url, long lastSyncTag, String security, Set<String> syncedTags,
                                              ArrayList<NameValuePair> params) throws UnsupportedEncodingException, IllegalBlockSizeException,
            BadPaddingException {
        StringBuilder strFilterTagsBack = new StringBuilder();

        StringBuilder strFilterTagsAhead = new StringBuilder();
        // collect the synced tags newer than the last sync tag
        int tagCount = 0;
        // qualifyingCount lets the loop recognise the last qualifying tag, so a final group of
        // fewer than ten is still checked. For example, 25 qualifying tags are checked after tags
        // 10, 20 and 25.
        int qualifyingCount = 0;
        for (String syncedTag : syncedTags) {
            if (Long.parseLong(syncedTag) > lastSyncTag) {
                qualifyingCount++;
            }
        }
        for (String syncedTag : syncedTags) {
            if (Long.parseLong(syncedTag) <= lastSyncTag) {
                continue;
            }
            // limit the count of filter tags, at the same time, check the size of url
            if (tagCount < 100) {
                if (strFilterTagsAhead.length() != 0)
                    strFilterTagsAhead.append(",");
                strFilterTagsAhead.append(syncedTag);
                tagCount++;
                // only check the url length after every 10 tags or at the last tag
                if ((tagCount % 10) != 0
                        && tagCount != qualifyingCount) {
                    continue;
                }
            }
            //
            // check whether the url length exceed 1024
            //
            String tmpFilterTag = strFilterTagsBack.length() == 0 ?
                    strFilterTagsAhead.toString() : strFilterTagsBack + "," + strFilterTagsAhead;
            // The trial URL is built the same way syncRawContacts builds the real one: encoded
            // filterTag, then a signature over all params, then appendUrl.
            BasicNameValuePair filterTagPair = new BasicNameValuePair("filterTag",
                    NetworkUtils.encodeData(security, tmpFilterTag));
            params.add(filterTagPair);
            String tmpRealWithSignature = NetworkUtils.getSignature(NetworkUtils.HttpMethod.GET, url, params, security);
            BasicNameValuePair signaturePair = new BasicNameValuePair("signature", tmpRealWithSignature);
            params.add(signaturePair);
            String tmpUrl = NetworkUtils.appendUrl(url, params);
            int urlSize = tmpUrl.length();
            // Both trial pairs are removed again, so params comes back holding the same entries it
            // was passed with.
            params.remove(filterTagPair);
            params.remove(signaturePair);
            if (urlSize < 1024) {
                //append the filterTags
                if (strFilterTagsBack.length() != 0) {
                    strFilterTagsBack.append(",");
                }
                strFilterTagsBack.append(strFilterTagsAhead);
                strFilterTagsAhead.setLength(0);
                // Once the hundredth tag has been accepted, no further tags are considered.
                if (tagCount >= 100) {
                    break;
                }
            } else {
                //cut the filterTags when url length over 1024
                break;
            }
        }
        Log("The filterTag is :" + strFilterTagsBack);
        return strFilterTagsBack.toString();
    }

    /**
     * Unwraps the response envelope. It returns data when code is 0. Otherwise it logs description
     * and throws the unchecked org.apache.http ParseException, which onPerformBrivaTorSync counts
     * as a parse error.
     */
    private static JSONObject getResponseData(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int code = json.getInt("code");
        if (code != 0) {
            Log("Server response error : " + json.getString("description"));
            throw new ParseException();
        }
        return json.getJSONObject("data");
    }

    /**
     * Handles one item of a batch response: code 0 returns the item's data. For 50002 or 50004,
     * the number before the first '-' of the ckey (42 from "42-3") is used to queue deletion of
     * that group's or raw contact's sync tag in resolveErrorOps, and null is returned. Any other
     * code also returns null. A ckey that cannot be parsed is only logged.
     */
    private static JSONObject getData(BatchOperation resolveErrorOps, JSONObject object, boolean isGroup) throws JSONException, IOException {
        int code = object.getInt("code");
        if (code == 0) {
            return object.getJSONObject("data");
        } else if (code == 50002 || code == 50004) {
            JSONObject data = object.getJSONObject("data");
            String ckey = data.optString("ckey", "");
            if (!TextUtils.isEmpty(ckey)) {
                try {
                    long rawContactId = Long.parseLong(ckey.split("-")[0]);
                    if (isGroup) {
                        ContactManager.deleteGroupSyncTag(resolveErrorOps, rawContactId);
                    } else {
                        ContactManager.deleteRawContactSyncTag(resolveErrorOps, rawContactId);
                    }
                } catch (Exception e) {
                    Log("error parse ckey:" + ckey);
                }
            }
            Log("Server response error : " + object);
        }
        return null;
    }

    /**
     * Wraps one batch entry as {"path": path, "params": data}, the shape expected inside the
     * encoded upload array.
     */
    private static JSONObject getParamsJSONObject(String path, JSONObject data) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("path", path);
        object.put("params", data);
        return object;
    }

    /**
     * Fills the %s slots of urlFormat in order from objects, such as the account name and then a
     * source id.
     */
    public static String getUrl(String urlFormat, Object[] objects) {
        return String.format(urlFormat, objects);
    }

    /**
     * Appends a signature computed over params as they stand, so it must be called after every
     * other parameter has been added.
     */
    private static void addSignatureParam(NetworkUtils.HttpMethod method, String url, ArrayList<NameValuePair> params, String security)
            throws UnsupportedEncodingException {
        String signature = NetworkUtils.getSignature(method, url, params, security);
        params.add(new BasicNameValuePair("signature", signature));
    }
}
