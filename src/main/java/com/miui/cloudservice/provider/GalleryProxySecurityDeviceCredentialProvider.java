/*
 * Exposes two device-credential operations through ContentProvider.call, answered only when the
 * calling package is com.miui.gallery; the query, insert, delete and update entry points do
 * nothing. getSecurityDeviceId is answered at once in the returned Bundle.
 * signWithDeviceCredential hands the bytes to a background task on the shared thread pool and
 * returns an empty Bundle immediately. The signature or error code reaches the caller later
 * through the ResultReceiver it supplied.
 */
package com.miui.cloudservice.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Log;

import vendor.cloud.security.signature.SignatureUtils;

public class GalleryProxySecurityDeviceCredentialProvider extends ContentProvider {
    public boolean onCreate() {
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Any other caller, or one whose package cannot be determined, gets null and no work is
        // done.
        if (!"com.miui.gallery".equals(getCallingPackage())) {
            return null;
        }
        if ("getSecurityDeviceId".equals(method)) {
            try {
                // Runtime exceptions propagate to the caller; checked ones are only logged, and
                // the Bundle then comes back without the id key.
                result.putString("extra_security_device_id", SignatureUtils.getSecurityDeviceId());
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                Log.e("DeviceCredProvider", e.toString());
            }
        } else if ("signWithDeviceCredential".equals(method)) {
            byte[] dataToSign = extras.getByteArray("extra_to_sign_data");
            if (dataToSign == null) {
                return null;
            }
            Parcelable receiver = extras.getParcelable("extra_receiver");
            // Both the data and a ResultReceiver are required; if either is missing, null is
            // returned and nothing is signed.
            if (receiver == null || !(receiver instanceof ResultReceiver)) {
                return null;
            }
            new SignWithDeviceCredentialTask((ResultReceiver) receiver).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new byte[][]{dataToSign});
        }
        // An unknown method name falls through to here and gets an empty Bundle.
        return result;
    }

    private class SignWithDeviceCredentialTask extends AsyncTask<byte[], Void, Void> {
        private ResultReceiver resultReceiver;

        public SignWithDeviceCredentialTask(ResultReceiver receiver) {
            this.resultReceiver = receiver;
        }

        /**
         * Sends exactly one result per task: code 0 with the signature on success, otherwise the
         * exception's errorCode or -1, with extra_signed_data left as an empty array.
         */
        protected Void doInBackground(byte[]... bytes) {
            int resultCode = 0;
            byte[] data = new byte[0];
            try {
                data = SignatureUtils.signWithDeviceCredential(bytes[0], true);
            } catch (SignatureUtils.DeviceCredentialException e) {
                resultCode = e.errorCode;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                Log.e("DeviceCredProvider", e.toString());
                resultCode = -1;
            }
            Bundle bundle = new Bundle();
            bundle.putByteArray("extra_signed_data", data);
            this.resultReceiver.send(resultCode, bundle);
            return null;
        }
    }
}
