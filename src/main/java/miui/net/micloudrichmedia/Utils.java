/*
 * Holds one user's session (user id, a cookie built from the auth token, and the extended token)
 * and uses it to upload and download rich-media files through request classes. updateToken
 * supplies the cookie and token that every request passes on; until it is called both are null. A
 * download checks its arguments, fetches a download descriptor, then takes the bytes either from
 * its "mfs" part into memory or from its "kss" part into a file. An upload first asks whether the
 * server already has the file, and otherwise sends it chunk by chunk while a connectivity receiver
 * keeps the shared chunk size current.
 */
package miui.net.micloudrichmedia;

import android.accounts.Account;
import android.accounts.NetworkErrorException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.sybedor.kss.KssDef;
import cn.sybedor.kss.implement.HttpClientProxyHelper;
import cn.sybedor.kss.implement.KssDownloadFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.CloudServiceFailureException;
import miui.net.exception.FileTooLargeException;
import miui.net.exception.InvalidWritePositionException;
import miui.net.exception.MiCloudParameterError;
import miui.net.exception.MiCloudServerException;
import miui.net.micloudrichmedia.BrivatorDownload.Result;

import org.apache.commons.codec.DecoderException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

class Utils {

    /**
     * Chunk sizes picked by getChunkSize: 20480 bytes by default, 51200 on a connected 3G or 4G
     * mobile network, and 102400 on an unmetered connected active network.
     */
    private static final int BLOCK_SIZE_SMALL = 20 * 1024;
    private static final int BLOCK_SIZE_NORMAL = 50 * 1024;
    private static final int BLOCK_SIZE_LARGE = 100 * 1024;

    private Context mContext;
    private String mUserId;
    private String mCookie;
    private ExtendedAuthToken mExtAuthToken;
    /**
     * Written by the connectivity receiver and read on each pass of the upload loop, hence
     * volatile; 0 means getChunkSize found no usable connection.
     */
    private volatile int mCurrentUploadChunk;
    /**
     * Created on the first upload and reused by every later registration.
     */
    private NetworkConnectivityChangedReceiver mNetworkConnectivityReceiver;
    /**
     * Built on the first kss download and then reused, so later downloads keep the account and
     * token passed at that first call.
     */
    private HttpClientProxyHelper mProxyHelper;

    /**
     * Only the user id is checked here; the token arrives later through updateToken.
     */
    Utils(Context context, String userId) {
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException(
                                        "The userId and authtoken should not be null");
        }

        mUserId = userId;
        mContext = context;
    }

    void updateToken(ExtendedAuthToken token) {
        if (token == null) {
            throw new IllegalArgumentException(
                                            "The authtoken should not be null");
        }

        // The cookie is rebuilt from the new token so that cookie and token stay in step.
        mCookie = getCookies(mUserId, token.authToken);
        mExtAuthToken = token;
    }

    private void registerConnectivityReceiver() {
        BrivaTorRichMediaManager.log("Register network connectivity changed receiver");
        if (mNetworkConnectivityReceiver == null) {
            mNetworkConnectivityReceiver = new NetworkConnectivityChangedReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered at the start of every upload and removed in that upload's finally block, so a
        // receiver is registered only while an upload runs.
        mContext.registerReceiver(mNetworkConnectivityReceiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        BrivaTorRichMediaManager.log("Unregister network connectivity changed receiver");
        mContext.unregisterReceiver(mNetworkConnectivityReceiver);
    }

    /**
     * Example: userId "42" and authToken "abc" give "serviceToken=abc; userId=42".
     */
    static String getCookies(String userId, String authToken) {
        return "serviceToken=" + authToken + "; userId=" + userId;
    }

    /**
     * Downloads into tmpFile and reports the outcome as a Result instead of returning bytes; a
     * missing descriptor or an empty mfs body gives Error, and a descriptor with neither known key
     * gives Unsupported.
     */
    BrivatorDownload.Result download2(Account account, String fileId, String type,
            File tmpFile) throws NetworkErrorException, IOException,
            CloudServiceFailureException, MiCloudServerException,
            MiCloudParameterError, JSONException {

        // Bad arguments or no network are reported before any request is made.
        preDownload(fileId, type);

        Result result = null;

        try {
            JSONObject dataJson = getDownloadUrl(fileId, type);
            if (dataJson == null) {
                result = Result.Error;
            } else if (dataJson.has("mfs")) {
                byte[] buffer = downloadFromMfs(dataJson);
                if (buffer == null) {
                    result = Result.Error;
                } else {
                    // The whole buffer is written in one call, replacing any earlier contents of
                    // tmpFile.
                    OutputStream out = new FileOutputStream(tmpFile);
                    try {
                        out.write(buffer);
                    } finally {
                        out.close();
                    }
                    result = Result.OK;
                }
            } else if (dataJson.has("kss")) {
                result = downloadFromKss(account, dataJson, tmpFile);
            } else {
                result = Result.Unsupported;
            }

        } catch (DecoderException e) {
            // Decoding and cipher failures from the mfs path are rethrown as IOException with the
            // original cause.
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        } catch (URISyntaxException e) {
            // A URI error from the kss path is reported as Result.Error rather than thrown.
            e.printStackTrace();
            result = Result.Error;
        }

        return result;
    }

    /**
     * Returns the file bytes, or null when the descriptor is missing, the kss download does not
     * report OK, neither key is present, or a URI error occurs.
     */
    byte[] download2(Account account, String fileId, String type)
            throws NetworkErrorException, IOException,
            CloudServiceFailureException, MiCloudServerException,
            MiCloudParameterError, JSONException {

        preDownload(fileId, type);

        try {
            final JSONObject dataJson = getDownloadUrl(fileId, type);
            if (dataJson == null) {
                return null;
            }

            if (dataJson.has("mfs")) {
                return downloadFromMfs(dataJson);
            } else if (dataJson.has("kss")) {
                // The kss path can only write to a file, so it uses a cache file named after the
                // fileId and reads it back.
                File tmpFile = new File(mContext.getCacheDir() + File.separator
                        + fileId);
                Result result = downloadFromKss(account, dataJson, tmpFile);
                if (result == Result.OK) {
                    InputStream input = null;
                    byte[] buffer = null;
                    try {
                        input = new FileInputStream(tmpFile);
                        buffer = new byte[input.available()];
                        input.read(buffer);
                        return buffer;
                    } finally {
                        if (input != null) {
                            input.close();
                        }
                        // Deleted in the finally block, so the cache copy is removed even when
                        // reading it throws.
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                    }
                }
            }
        } catch (DecoderException e) {
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Shared check for both download2 variants; it refreshes the chunk size only to detect whether
     * any network is connected.
     */
    private void preDownload(String fileId, String type)
            throws NetworkErrorException {
        if (TextUtils.isEmpty(fileId)
                || TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException(
                    "The download parameters should not be null");
        }

        if (!BrivaTorRichMediaSupportedFileType.isSupported(type)) {
            throw new IllegalArgumentException(String.format(
                    "The type %s is not supported", type));
        }

        mCurrentUploadChunk = getChunkSize(mContext);

        if (mCurrentUploadChunk == 0) {
            throw new NetworkErrorException("Network is not connected");
        }
    }

    /**
     * Returns null without contacting the server when file is null; otherwise returns the existing
     * or newly uploaded result, or throws.
     */
    UploadResult upload(UploadEntity file, Collection<String> recipients)
            throws IOException, FileTooLargeException, NetworkErrorException,
            CloudServiceFailureException, MiCloudServerException,
            MiCloudParameterError {
        if (file == null) {
            BrivaTorRichMediaManager.log("The file should not be null");
            return null;
        }

        mCurrentUploadChunk = getChunkSize(mContext);

        if (mCurrentUploadChunk == 0) {
            throw new NetworkErrorException("Network is not connected");
        }

        // Registered only after the network check passes, so the early throw above leaves nothing
        // to unregister.
        registerConnectivityReceiver();

        UploadResult result;
        try {
            file.open();
            // getFileId throws unless the server answers code 0, so uploadFile is reached only
            // when the check succeeded but carried no fileId.
            result = getFileId(file, recipients);
            if (result != null
                    && !TextUtils.isEmpty(result.fileId)) {
                BrivaTorRichMediaManager.log(
                                        "The file already exist:" + result);
                return result;
            }
            result = uploadFile(file, recipients);
            if (result != null) {
                BrivaTorRichMediaManager.log(
                                        "The file upload success:" + result);
                return result;
            }
        } catch (JSONException e) {
            // JSON and write-position errors are swallowed here and end in the
            // CloudServiceFailureException below.
            e.printStackTrace();
        } catch (InvalidWritePositionException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early return of an existing file, so the
            // entity is closed and the receiver removed.
            file.close();
            unregisterConnectivityReceiver();
        }

        throw new CloudServiceFailureException(
                "Cloud server fails when upload files");
    }

    /**
     * Sends the file in chunks until the last chunk succeeds; leaving the loop in any other way
     * ends in the IOException at the end of the method.
     */
    private UploadResult uploadFile(UploadEntity file,
            Collection<String> recipients)
            throws ClientProtocolException, IOException, JSONException,
            InvalidWritePositionException, FileTooLargeException,
            CloudServiceFailureException, MiCloudServerException, MiCloudParameterError {
        int count = 0;
        while (file.getOffset() < file.getLength()) {
            // Read once per pass so a single request uses one size even if the receiver changes
            // the field meanwhile.
            int currentChunkSize = mCurrentUploadChunk;
            if (currentChunkSize == 0) {
                throw new IOException("Network is not connected");
            }
            // The logged index is offset divided by chunk size, e.g. offset 204800 with chunk
            // 102400 logs chunk 2.
            BrivaTorRichMediaManager.log(new StringBuilder()
                    .append("Current chunk size is:").append(currentChunkSize)
                    .append(" the ").append(file.getOffset() / currentChunkSize)
                    .append(" chunk").toString());

            final boolean isFirstChunk = file.isFirstChunk();
            final boolean isLastChunk = file.isLastChunk(currentChunkSize);
            final UploadRequest request;
            if (isFirstChunk) {
                // The first chunk has its own request type; later chunks also carry the current
                // offset.
                request = new FirstUploadChunkRequest(file, isLastChunk, currentChunkSize);
            } else {
                request = new SimpleUploadChunkRequest(
                        file, isLastChunk, currentChunkSize, file.getOffset());
            }
            if (recipients != null && !recipients.isEmpty()) {
                // Recipients are sent as one comma-joined value, e.g. ["a","b"] becomes "a,b".
                String shareTo = TextUtils.join(",", recipients);
                request.addParam("shareTo", shareTo);
            }
            JSONObject response = request.request(mUserId, mExtAuthToken, mCookie);
            if (response == null) {
                throw new CloudServiceFailureException(
                        "Cloud service fails when upload file");
            }
            final ResponseParameters parameters = ResponseParameters.parseResponse(response);

            // Any other code clears the retry counter, so only consecutive 80002 answers count
            // toward the limit.
            if (parameters.mCode != 80002) {
                count = 0;
            }

            if (parameters.mCode == 0) {
                if (isFirstChunk && !isLastChunk) {
                    // For a multi-chunk upload the server's temp id and hosting server are stored
                    // on the entity for the later chunk requests; either one missing raises
                    // IllegalStateException, which upload does not catch.
                    file.mTempId = parameters.mData.optString("tmpid", null);
                    file.mHostingServer = parameters.mData.optString("_hostingserver", null);
                    if (TextUtils.isEmpty(file.mTempId)
                            || TextUtils.isEmpty(file.mHostingServer)) {
                        throw new IllegalStateException(
                                "Server error: The first chunk's response does not contain the tempid or hosting server");
                    }
                } else if (isLastChunk) {
                    // A one-chunk file is both first and last, so its first successful answer
                    // returns here directly.
                    return UploadResult.fromJson(parameters.mData);
                }
            } else if (parameters.mCode == 80005) {
                // Calls resetOffset on the entity and lets the loop continue.
                file.resetOffset();
            } else if (parameters.mCode == 80002) {
                // 80002: Retry upload file
                if (count == 3) {
                    break;
                }
                try {
                    Thread.sleep(5000);
                    count++;
                } catch (InterruptedException e) {
                    // An interrupted wait does not increment count, so it does not use up one of
                    // the three retries.
                    e.printStackTrace();
                }
            } else if (parameters.mCode == 80001) {
                // 80001: File digest error
                throw new IOException("The file digest error");
            } else if (parameters.mCode == 80003) {
                // 80003: Invalid write position
                throw new InvalidWritePositionException(
                        "Can't write file at offset:" + file.getOffset());
            } else if (parameters.mCode == 80004) {
                // 80004: File too large
                throw new FileTooLargeException(
                        "The file size:" + file.getLength()
                                + " exceeds the limit");
            } else if (parameters.mCode == 10008) {
                // Code 10008 passes the server's description on as a parameter error; any code not
                // handled here falls through and the loop sends another request.
                throw new MiCloudParameterError(parameters.mDescription);
            }
        }

        // Reached after the retry limit or when the offset reaches the length without a successful
        // last chunk.
        throw new IOException("Read file error");
    }

    /**
     * Asks the server whether the file already exists; a code-0 answer is returned even when its
     * fileId is empty, which upload treats as "upload needed".
     */
    UploadResult getFileId(UploadEntity file, Collection<String> recipients)
            throws ClientProtocolException, IOException,
            JSONException, CloudServiceFailureException, MiCloudServerException, MiCloudParameterError {

        BrivaTorRichMediaManager.log(new StringBuilder()
                .append("Current chunk size is:").append(mCurrentUploadChunk)
                .toString());

        CheckRequest request = new CheckRequest(file);
        if (recipients != null && !recipients.isEmpty()) {
            String shareTo = TextUtils.join(",", recipients);
            request.addParam("shareTo", shareTo);
        }
        JSONObject json = request.request(mUserId, mExtAuthToken, mCookie);
        if (json != null) {
            ResponseParameters parameters = ResponseParameters
                    .parseResponse(json);
            if (parameters.mCode == 0) {
                return UploadResult.fromJson(parameters.mData);
            }
            if (parameters.mCode == 10008) {
                throw new MiCloudParameterError(parameters.mDescription);
            }
        }

        // A null response or any code other than 0 or 10008 ends here.
        throw new CloudServiceFailureException(
                "Cloud service error in check file exits");
    }

    /**
     * Maps the current connection to a chunk size; 0 tells callers that no network is connected.
     */
    private int getChunkSize(Context context) {
        int size = BLOCK_SIZE_SMALL;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        // An active network that is connected and not metered gets the largest size.
        if (activeInfo != null && !connMgr.isActiveNetworkMetered()
                && activeInfo.isConnected()) {
            // WIFI
            size = BLOCK_SIZE_LARGE;
        } else {
            // If mobile data is not connected, the size becomes 0 only when there is no connected
            // active network; a connected but metered non-mobile network keeps 20480.
            NetworkInfo mobileInfo = connMgr.getNetworkInfo(
                                        ConnectivityManager.TYPE_MOBILE);
            // A device with no mobile network info yields a null state and takes the not-connected
            // branch.
            NetworkInfo.State state = mobileInfo != null ? mobileInfo.getState() : null;
            if (NetworkInfo.State.CONNECTED == state) {
                // Mobile network
                TelephonyManager TelMgr = TelephonyManager.getDefault();
                // The network type is turned into a class bitmask so it can be tested against the
                // 3G and 4G bits together.
                long type = TelephonyManager.getBitMaskForNetworkType(TelMgr.getNetworkType());
                // Any other network class keeps the small default.
                if ((type & (TelephonyManager.NETWORK_CLASS_BITMASK_3G | TelephonyManager.NETWORK_CLASS_BITMASK_4G)) != 0) {
                        size = BLOCK_SIZE_NORMAL;
                }

            } else if (activeInfo == null || !activeInfo.isConnected()) {
                // Cannot connect the network
                size = 0;
            }

        }
        return size;
    }

    /**
     * Returns the "data" object of a successful answer after checking that its fileId matches the
     * one requested; a mismatch throws.
     */
    private JSONObject getDownloadUrl(String fileId, String type)
            throws NetworkErrorException, JSONException,
            CloudServiceFailureException, MiCloudServerException, MiCloudParameterError {

        BrivaTorRichMediaManager.log("The download file id is:" + fileId);

        DownloadUrlRequest2 request = new DownloadUrlRequest2(fileId, type);

        JSONObject json = request.request(mUserId, mExtAuthToken, mCookie);

        if (json != null) {
            final ResponseParameters parameters = ResponseParameters
                    .parseResponse(json);
            if (parameters.mCode == 0
                    && parameters.mData != null) {
                JSONObject data = parameters.mData.getJSONObject("data");
                if (data != null) {
                    String rFileId = data.optString("fileId", null);
                    if (!TextUtils.equals(fileId, rFileId)) {
                        throw new CloudServiceFailureException(
                                String.format(
                                        "The local fileId %s is not accord with server fileId %s",
                                        fileId, rFileId));
                    }
                } else {
                    // A successful answer without data is only logged; the null is returned and
                    // both download2 variants treat it as an error.
                    BrivaTorRichMediaManager.log(String.format(
                            "The local fileId %s unable to obtain the download",
                            fileId));
                }
                return data;
            } else if (parameters.mCode == 10008) {
                throw new MiCloudParameterError(parameters.mDescription);
            }
        }

        // A null response or any failing code other than 10008 ends here.
        throw new CloudServiceFailureException(
                "Cloud service error on getDownloadUrl for " + fileId);
    }

    /**
     * Groups the mfs fields read from the descriptor before they are passed to the download
     * request.
     */
    private class DownloadFileInfo {
        public String tmpUrl;
        public String ckey;
        public String fileId;
        public String fileSha1;
    }

    /**
     * Returns null when the mfs block lacks tmpUrl, fileSha1 or the outer fileId; ckey may be null
     * and is passed on as it is.
     */
    private byte[] downloadFromMfs(JSONObject data) throws JSONException,
            IllegalBlockSizeException, BadPaddingException, IOException,
            CloudServiceFailureException, DecoderException, MiCloudServerException {

        byte[] result = null;
        JSONObject mfs = data.getJSONObject("mfs");
        if (mfs != null) {
            DownloadFileInfo info = new DownloadFileInfo();
            info.tmpUrl = mfs.optString("tmpUrl", null);
            info.ckey = mfs.optString("ckey", null);
            // The fileId is read from the outer descriptor, not from the mfs block.
            info.fileId = data.optString("fileId", null);
            info.fileSha1 = mfs.optString("fileSha1", null);

            if (info.tmpUrl != null && info.fileId != null && info.fileSha1 != null) {
                MfsDownloadRequest request = new MfsDownloadRequest(
                        info.tmpUrl, info.ckey, info.fileSha1);

                result = request.download(mContext, mUserId, mExtAuthToken, mCookie);
            }

        }

        return result;
    }

    private Result downloadFromKss(Account account, JSONObject dataJson,
            File tmpFile) throws IllegalBlockSizeException, BadPaddingException,
            JSONException, IOException, URISyntaxException, MiCloudServerException {

        if (mProxyHelper == null) {
            mProxyHelper = KssDownloadFile.getDownloadProxyHelper(mContext, account, mExtAuthToken);
        }

        KssDownloadFile kssDownloadFile = new KssDownloadFile();

        // The kss library writes the download into tmpFile itself, and its API result is mapped to
        // a Result.
        KssDef.KssAPIResult result = kssDownloadFile.downloadFile(mContext,
                mProxyHelper, null, dataJson, tmpFile);

        return BrivatorDownload.getResult(result);
    }

    /**
     * Each connectivity change recomputes the shared chunk size, so the next upload pass uses the
     * new size, or throws if it became 0.
     */
    private class NetworkConnectivityChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mCurrentUploadChunk = getChunkSize(context);
        }

    }

}
