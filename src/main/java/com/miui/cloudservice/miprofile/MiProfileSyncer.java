/*
 * Keeps one profile card, stored on the sync server as the record "default" of type "card", in
 * step with the local contacts profile of the signed-in account. sync() runs the initial-sync
 * check, clears unsynced deleted profiles, downloads, then uploads; syncPush() only downloads. The
 * instance fields hold state across those steps: mTag keeps the last eTag seen, and updateTag uses
 * it to decide whether a record is new. mRawContactId names the local row being worked on. mAssets
 * holds the photo assets that uploadPhotos gathered and that getProfileSyncRecord attaches. On
 * download, syncPhotos fetches the server assets that match dirty local photos and writes them
 * into the profile.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.miui.cloudservice.contacts.PhotoOperations;
import com.miui.cloudservice.contacts.PhotoOperations.PhotoData;
import com.miui.cloudservice.contacts.SyncBigPhoto;
import com.miui.cloudservice.contacts.SyncPhoto;
import com.miui.cloudservice.contacts.ProfileContactStore;
import com.miui.cloudservice.contacts.SyncRawContact;
import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.micloudsdk.pdc.Pdc4SyncServerAdapter;
import com.xiaomi.opensdk.pdc.Constants;
import com.xiaomi.opensdk.pdc.FetchRecordOperation;
import com.xiaomi.opensdk.pdc.PdcSyncer;
import com.xiaomi.opensdk.pdc.SyncException;
import com.xiaomi.opensdk.pdc.SyncFactory;
import com.xiaomi.opensdk.pdc.SyncRecord;
import com.xiaomi.opensdk.pdc.asset.AssetEntity;
import com.xiaomi.opensdk.pdc.asset.AssetFileMaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import miui.accounts.ExtraAccountManager;
import miui.provider.MiProfile;

import org.json.JSONException;

/**
 * Instances come only from create(); mTag, mRawContactId and mAssets carry state from one step of
 * a run to the next inside the same instance.
 */
public class MiProfileSyncer {
    private static final String TAG = "MiProfileSyncer";

    private Context mContext;
    /**
     * One adapter, built for the "cloudcard" / "mycard" pair, is shared by the record factory,
     * every upload and download of PdcSyncer, and every asset transfer.
     */
    private Pdc4SyncServerAdapter mSyncServer;
    private SyncFactory mSyncFactory;
    private PdcSyncer mPdcSyncer;
    private Account mAccount;
    private long mRawContactId;
    /**
     * Starts at 0 and is overwritten only through updateTag; it is seeded from the local cached
     * tag in download and from the uploaded tag in getProfileSyncRecord.
     */
    private long mTag;
    /**
     * Built once from the user's phone list at construction; matchesBindedNumbers against it
     * decides whether the profile preferences are turned on.
     */
    private MiBindedNumbers mMiBindedNumbers;
    /**
     * Stays null unless uploadPhotos collected exactly two assets; a null value builds create and
     * update records without assets.
     */
    private AssetEntity[] mAssets;

    /**
     * Creates a new MiProfileSyncer instance.
     *
     * @param context android context
     * @return acceptable MiProfileSyncer instance
     */
    public static MiProfileSyncer create(Context context) {
        return new MiProfileSyncer(context);
    }

    private MiProfileSyncer(Context context) {
        mContext = context;
        mSyncServer = new Pdc4SyncServerAdapter("cloudcard", "mycard");
        mSyncFactory = new SyncFactory(mSyncServer);
        mPdcSyncer = new PdcSyncer(context);
        // May be null when no account is signed in; sync() and syncPush() then log and return
        // without touching the server.
        mAccount = ExtraAccountManager.getXiaomiAccount(mContext);
        mMiBindedNumbers = new MiBindedNumbers(MiProfileHelper.getUserPhoneList(mContext));
    }

    /**
     * Is miprofile upgraded to default taging.
     *
     * @return true upgraded already
     */
    public boolean isMiProfileUpgraded() {
        // Returns false without contacting the server when MiProfile is disabled; otherwise any
        // fetched "default" record counts, whatever its status, and a SyncException or missing
        // record falls back to the local upgraded preference.
        boolean upgraded = false;
        boolean miProfileDeleted = false;
        if (MiProfile.isEnabled()) {
            try {
                FetchRecordOperation.Result result = mSyncFactory.fetchRecord("default");
                upgraded = (result != null && result.getRecord() != null) ? true : false;
                if (upgraded) {
                    // Only logged; a deleted record still makes the method return true.
                    miProfileDeleted = result.getRecord().status != Constants.RecordStatus.NORMAL;
                }
            } catch (SyncException e) {
                XLogger.error(TAG, "isMiProfileUpgraded()", e);
            }

            if (!upgraded && MiProfileHelper.isMiProfileUpgraded(mContext)) {
                upgraded = true;
            }
        }
        XLogger.debug(TAG, "isMiProfileUpgraded(): " + upgraded + ", miProfileDeleted = " + miProfileDeleted);

        return upgraded;
    }

    /**
     * Do sync miprofile. Downloads changes made on cloud, then uploads the local changes.
     */
    public void sync() {
        if (mAccount == null) {
            XLogger.warn(TAG, "sync(): no mi account!");
            return;
        }

        XLogger.debug(TAG, "sync()...");
        try {
            // The steps run in this order so that download can set mTag from the server before
            // upload builds its record; an exception in any step is logged and the remaining steps
            // are skipped.
            MiProfileHelper.checkMiProfileInitialSync(mContext, mPdcSyncer);

            MiProfileSyncHelper.clearUnsyncedDeletedProfiles(mContext, mAccount);

            // download from server first
            download();

            boolean ok = upload();
            XLogger.debug(TAG, "upload(): success = " + ok);
        } catch (Exception e) {
            XLogger.error(TAG, "sync() exception", e);
        }
    }

    /**
     * Do sync miprofile. Only push changes made on cloud to local.
     */
    public void syncPush() {
        if (mAccount == null) {
            XLogger.warn(TAG, "syncPush(): no mi account!");
            return;
        }

        XLogger.debug(TAG, "syncPush()...");
        try {
            download();
        } catch (Exception e) {
            XLogger.error(TAG, "syncPush() exception", e);
        }
    }

    /**
     * Stores tag and returns true only when it differs from mTag, so the same record is not
     * applied twice. Example: mTag 5 and tag 7 sets mTag to 7 and returns true; a second call with
     * 7 returns false.
     */
    private boolean updateTag(long tag) {
        boolean changed = false;
        if (tag == mTag) {
            XLogger.warn(TAG, "updateTag(): same tag " + tag);
        } else {
            XLogger.warn(TAG, "updateTag(): tag " + mTag + " to " + tag);
            mTag = tag;
            changed = true;
        }

        return changed;
    }

    /**
     * Returns true when there is no local profile, false when the profile has no display name, and
     * otherwise the result of mPdcSyncer.upload.
     */
    private boolean upload() {
        XLogger.debug(TAG, "upload()...");
        boolean success = true;
        SyncRawContact rawData = MiProfileSyncHelper.queryMiProfile(mContext, mAccount);
        if (rawData == null) {
            // no miprofile to upload
            XLogger.debug(TAG, "upload() none...");
            return true;
        }

        mRawContactId = rawData.getRawContactId();
        XLogger.debug(TAG, "upload(): syncRawContact=" + mRawContactId);
        XLogger.logv("upload(): syncRawContact=" + mRawContactId + ", "
                + rawData.toJSONObject().toString());

        if (TextUtils.isEmpty(rawData.getDisplayName())) {
            XLogger.warn(TAG, "upload(): no profile name, skip!");
            return false;
        }

        // When ensureBindedNumbers reports that it changed the profile rows, the raw contact is
        // reloaded so the uploaded copy includes those changes.
        if (MiProfileSyncHelper.ensureBindedNumbers(mContext, mRawContactId, mMiBindedNumbers)) {
            // profile data was changed, don't forget refresh cached copy
            rawData = ProfileContactStore.loadRawContact(mContext, mRawContactId);
        }

        // Cleared first so that assets from an earlier call are never attached to this record.
        mAssets = null;
        if (!rawData.isDeleted()) {
            uploadPhotos(rawData);
        } else {
            // ignore photos on delete case
            rawData.setPhotos(null);
        }

        // Non-null only when uploadPhotos gathered both assets; the reload picks up the photo rows
        // as uploadPhotos left them after writing asset ids and digests.
        if (mAssets != null) {
            // refresh photos with the asset ids written by uploadPhotos
            rawData.setPhotos(ProfileContactStore.loadRawContact(mContext, mRawContactId).getPhotos());
        }

        // A profile whose source id is not "default" has not yet been uploaded under the fixed
        // record id; the tag of -1 makes getProfileSyncRecord build a create record.
        final boolean initMiProfile = !TextUtils.equals(rawData.getSourceId(), "default");
        if (initMiProfile) {
            Log.i(TAG, "upload(): initMiProfile...");

            // make miprofile uploaded as default on init
            rawData.setSourceId("default");
            rawData.setTag(String.valueOf(-1L));
        }
        XLogger.debug(TAG, "upload() upload miprofile... asset size "
                + (mAssets == null ? 0 : mAssets.length));
        final SyncRawContact uploadRawContact = rawData;

        // Hands over the single profile record on the first call and null afterwards, so one
        // upload sends at most one record.
        MiProfileClientUpload clientData = new MiProfileClientUpload() {
            boolean uploaded = false;
            @Override
            public Pair<Long,SyncRecord> getNextLocalRecord() {
                if (! uploaded) {
                    SyncRecord record = getProfileSyncRecord(uploadRawContact);
                    uploaded = true;
                    XLogger.debug(TAG, "getNextLocalRecord()");
                    XLogger.logv("getNextLocalRecord(): " + record);
                    return new Pair<Long,SyncRecord>(uploadRawContact.getRawContactId(), record);
                } else {
                    return null;
                }
            }

            @Override
            public void onRecordUploaded(Long rawContactId, SyncRecord record, SyncRecord syncedRecord) {
                XLogger.debug(TAG, "onRecordUploaded(): mRawContactId=" + mRawContactId);
                XLogger.logv("onRecordUploaded(): mRawContactId=" + mRawContactId + ", "
                        + syncedRecord);

                // getProfileSyncRecord has already set mTag to the local tag, so only a server
                // eTag that differs from it is applied. Example: a create is sent with -1, the
                // server answers with eTag 12, and the response is applied.
                if (updateTag(syncedRecord.eTag)) {
                    if (syncedRecord.status == Constants.RecordStatus.DELETED) {
                        MiProfileSyncHelper.deleteRawProfile(mContext, mRawContactId);
                    } else {
                        MiProfileSyncHelper.uniqueMiProfile(mContext, mAccount, mRawContactId);
                        // update miprofile prefs for initial sync
                        if (initMiProfile && uploadRawContact.matchesBindedNumbers(mMiBindedNumbers)) {
                            initMiProfilePrefs();
                        }
                        // no need refetch cache by query, just update with response
                        SyncRawContact rawData = SyncRawContact.fromSyncRecord(syncedRecord);
                        ProfileContactStore.updateCachedProfile(mContext, mAccount, rawData);
                    }
                }
            }
        };

        success = mPdcSyncer.upload(mSyncServer, clientData);
        XLogger.debug(TAG, "upload() end...");

        return success;
    }


    /**
     * Seeds mTag from the cached local profile so that an unchanged server record is not applied
     * again. A tag that is missing or not numeric throws NumberFormatException, which is ignored,
     * and mTag keeps its value.
     */
    private void download() {
        XLogger.debug(TAG, "download()...");

        SyncRawContact rawData = ProfileContactStore.queryProfile(mContext, mAccount, false);
        if (rawData != null) {
            try {
                updateTag(Long.parseLong(rawData.getTag()));
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        mPdcSyncer.download(mSyncServer, new MiProfileClientDownload() {
            @Override
            public boolean onRecordDownloaded(SyncRecord miprofile) {
                boolean success = true;
                // Only "card" records are applied; other types report success. The result is saved
                // as the complete flag, so a failed apply is retried on the next download even
                // when the eTag is unchanged.
                if (TextUtils.equals("card", miprofile.type)) {
                    success = onMiProfileDownloaded(miprofile);
                    XLogger.debug(TAG, "download(): success = " + success);
                    markMiProfileComplete(success);
                }

                return success;
            }
        });

        XLogger.debug(TAG, "download() end...");
    }

    /**
     * commit() writes synchronously, so the flag is already stored when the next record is
     * handled.
     */
    private void markMiProfileComplete(boolean complete) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
            .putBoolean("PREF_KEY_MIPROFILE_COMPLETE", complete)
            .commit();
    }

    /**
     * Defaults to true, so until a failure is recorded, only a new eTag causes a downloaded record
     * to be applied.
     */
    private boolean isMiProfileComplete() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("PREF_KEY_MIPROFILE_COMPLETE", true);
    }

    /**
     * Expects exactly two photos; any other count drops photos from the upload. A photo is
     * uploaded when photo sync is allowed and its value is empty, its stored digest differs, or
     * its value contains the account name. Otherwise a non-empty value that does not contain the
     * account name is reused as an existing asset id.
     */
    private void uploadPhotos(SyncRawContact syncRawContact) {
        if (syncRawContact.isDeleted()) {
            return;
        }
        List<SyncPhoto> photos = syncRawContact.getPhotos();
        if (photos == null) {
            XLogger.debug(TAG, "uploadPhotos(): no photos");
            return;
        }
        int photoSize = photos.size();
        if (photoSize != 2) {
            syncRawContact.setPhotos(null);
            XLogger.debug(TAG, "uploadPhotos(): photos size not equals to 2");
            return;
        }
        XLogger.debug(TAG, "uploadPhotos(): photo size=" + photoSize);

        List<AssetEntity> assets = new ArrayList<AssetEntity>();
        for (SyncPhoto naPhoto : photos) {
            byte[] photoData = null;
            if (naPhoto instanceof SyncBigPhoto) {
                photoData = ((SyncBigPhoto)naPhoto).getData(mContext);
            } else {
                photoData = naPhoto.getData();
            }
            String photoDigest = CloudCoder.getDataSha1Digest(photoData);
            // A null digest, as for missing data, skips only this photo, which leaves the asset
            // count short of two.
            if (photoDigest == null) {
                XLogger.debug(TAG, "uploadPhotos(): empty photo data, continue");
                continue;
            }
            Log.v(TAG, "uploadPhotos(): photoValue=" + naPhoto.getValue() + ", digest="
                    + photoDigest + ", photoDigest=" + naPhoto.getDigest() + ", photoId="
                    + naPhoto.getId());

            if (MiProfileHelper.shouldSyncPhoto(mContext) &&
                    (TextUtils.isEmpty(naPhoto.getValue())
                            || !TextUtils.equals(photoDigest, naPhoto.getDigest())
                            || naPhoto.getValue().contains(mAccount.name))) {
                // The temp file is named after the digest and removed in the finally block whether
                // the upload succeeds or not.
                File photoFile = MiProfileHelper.createTempPhotoFile(mContext, photoDigest, photoData);
                if (photoFile == null) {
                    XLogger.warn(TAG, "uploadPhotos(): failed to create temp photo file");
                    continue;
                }

                try {
                    AssetEntity asset = AssetFileMaster.getInstance(mContext).upload("card", mSyncServer, photoFile, null);
                    if (asset == null) {
                        XLogger.warn(TAG, "uploadPhotos(): upload photo failed!");
                        // A failed upload stops the loop, so fewer than two assets are collected
                        // and mAssets stays null; the break still runs the finally block.
                        break;
                    }
                    assets.add(asset);

                    XLogger.debug(TAG, "uploadPhotos(): asset uploaded ==> " + asset);

                    ContentValues data = new ContentValues();
                    // Big photos keep the asset id and digest in data_sync3 and data_sync4, other
                    // photos in SYNC1 and SYNC2.
                    if (naPhoto instanceof SyncBigPhoto) {
                        data.put("data_sync3", asset.assetID);
                        data.put("data_sync4", photoDigest);
                    } else {
                        data.put(ContactsContract.Data.SYNC1, asset.assetID);
                        data.put(ContactsContract.Data.SYNC2, photoDigest);
                    }
                    PhotoOperations.updatePhoto(mContext, naPhoto.getId(), data, true, true);
                } catch (Exception e) {
                    XLogger.error(TAG, "uploadPhotos(): exception", e);
                } finally {
                    MiProfileHelper.deleteTempPhotoFile(photoFile);
                }
            } else {
                if (!TextUtils.isEmpty(naPhoto.getValue())
                        && !naPhoto.getValue().contains(mAccount.name)) {
                    // Treated as already stored on the server: the value is used as the asset id
                    // and the local data length as its size.
                    AssetEntity asset = new AssetEntity("card",
                            naPhoto.getValue(), photoData.length);
                    assets.add(asset);
                    XLogger.debug(TAG, "uploadPhotos(): asset saved = " + asset);
                }

            }
        }
        // Both photos must produce an asset; a partial set is not attached to the record at all.
        if (assets.size() != 2) {
            XLogger.warn(TAG, "uploadPhotos(): upload photos incomplete!");
            return;
        }

        mAssets = assets.toArray(new AssetEntity[0]);
        XLogger.debug(TAG, "uploadPhotos(): asset size=" + assets.size());
    }

    /**
     * A null tag becomes -1 and selects a create record; a non-deleted profile selects an update
     * under its tag, and a deleted one a delete. mTag is set to this tag so that onRecordUploaded
     * compares the server eTag against it. Dirty flags are cleared before the record is built.
     */
    private SyncRecord getProfileSyncRecord(SyncRawContact syncRawContact) {
        long tag = syncRawContact.getTag() != null ? Long.valueOf(syncRawContact.getTag()) : -1L;
        updateTag(tag);
        syncRawContact.clearDirtyFlags();

        SyncRecord record = null;
        if (tag == -1L) {
            // add action
            record = PdcSyncer.newSyncRecordForCreate("default", null, null,
                    "card", syncRawContact.toJSONObject(), mAssets);
        } else if (!syncRawContact.isDeleted()) {
            // update action
            record = PdcSyncer.newSyncRecordForUpdate(
                    tag, "default", null, null,
                    "card", syncRawContact.toJSONObject(), mAssets);
        } else {
            // delete action
            record = PdcSyncer.newSyncRecordForDelete(tag,
                    "default", "card");
        }

        return record;
    }

    /**
     * The preferences are refreshed for every downloaded card, even one that is otherwise skipped.
     * The record is applied only when the last apply was incomplete or its eTag is new. Because of
     * short-circuit evaluation, mTag is not updated while the complete flag is false. A deleted
     * record changes only the preferences here.
     */
    private boolean onMiProfileDownloaded(SyncRecord record) {
        XLogger.debug(TAG, "onMiProfileDownloaded()");
        XLogger.logv("onMiProfileDownloaded(): " + record.contentJson.toString());

        boolean succeed = true;
        SyncRawContact syncRawContact = SyncRawContact.fromSyncRecord(record);
        if (Constants.RecordStatus.NORMAL == record.status) {
            updateMiProfilePrefs(syncRawContact.matchesBindedNumbers(mMiBindedNumbers));
        } else if (Constants.RecordStatus.DELETED == record.status) {
            updateMiProfilePrefs(false);
        }

        if (!isMiProfileComplete() || updateTag(record.eTag)) {
            if (Constants.RecordStatus.NORMAL == record.status) {
                try {
                    ProfileContactStore.insertOrUpdateProfile(mContext, mAccount, syncRawContact.toJSONObject());

                    // The row is looked up again by source id after the insert or update, so that
                    // syncPhotos and the dirty-flag clearing target the stored profile.
                    mRawContactId = MiProfileSyncHelper.queryRawProfile(mContext,
                            syncRawContact.getSourceId(), false).getRawContactId();
                    XLogger.debug(TAG, "onMiProfileDownloaded(): " + mRawContactId);

                    // A cloud record without photos removes every photo row from the local
                    // profile.
                    if (syncRawContact.getPhotos() == null) {
                        deleteProfileData(mContext, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    } else {
                        succeed = syncPhotos(record);
                        // Returns early, so the dirty flag stays set and download records the
                        // profile as incomplete for a retry.
                        if (!succeed) {
                            return false;
                        }
                    }

                    MiProfileHelper.clearRawContactDirtyFlag(mContext, mRawContactId, true);
                } catch (JSONException e) {
                    XLogger.error(TAG, "onMiProfileDownloaded(): sync profile exception", e);
                    succeed = false;
                }
            }
        }

        return succeed;
    }

    /**
     * Deletes every profile data row of the given mime type and logs how many rows were removed.
     */
    private static void deleteProfileData(Context context, String mimeType) {
        int count = context.getContentResolver().delete(
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                ContactsContract.Data.MIMETYPE + "=?", new String[] { mimeType });
        XLogger.debug(TAG, "deleteProfileData(): mimetype= " + mimeType
                + ", count = " + count);
    }

    private void initMiProfilePrefs() {
        MiProfileHelper.setMiProfileUpgraded(mContext, true);
        // The local visible flag is set only when the server accepted the setting change.
        if (MiProfileHttp.switchMiProfileSettings(mContext, "ContactSnippetVisible", true)) {
            MiProfileHelper.setMiProfileVisible(mContext, true);
        }
    }

    /**
     * When true, the upgraded flag is set and the on and visible flags are copied from the server
     * settings; when false, all three local flags are cleared.
     */
    private void updateMiProfilePrefs(boolean update) {
        if (update) {
            MiProfileHelper.setMiProfileUpgraded(mContext, true);
            boolean miProfileOn = MiProfileHttp.statusMiProfileSettings(mContext, "CloudCard");
            MiProfileHelper.setMiProfileOn(mContext, miProfileOn);
            boolean miProfileVisible = MiProfileHttp.statusMiProfileSettings(mContext, "ContactSnippetVisible");
            MiProfileHelper.setMiProfileVisible(mContext, miProfileVisible);
        } else {
            MiProfileHelper.setMiProfileUpgraded(mContext, false);
            MiProfileHelper.setMiProfileOn(mContext, false);
            MiProfileHelper.setMiProfileVisible(mContext, false);
        }
    }

    /**
     * Returns false when photo sync is not allowed, which marks the download incomplete, and true
     * when there are no dirty photos. Dirty photos without a matching asset in the cloud record
     * are skipped. The first exception aborts with false, and each temp file is deleted in the
     * finally block.
     */
    private boolean syncPhotos(SyncRecord cloudRecord) {
        if (!MiProfileHelper.shouldSyncPhoto(mContext)) {
            XLogger.debug(TAG, "syncPhotos(): skip without WIFI");
            return false;
        }

        List<PhotoData> photos = MiProfileSyncHelper.getDirtyPhotos(mContext, mAccount, mRawContactId);
        if (photos == null || photos.isEmpty()) {
            return true;
        }

        XLogger.debug(TAG, "syncPhotos()");
        for (PhotoData photoData : photos) {
            XLogger.debug(TAG, "syncPhotos(): photoData=" + photoData);
            AssetEntity asset = findAssetEntity(cloudRecord, photoData.mFileId);
            if (asset != null) {
                File photoFile = MiProfileHelper.createTempPhotoFile(mContext, photoData.mFileId);
                try {
                    AssetFileMaster.getInstance(mContext).download(cloudRecord.id, asset, mSyncServer, photoFile, null);

                    byte[] photo = MiProfileHelper.getByteFromFile(photoFile);
                    // The photo is written only when checkFile accepts the downloaded file;
                    // otherwise it is left as it was and the loop goes on.
                    if (MiProfileHelper.checkFile(photoFile)) {
                        PhotoOperations.writePhoto(mContext, photoData, photo, true);
                    }

                    XLogger.debug(TAG, "syncPhotos(): asset="
                            + asset
                            + ", digest="
                            + ((photo != null) ? CloudCoder.getDataSha1Digest(photo) : 0));
                } catch (Exception e) {
                    XLogger.error(TAG, "syncPhotos(): sync photo exception", e);
                    return false;
                } finally {
                    MiProfileHelper.deleteTempPhotoFile(photoFile);
                }
            }
        }

        return true;
    }

    /**
     * Linear search by asset id; returns null when the record has no assets or none match.
     */
    private AssetEntity findAssetEntity(SyncRecord cloudRecord, String assetId) {
        if (cloudRecord.assetEntities != null) {
            for (AssetEntity asset : cloudRecord.assetEntities) {
                if (TextUtils.equals(asset.assetID, assetId)) {
                    return asset;
                }
            }
        }

        return null;
    }


}
