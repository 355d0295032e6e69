/*
 * Static helpers for the MiProfile sync code. They keep the profile's on, upgraded and visible
 * flags in system settings and a recommend flag in default shared preferences, handle temporary
 * photo files, and read or edit contact raw-contact data through ProviderQuery and BatchOperation
 * with the sync-adapter parameter added. A photo flows through shouldDownloadPhoto, which compares
 * a stored hash, then into a temp file that checkFile validates, and savePhoto then copies it into
 * the raw contact's display photo. checkMiProfileInitialSync reads a flag from the contacts
 * provider and, when it is set, clears the pdc sync tokens before storing false, so a later call
 * skips the clear unless the flag becomes true again.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.text.TextUtils;

import com.miui.cloudservice.contacts.ContactManagerUtils;
import com.miui.cloudservice.util.FileUtils;
import com.miui.cloudservice.util.ProviderQuery;
import com.miui.cloudservice.util.ProviderQuery.QueryResult;
import com.xiaomi.micloudsdk.utils.CloudUtils;
import com.xiaomi.opensdk.pdc.PdcSyncer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import miui.accounts.ExtraAccountManager;
import miui.provider.BatchOperation;
import miui.provider.MiProfile;
import miui.provider.MiProfileResult;

/**
 * A helper class with static functions.
 */
public class MiProfileHelper {
    private static final String TAG = "MiProfileHelper";
    /**
     * Selection fragment that scopes a query to one mimetype; callers pair it with the photo
     * mimetype argument.
     */
    private static final String sDataMimeSelection = Data.MIMETYPE + "=?";
    /**
     * Shared data URI marked as a sync-adapter call. The delete helpers target all data rows
     * through it and rely on their selection to limit the rows to one raw contact.
     */
    private static final Uri sDataUri = ContactManagerUtils.addCallerIsSyncAdapterParameter(Data.CONTENT_URI);
    private static final String[] sDataPhotoSelectionArgs = {"vnd.android.cursor.item/photo"};

    /**
     * Reads the "acc_user_phone_list" user data of the Xiaomi account, or returns an empty string
     * when there is no such account. AccountManager returns null if the key was never set.
     */
    public static String getUserPhoneList(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        return account != null ? AccountManager.get(context).getUserData(account,
                "acc_user_phone_list") : "";
    }

    /**
     * Returns true only when MiProfile is enabled and the setting equals 1. A value of 0 or any
     * other number gives false.
     */
    public static boolean isMiProfileUpgraded(Context context) {
        boolean upgraded = false;
        if (MiProfile.isEnabled()) {
            try {
                if (Settings.System.getInt(context.getContentResolver(),
                        "miprofile.settings.miprofile_set") == 1) {
                    upgraded = true;
                }
            } catch (Settings.SettingNotFoundException e) {
                // Settings.System.getInt without a default throws when the key is absent, so an
                // unset setting counts as not upgraded.
                return false;
            }
        }
        return upgraded;
    }

    public static boolean isMiProfileRecommendInited(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "miprofile.settings.miprofile_recommend_inited", false);
    }

    public static void setMiProfileRecommendInited(Context context, boolean inited) {
        XLogger.debug(TAG, "setMiProfileRecommendInited() " + inited);
        // commit() writes synchronously, so the value is on disk when this method returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                "miprofile.settings.miprofile_recommend_inited", inited).commit();
    }

    public static void setMiProfileUpgraded(Context context, boolean upgraded) {
        XLogger.debug(TAG, "setMiProfileUpgraded(): " + upgraded);
        // Writes the same key that isMiProfileUpgraded reads, as 1 or 0.
        Settings.System.putInt(context.getContentResolver(), "miprofile.settings.miprofile_set",
                upgraded ? 1 : 0);
    }

    public static void setMiProfileOn(Context context, boolean isOn) {
        XLogger.debug(TAG, "setMiProfileOn(): " + isOn);
        Settings.System.putInt(context.getContentResolver(), "miprofile.settings.miprofile_on",
                isOn ? 1 : 0);
    }

    public static void setMiProfileVisible(Context context, boolean visible) {
        XLogger.debug(TAG, "setMiProfileVisible(): " + visible);
        Settings.System.putInt(context.getContentResolver(), "miprofile.settings.miprofile_visible",
                visible ? 1 : 0);
    }

    public static boolean shouldSyncPhoto(Context context) {
        // Photos sync when the wifi-only preference is off or wifi is available. The preference
        // defaults to true, so an unset preference means wifi is required.
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "pref_key_sync_display_photo_on_wifi_only", true)
                || CloudUtils.checkWifiAvailability(context);
    }

    public static void deleteTempPhotoFile(File uploadFile) {
        // The boolean result of delete() is ignored, so a failed delete passes silently.
        uploadFile.delete();
    }

    public static File createTempPhotoFile(Context context, String fileName) {
        // Writes a single zero byte so that the file exists. A file of 1 byte would later fail
        // checkFile's size test and be deleted by it.
        return createTempPhotoFile(context, fileName, new byte[]{(byte) 0});
    }

    /**
     * With null data it returns the temp path without touching the file. Otherwise it replaces any
     * existing file with the bytes. It returns null on an I/O failure and rethrows other
     * throwables after closing the stream.
     */
    public static File createTempPhotoFile(Context context, String fileName, byte[] data) {
        FileOutputStream stream = null;
        File tempFile = FileUtils.getTempFile(context, fileName);
        if (data == null) {
            return tempFile;
        }
        try {
            if (tempFile.exists()) {
                tempFile.delete();
            }
            stream = new FileOutputStream(tempFile);
            stream.write(data);
            stream.flush();
            // On success the stream is closed here, before the return, because this method has no
            // finally block.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return tempFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            return null;
        } catch (Throwable t) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Rethrows the original throwable unchanged once the stream is closed, so callers see
            // unchecked errors as they are.
            throw t;
        }
    }

    /**
     * Sizes the buffer with available(), which for a FileInputStream is the number of bytes left
     * in the file, and then does one read that may fill less than that. It returns null if opening
     * fails. If the read itself throws, it returns the zero-filled buffer.
     */
    public static byte[] getByteFromFile(File file) {
        InputStream stream = null;
        byte[] b = null;
        try {
            stream = new FileInputStream(file);
            b = new byte[stream.available()];
            // -1 means the stream ended before any byte was read. An empty file gives a
            // zero-length buffer, so read returns 0 and nothing is logged.
            if (stream.read(b) == -1) {
                XLogger.info(TAG, "getByteFromFile(): read exception");
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            XLogger.error(TAG, "getByteFromFile(): exception", ex);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable t) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw t;
        }
        return b;
    }

    /**
     * Builds the data directory of one raw contact with the sync-adapter parameter. For example,
     * id 42 gives .../raw_contacts/42/data under either the profile or the normal raw-contacts
     * URI.
     */
    public static Uri getDataUri(long id, boolean isProfileContact) {
        return ContactManagerUtils.addCallerIsSyncAdapterParameter(Uri.withAppendedPath(Uri.withAppendedPath(
                isProfileContact ? Profile.CONTENT_RAW_CONTACTS_URI : RawContacts.CONTENT_URI,
                String.valueOf(id)), "data"));
    }

    /**
     * Sets dirty to 0 on the row whose _id is rawContactId and logs how many rows changed. The
     * sync-adapter parameter keeps the provider from marking the row dirty again for this update.
     */
    public static void clearRawContactDirtyFlag(Context context, long rawContactId,
            boolean isProfileContact) {
        Uri uri;
        ContentValues cv = new ContentValues();
        cv.put("dirty", Integer.valueOf(0));
        if (isProfileContact) {
            uri = ContactManagerUtils.addCallerIsSyncAdapterParameter(Profile.CONTENT_RAW_CONTACTS_URI);
        } else {
            uri = ContactManagerUtils.addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI);
        }
        XLogger.debug(TAG, "clearRawContactDirtyFlag(): rawContactId = " + rawContactId
                + ", isProfile = " + isProfileContact + ", count = "
                + ProviderQuery.of(context).from(uri).where("_id=?").args(rawContactId).values(cv)
                .execute());
    }

    public static long getPhotoDataId(Context context, long rawContactId, boolean isProfileContact) {
        // Matches rows by both raw_contact_id and the photo mimetype, so only that contact's photo
        // row is returned.
        QueryResult result = ProviderQuery.of(context).from(getDataUri(rawContactId,
                isProfileContact)).columns("_id").as(Long.class).where("raw_contact_id=?").where(
                sDataMimeSelection).args(rawContactId, "vnd.android.cursor.item/photo").query();
        // When several photo rows match, the first row's _id is used. No match gives -1.
        long dataId = result.isEmpty() ? -1 : result.first().asLong();
        XLogger.debug(TAG, "getPhotoDataId(): rawContactId = " + rawContactId + ", isProfile = "
                + isProfileContact + ", dataId = " + dataId);
        return dataId;
    }

    public static boolean shouldDownloadPhoto(Context context, long rawContactId,
                                              boolean isProfileContact, String photoHash, boolean isThumbnail) {
        boolean shouldDownload;
        // A negative id means there is no local raw contact yet, so the photo is always fetched.
        if (rawContactId < 0) {
            shouldDownload = true;
        } else {
            String columnSync1Key;
            String columnSync2Key;
            // Thumbnails compare data_sync1 and require data_sync2 to be set. Full photos use
            // data_sync3 and require data_sync4 instead.
            if (isThumbnail) {
                columnSync1Key = "data_sync1";
            } else {
                columnSync1Key = "data_sync3";
            }
            if (isThumbnail) {
                columnSync2Key = "data_sync2";
            } else {
                columnSync2Key = "data_sync4";
            }
            QueryResult result = ProviderQuery.of(context)
                    .from(getDataUri(rawContactId, isProfileContact)).columns(columnSync1Key)
                    .where(sDataMimeSelection).where(
                            columnSync1Key + " IS NOT NULL").where(
                            columnSync2Key + " IS NOT NULL").selectionArgs(sDataPhotoSelectionArgs)
                    .query();
            // No photo row with both sync columns filled counts as a changed photo.
            if (result.isEmpty()) {
                shouldDownload = true;
            } else {
                // true ^ x equals !x, so the method downloads only when the stored hash differs
                // from photoHash. For example, stored "abc" with photoHash "abc" gives false, and
                // a null photoHash against a stored value gives true.
                shouldDownload = true ^ TextUtils.equals(photoHash,
                        result.first().asString());
            }
            if (shouldDownload) {
                XLogger.debug(TAG, "shouldDownloadPhoto(): isProfile = " + isProfileContact
                        + ", rawContactId = " + rawContactId + ", isThumbnail = " + isThumbnail
                        + ", result = " + shouldDownload);
            }
        }
        return shouldDownload;
    }

    /**
     * Only queues the delete, so the caller must execute batchOp. It removes every data row of the
     * raw contact except photo and profileVideo rows.
     */
    public static void deleteRawContactNonPhotoVideoData(BatchOperation batchOp, long rawContactId) {
        String selection = RawContacts.Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "!=? AND "
                + Data.MIMETYPE + "!=?";
        batchOp.add(ContentProviderOperation.newDelete(sDataUri).withSelection(selection,
                new String[]{String.valueOf(rawContactId), "vnd.android.cursor.item/photo",
                        "vnd.com.miui.cursor.item/profileVideo"}).build());
    }

    /**
     * Builds its own batch and runs it at once, deleting every data row of the given mimetype for
     * the raw contact.
     */
    public static void deleteRawContactData(Context context, long rawContactId, String mimeType) {
        BatchOperation batchOp = new BatchOperation(context.getContentResolver(),
                ContactsContract.AUTHORITY);
        String selection = RawContacts.Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
        batchOp.add(
                ContentProviderOperation.newDelete(sDataUri).withSelection(selection,
                        new String[]{String.valueOf(rawContactId), mimeType}).build());
        batchOp.execute();
    }

    /**
     * A file is valid only when it exists and is larger than 1024 bytes. An existing file that
     * fails the test is deleted, so a 1024-byte file is removed and false is returned. A null file
     * returns false.
     */
    public static boolean checkFile(File file) {
        boolean fileValid = false;
        if (file != null) {
            if (file.exists() && file.length() > 1024) {
                fileValid = true;
            }
            if (!fileValid && file.exists()) {
                XLogger.debug(TAG, "checkFile(): invalid PHOTO " + file.getName());
                file.delete();
            }
        }
        return fileValid;
    }

    /**
     * The path sits in the temp directory under a name derived from number and sid, the same place
     * createTempPhotoFile writes to.
     */
    public static File getPhotoFile(Context context, String number, String sid) {
        return FileUtils.getTempFile(context, MiProfileResult.getMiProfileFileName(number, sid));
    }

    /**
     * Exposes the file to the contacts provider through a content URI and copies it in 16 KB
     * chunks into the raw contact's display_photo. It writes under RawContacts.CONTENT_URI and
     * never under the profile URI. It returns false on an IOException, and both streams are closed
     * in the finally block.
     */
    public static boolean savePhoto(Context context, long rawContactId, File file) {
        Uri photoFileUri = FileUtils.getFileUri(context, file, "com.android.providers.contacts");
        Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                rawContactId), "display_photo");
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(photoFileUri);
            outputStream = context.getContentResolver().openAssetFileDescriptor(uri,
                    "rw").createOutputStream();
            byte[] buffer = new byte[16384];
            int size = 0;
            while (true) {
                int len = inputStream.read(buffer);
                // read returns -1 at the end of the stream. Zero also stops the copy.
                if (len <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, len);
                size += len;
            }
            XLogger.debug(TAG, photoFileUri + " to " + uri + " with " + size + " bytes");
            return true;
        } catch (IOException e) {
            XLogger.error(TAG, "savePhoto(): IOException", e);
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                XLogger.error(TAG, "savePhoto(): IOException", e);
            }
        }
    }

    /**
     * Returns false if any Snapshot row holds myPhone. Otherwise it looks up the sid of the
     * SendCard row for myPhone and returns false when there is none or it is empty. It returns
     * true only when a raw contact with that sourceid has a contact_id above 0.
     */
    public static boolean isInvalidRequestMessage(Context context, String myPhone) {
        boolean invalid = false;
        if (ProviderQuery.of(context).from(MiProfile.MIPROFILE_NUMBERS_URI).columns("sid").where("type=?")
                .where("number=?").selectionArgs(
                        "Snapshot", myPhone).count() > 0) {
            return false;
        }
        QueryResult friendResult = ProviderQuery.of(context).from(MiProfile.MIPROFILE_NUMBERS_URI).columns("sid").where(
                "type=?").where("number=?").selectionArgs("SendCard",
                myPhone).query();
        // Only the first matching SendCard row's sid is used.
        String myselfId = friendResult.isEmpty() ? null : friendResult.first().asString();
        if (TextUtils.isEmpty(myselfId)) {
            return false;
        }
        QueryResult contactResult = ProviderQuery.of(context).from(RawContacts.CONTENT_URI).columns(
                "contact_id").as(Long.class).where(
                "sourceid=?").selectionArgs(myselfId).query();
        if (!contactResult.isEmpty()) {
            invalid = contactResult.first().asLong() > 0;
        }
        return invalid;
    }

    /**
     * The tokens are cleared before the flag is stored as false, so if clearing throws, the flag
     * stays set and the next call tries again.
     */
    public static void checkMiProfileInitialSync(Context context, PdcSyncer syncer) {
        if (isMiProfileInitialSync(context)) {
            clearPdcSyncTags(syncer);
            setMiProfileInitialSync(context, false);
        }
    }

    /**
     * Defaults to true when the provider returns no row. Otherwise the stored string is parsed,
     * and anything other than "true" (in any case) means false.
     */
    private static boolean isMiProfileInitialSync(Context context) {
        boolean needSync = true;
        QueryResult result = ProviderQuery.of(context).from(Uri.withAppendedPath(
                ContactsContract.AUTHORITY_URI, "miprofile_initial_sync"))
                .columns("miprofile_initial_sync").queryString();
        if (!result.isEmpty()) {
            needSync = Boolean.parseBoolean(result.first().asString());
        }
        XLogger.debug(TAG, "isMiProfileInitialSync(): " + needSync);
        return needSync;
    }

    private static void setMiProfileInitialSync(Context context, boolean needSync) {
        ContentValues values = new ContentValues();
        // Stores "true" or "false" as text, the form that isMiProfileInitialSync parses.
        values.put("miprofile_initial_sync", String.valueOf(needSync));
        XLogger.debug(TAG, "setMiProfileInitialSync(): initialSync = " + needSync + ", count = "
                + ProviderQuery.of(context).from(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                "miprofile_initial_sync")).values(values).execute());
    }

    /**
     * Clears the mycard, message and relation tokens under "cloudcard". With a null syncer it only
     * logs, and checkMiProfileInitialSync still records the flag as false afterwards.
     */
    private static void clearPdcSyncTags(PdcSyncer syncer) {
        if (syncer == null) {
            XLogger.error(TAG, "clearPdcSyncTags(): null pdc syncer!");
            return;
        }
        syncer.clearSyncToken("cloudcard", "mycard");
        syncer.clearSyncToken("cloudcard", "message");
        syncer.clearSyncToken("cloudcard", "relation");
        XLogger.debug(TAG, "clearPdcSyncTags()");
    }
}
