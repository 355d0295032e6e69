/*
 * Represents a contact's full-size photo, whose bytes are read on demand from the raw contact's
 * display photo in the contacts provider rather than held in the object.
 */
package com.miui.cloudservice.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class SyncBigPhoto extends SyncPhoto {
    /**
     * Raw contact whose display photo getData reads. It is given separately from the data row id
     * passed to the superclass.
     */
    private long mRawContactId;

    public SyncBigPhoto(long id, long rawContactId, String type, String value, String digest) {
        super(id, type, value, null, digest);
        this.mRawContactId = rawContactId;
    }

    /**
     * Streams the file behind the raw contact's display photo directory URI into memory 1024 bytes
     * at a time. Returns null when opening or reading fails with an IOException. Both streams are
     * closed in either case.
     */
    public byte[] getData(Context context) {
        Uri uri = ContentUris.withAppendedId(
                RawContacts.CONTENT_URI, this.mRawContactId);
        Uri photoUri = Uri.withAppendedPath(uri,
                RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
        DataInputStream dis = null;
        ByteArrayOutputStream bos = null;
        try {
            AssetFileDescriptor photoFd = context.getContentResolver()
                    .openAssetFileDescriptor(photoUri, "r");

            dis = new DataInputStream(photoFd.createInputStream());
            bos = new ByteArrayOutputStream();

            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = dis.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }

            return bos.toByteArray();
        } catch (IOException e) {
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }

                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
