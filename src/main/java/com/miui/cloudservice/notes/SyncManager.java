/*
 * Moves notes and folders between the local provider and the cloud service in three steps. pull
 * fetches pages of changed entries with the stored sync tag and persists them locally. push sends
 * dirty folders, then dirty notes, in batches of ten, uploading file data before the note that
 * holds it. down downloads files that local data rows still lack. The steps share mutable state:
 * mSyncTag is set by each parsed page, mFilterTags collects tags of entries just pushed and is
 * sent with pull requests, and mLastException keeps the last non-fatal error until fireException
 * raises it.
 */
package com.miui.cloudservice.notes;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import miui.net.exception.FileTooLargeException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import miui.net.exception.MiCloudParameterError;
import miui.net.exception.MiCloudRichMediaServerException;
import miui.net.micloudrichmedia.BrivaTorRichMediaManager;
import miui.net.micloudrichmedia.BrivatorDownload;
import miui.net.micloudrichmedia.UploadData;
import miui.net.micloudrichmedia.UploadEntity;
import miui.net.micloudrichmedia.UploadResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {

    private Context mContext;
    /**
     * Set from the "syncTag" of the most recent page parsed in pull; it is only meaningful after
     * parseEntityArray has run.
     */
    private String mSyncTag;
    /**
     * Holds only the latest non-fatal error; an earlier one is overwritten.
     */
    private Exception mLastException;
    /**
     * Cached result of getDeviceDigest, filled on first use.
     */
    private String mDeviceDigest;
    /**
     * Sync tags of entities whose push response was resolved; pull removes tags it sees and clears
     * the whole set at the end.
     */
    private HashSet<String> mFilterTags;
    private static SyncManager sInstance;

    /**
     * The first context passed creates the single instance; contexts passed on later calls are
     * ignored.
     */
    public static SyncManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new SyncManager(context);
        return sInstance;
    }

    private SyncManager(Context context) {
        mContext = context;
        mFilterTags = new HashSet<String>();
    }

    public void clearFilterTags() {
        mFilterTags.clear();
    }

    /**
     * Throws the stored error at most once, wrapping non-NoteSyncException errors and clearing the
     * field before throwing, so a second call does nothing.
     */
    public void fireException() throws NoteSyncException {
        if (mLastException != null) {
            NoteSyncException ex;
            if (mLastException instanceof NoteSyncException) {
                ex = (NoteSyncException) mLastException;
            } else {
                ex = new NoteSyncException(mLastException);
            }
            mLastException = null;
            throw ex;
        }
    }

    public void clearException() {
        mLastException = null;
    }

    /**
     * Fetches pages until one returns fewer than ten entries. With 23 waiting entries, pages of
     * 10, 10 and 3 are fetched; with exactly 10, a fourth request returns an empty page that ends
     * the loop.
     */
    public void pull(AccountEntity account, ExtendedAuthToken extToken) throws NoteSyncException {
        try {
            ArrayList<BaseEntity> entities;

            do {
                checkCanceled();
                JSONObject object = pullData(account, extToken);
                Log.d("SyncManager", "pull");
                entities = parseEntityArray(object);
                for (BaseEntity entity : entities) {
                    try {
                        entity.persist(mContext);
                    } catch (Exception e) {
                        // A folder failure aborts the whole pull, while a note failure is recorded
                        // and the loop goes on to the next entity.
                        if (entity instanceof FolderEntity) {
                            // We abort the pull if we fail to resolve a folder.
                            if (e instanceof NoteSyncException) {
                                throw (NoteSyncException) e;
                            } else {
                                throw new NoteSyncException(e);
                            }
                        } else {
                            mLastException = e;
                        }
                    }
                    // Runs even when persisting failed, so a tag seen once is not filtered again.
                    mFilterTags.remove(entity.getSyncTag());
                }

                // The new tag is saved after every page, so an aborted pull restarts from the last
                // completed page instead of from the start.
                if (!mSyncTag.equals(account.getSyncTag())) {
                    account.setSyncTag(mSyncTag);
                    account.persist(mContext);
                }
            } while (entities.size() >= 10);

            // Runs only after every page has been persisted.
            NoteEntity.resolveIsolated(mContext);
            mFilterTags.clear();
        } catch (IOException e) {
            throw new NoteSyncException(e);
        } catch (CipherException e) {
            throw new NoteSyncException(e);
        } catch (AccessDeniedException e) {
            throw new NoteSyncException(e);
        } catch (InvalidResponseException e) {
            throw new NoteSyncException(e);
        } catch (AuthenticationFailureException e) {
            throw new NoteSyncException(e);
        } catch (JSONException e) {
            throw new NoteSyncException(e);
        } catch (IllegalBlockSizeException e) {
            throw new NoteSyncException(e);
        } catch (BadPaddingException e) {
            throw new NoteSyncException(e);
        }
    }

    private JSONObject pullData(AccountEntity account, ExtendedAuthToken extToken) throws IOException, CipherException, AccessDeniedException, NoteSyncException, InvalidResponseException, AuthenticationFailureException, JSONException, IllegalBlockSizeException, BadPaddingException {
        String url = NotesUtils.concatUrl("/mic/note/v2/user/%s/full", account.getAccountName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("syncTag", account.getSyncTag());
        // The limit of 10 matches the loop condition in pull, which treats a full page as a sign
        // that more are waiting.
        params.put("limit", Long.toString(10L));
        NetworkUtils.addFilterTagsToParams(url, params, extToken.security, mFilterTags);

        Map<String,String> cookies = NetworkUtils.getCookiesAsMap(account.getAccount(), extToken);
        SimpleRequest.StringContent response = SecureRequest.getAsString(url, params, cookies, true, extToken.security);

        JSONObject data = getResponseDataObject(response.getBody());
        return data;
    }

    private ArrayList<BaseEntity> parseEntityArray(JSONObject data) throws JSONException, NoteSyncException {
        // Side effect: pull reads mSyncTag right after this call to update the account.
        mSyncTag = data.getString("syncTag");
        JSONArray objects = data.getJSONArray("entries");
        int count = objects.length();
        ArrayList<BaseEntity> entities = new ArrayList<BaseEntity>(count);
        for (int i = 0; i < count; i++) {
            JSONObject object = objects.getJSONObject(i);
            entities.add(parseEntity(object));
        }
        return entities;
    }

    private BaseEntity parseEntity(JSONObject data) throws JSONException, NoteSyncException {
        String type = data.getString("type");
        BaseEntity entity;
        // Any type other than "note" is parsed as a folder.
        if ("note".equals(type)) {
            entity = NoteEntity.valueOf(data);
        } else {
            entity = FolderEntity.valueOf(data);
        }
        return entity;
    }

    /**
     * All dirty folders are sent and their last batch flushed before any note is read, so a batch
     * never mixes the two. A failure in a folder batch aborts the push, while a failure on a note
     * is recorded in mLastException and the loop moves on.
     */
    public void push(AccountEntity account, ExtendedAuthToken extToken) throws NoteSyncException {
        Cursor cursor = null;
        BatchRequest request = new BatchRequest();
        try {
            cursor = FolderEntity.getDirtyCursor(mContext);
            while (cursor.moveToNext()) {
                checkCanceled();
                FolderEntity entity = FolderEntity.valueOf(cursor);
                if (entity.readySync(mContext)) {
                    boolean full = request.AddEntity(entity);
                    if (full) {
                        doBatchRequest(account, extToken, request);
                    }
                }
            }

            doBatchRequest(account, extToken, request);
            cursor.close();

            cursor = NoteEntity.getDirtyCursor(mContext);
            BrivaTorRichMediaManager manager = new BrivaTorRichMediaManager(mContext, account.getAccount());
            while (cursor.moveToNext()) {
                checkCanceled();
                NoteEntity entity = NoteEntity.valueOf(cursor);

                try {
                    // readySync returning false skips the entity without adding it to the batch.
                    if (!entity.readySync(mContext)) {
                        continue;
                    }

                    if (!entity.isDeleted()) {
                        ArrayList<DataEntity> datas = entity.loadDatas(mContext);
                        for (DataEntity data : datas) {
                            checkCanceled();
                            // Only file rows with no file id are uploaded; once uploadFile stores
                            // the id, later pushes skip the row.
                            if (data.isFileData() && TextUtils.isEmpty(data.getFileId())) {
                                uploadFile(data, manager);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A note whose upload failed is left out of the batch, so it is not sent with
                    // a missing file id.
                    mLastException = e;
                    continue;
                }

                boolean full = request.AddEntity(entity);
                if (full) {
                    try {
                        doBatchRequest(account, extToken, request);
                    } catch (Exception e) {
                        mLastException = e;
                        // The failed batch is dropped so the next notes start a fresh batch and
                        // are not sent again with it.
                        request.clearEntity();
                    }
                }
            }

            doBatchRequest(account, extToken, request);
            cursor.close();
        } catch (JSONException e) {
            throw new NoteSyncException(e);
        } catch (IOException e) {
            throw new NoteSyncException(e);
        } catch (CipherException e) {
            throw new NoteSyncException(e);
        } catch (AccessDeniedException e) {
            throw new NoteSyncException(e);
        } catch (InvalidResponseException e) {
            throw new NoteSyncException(e);
        } catch (AuthenticationFailureException e) {
            throw new NoteSyncException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * An empty batch sends nothing. The batch is cleared only after its response is resolved, so
     * if resolveResponse throws, the entities are still in it.
     */
    private void doBatchRequest(AccountEntity account, ExtendedAuthToken extToken, BatchRequest request) throws JSONException, IOException, CipherException, AccessDeniedException, InvalidResponseException, AuthenticationFailureException, NoteSyncException {
        if (!request.isEmpty()) {
            JSONArray array = request.buildRequest(account.getAccountName());
            Log.d("SyncManager", "doBatchRequest: request");
            array = postBatch(account, extToken, array.toString());
            Log.d("SyncManager", "doBatchRequest: response");
            request.resolveResponse(array);
            request.clearEntity();
        }
    }

    private JSONArray postBatch(AccountEntity account, ExtendedAuthToken extToken, String batchContent) throws IOException, CipherException, AccessDeniedException, NoteSyncException, InvalidResponseException, AuthenticationFailureException, JSONException {
        String url = NotesUtils.concatUrl("/mic/note/v2/user/%s/full/batch", account.getAccountName());
        HashMap<String, String> params = new HashMap<String, String>();
        // The whole batch goes as one form parameter holding the JSON array text.
        params.put("batchContent", batchContent);
        Map<String,String> cookies = NetworkUtils.getCookiesAsMap(account.getAccount(), extToken);
        SimpleRequest.StringContent response = SecureRequest.postAsString(url, params, cookies, true, extToken.security);

        JSONArray array = getResponseDataArray(response.getBody());
        return array;
    }

    /**
     * A null cursor means nothing to fetch. Rows without a file id are skipped, and a failed
     * download ends the whole loop.
     */
    public void down(AccountEntity account, ExtendedAuthToken extToken) throws NoteSyncException {
        Cursor cursor = DataEntity.getFileMissedCursor(mContext);
        if (cursor != null) {
            BrivaTorRichMediaManager manager = new BrivaTorRichMediaManager(mContext, account.getAccount());
            try {
                while (cursor.moveToNext()) {
                    checkCanceled();
                    DataEntity entity = DataEntity.valueOf(cursor);
                    if (!TextUtils.isEmpty(entity.getFileId())) {
                        downloadFile(entity, manager);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    private void downloadFile(DataEntity entity, BrivaTorRichMediaManager manager) throws NoteSyncException {
        BrivatorDownload.Result result = BrivatorDownload.Result.Error;
        InputStream is = null;
        // The cache file is named after the server file id, which is why the containment check
        // below is needed.
        File file = new File(mContext.getCacheDir() + File.separator + entity.getFileId());
        try {
            // Rejects ids that resolve outside the cache directory, such as "../x", before
            // anything is written.
            if (!isInsideDir(mContext.getCacheDir(), file)) {
                throw new NoteSyncException("Invalid file id: " + entity.getFileId());
            }
            result = manager.download2(entity.getFileId(), "note_img", file);
            if (result == BrivatorDownload.Result.OK) {
                is = new FileInputStream(file);
                byte[] content = new byte[is.available()];
                is.read(content);
                if (content != null) {
                    // The downloaded bytes are stored through the entity; the cache file is only a
                    // temporary copy.
                    entity.updateFile(mContext, content);
                }
            }
        } catch (NetworkErrorException e) {
            throw new NoteSyncException(e);
        } catch (MiCloudRichMediaServerException e) {
            throw new NoteSyncException(e);
        } catch (MiCloudParameterError e) {
            throw new NoteSyncException(e);
        } catch (IOException e) {
            throw new NoteSyncException(e);
        } finally {
            // The temporary file is deleted only after a successful download; other results leave
            // any partial file in place.
            if (result == BrivatorDownload.Result.OK) {
                if (file.exists()) {
                    file.delete();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/cache2/x" from matching the base
        // "/data/cache".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private void uploadFile(DataEntity entity, BrivaTorRichMediaManager manager) throws NoteSyncException {
        try {
            byte[] fileData = entity.getFileData(mContext);
            UploadEntity uploadEntity = new UploadData(fileData, "note_img", entity.getFileExtension());
            UploadResult result = manager.upload(uploadEntity);
            // A null result or an empty file id counts as a failed upload, so the row keeps its
            // empty id and is tried again on the next push.
            if (result == null || TextUtils.isEmpty(result.fileId)) {
                throw new NoteSyncException("uploadFile fail. result=" + result);
            }
            entity.updateFileId(mContext, result.fileId);
        } catch (NetworkErrorException e) {
            throw new NoteSyncException(e);
        } catch (MiCloudRichMediaServerException e) {
            throw new NoteSyncException(e);
        } catch (FileTooLargeException e) {
            throw new NoteSyncException(e);
        } catch (MiCloudParameterError e) {
            throw new NoteSyncException(e);
        } catch (IOException e) {
            throw new NoteSyncException(e);
        }
    }

    /**
     * Reads the thread's interrupt flag without clearing it, so every later check also sees the
     * cancellation.
     */
    private void checkCanceled() throws NoteSyncException {
        if (Thread.currentThread().isInterrupted()) {
            throw new NoteSyncException("Sync canceled");
        }
    }

    private static JSONObject getResponseDataObject(String response) throws JSONException, NoteSyncException {
        JSONObject object = new JSONObject(response);
        object = getResponseDataObject(object);
        return object;
    }

    /**
     * Checks the response code first, then returns its "data" object; a missing "data" field
     * throws JSONException.
     */
    public static JSONObject getResponseDataObject(JSONObject response)
            throws JSONException, NoteSyncException {
        verifyResponseObject(response);

        JSONObject data = response.getJSONObject("data");
        return data;
    }

    /**
     * Batch responses carry their per-entry results in data.list.
     */
    private static JSONArray getResponseDataArray(String response) throws JSONException, NoteSyncException {
        JSONObject object = getResponseDataObject(response);
        JSONArray list = object.getJSONArray("list");
        return list;
    }

    /**
     * Any code other than 0 is an error. Because getString throws JSONException on a missing
     * field, a response lacking result, reason or description fails with that exception instead of
     * NoteSyncException.
     */
    public static void verifyResponseObject(JSONObject response) throws JSONException, NoteSyncException {
        int result = response.getInt("code");
        if (result != 0) {
            Log.e("SyncManager",
                    "Server response error: result=" + response.getString("result") + ", reason="
                    + response.getString("reason") + ", description=" + response.getString("description")
                    + ", code=" + response.getInt("code"));
            throw new NoteSyncException("Server response error, code=" + result);
        }
    }

    private String getDeviceDigest() throws NoteSyncException {
        // Cached after the first success; a null device id throws each time and is never cached.
        if (mDeviceDigest == null) {
            TelephonyManager manager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            if (imei == null) {
                throw new NoteSyncException("Fail to read device id");
            } else {
                mDeviceDigest = CloudCoder.hashDeviceInfo(imei);
            }
        }
        return mDeviceDigest;
    }

    /**
     * Collects entities for one batch call. It does not limit its own size: AddEntity reports when
     * ten are held, and the caller must flush the batch at that point.
     */
    public class BatchRequest {

        private ArrayList<BaseEntity> mEntities;

        public BatchRequest() {
            mEntities = new ArrayList<BaseEntity>(10);
        }

        public boolean AddEntity(BaseEntity entity) {
            mEntities.add(entity);
            // Returns true at ten or more, so the caller flushes as soon as the tenth entity is
            // added.
            return mEntities.size() >= 10;
        }

        public boolean isEmpty() {
            return mEntities.size() == 0;
        }

        public void clearEntity() {
            mEntities.clear();
        }

        public JSONArray buildRequest(String accountName) throws JSONException, NoteSyncException {
            JSONArray bacthContent = new JSONArray();
            for (BaseEntity entity : mEntities) {
                checkCanceled();
                JSONObject paramObj = new JSONObject();
                paramObj.put("ckey", entity.getCkey(getDeviceDigest()));
                // A deleted entity sends only its sync tag, while any other entity sends its full
                // JSON entry.
                if (entity.isDeleted()) {
                    paramObj.put("tag", entity.getSyncTag());
                } else {
                    paramObj.put("entry", entity.toJSON());
                }

                JSONObject entObj = new JSONObject();
                entObj.put("params", paramObj);
                entObj.put("path", entity.getPath(accountName));
                bacthContent.put(entObj);
            }
            return bacthContent;
        }

        /**
         * Response i is matched to entity i, so the server must answer in request order. An error
         * on one entity does not stop the rest. After the loop, the last NoteSyncException is
         * thrown if there was one, otherwise the last JSONException.
         */
        public void resolveResponse(JSONArray array) throws NoteSyncException, JSONException {
            NoteSyncException se = null;
            JSONException je = null;
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject object = array.getJSONObject(i);
                BaseEntity entity = mEntities.get(i);
                try {

                    entity.resolveConflict(mContext, object);
                    // Only entities that resolved without error are added to the filter tags that
                    // the next pull sends.
                    mFilterTags.add(entity.getSyncTag());
                } catch (NoteSyncException e) {
                    Log.e("SyncManager", "Fail to resolve response", e);
                    se = e;
                } catch (JSONException e) {
                    Log.e("SyncManager", "Fail to resolve response", e);
                    je = e;
                }
            }
            if (se != null) throw se;
            if (je != null) throw je;
        }
    }
}
