/*
 * Supplies the server-specific parts of a two-step file upload. A request-upload call sends the
 * app metadata and the kss data, and a commit call sends the upload id and the kss commit
 * metadata. Both response handlers check service availability and success the same way, convert
 * failures to transfer exceptions, and store the server's file id in a shared record that
 * getUploadID reads. File encryption requires both the global setting and this instance's flag.
 */
package com.xiaomi.cloudkit.filesync.server.protocol;

import uploadinfo.CommitUploadInfo;
import uploadinfo.RequestUploadInfo;

import controller.UploadThumbnailPolicy;

import com.xiaomi.cloudkit.filesync.manager.NetworkManager;
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;
import com.xiaomi.cloudkit.filesync.server.exception.OperationFailedException;
import com.xiaomi.cloudkit.filesync.server.exception.ProtocolBadContentException;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceTemporaryNotAvailableException;
import com.xiaomi.cloudkit.filesync.utils.CloudCenterProtocolDataUtils;

import settings.EncryptSettings;

import transfer.BadResponseException;
import transfer.NetworkUnavailableException;
import transfer.RetryLaterException;
import transfer.TransferException;

import upload.AbsFileUploadController;
import upload.ThumbnailUploadController;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadControllerImpl extends AbsFileUploadController {
    private final String appId;
    private final String packageName;
    private final Network network;
    private final FileUploadInfo uploadInfo;
    private final boolean encryptEnabled;

    private static class UploadRecordKeeper {
        /**
         * Written by onRequestUploadResponse when exists is true, and by onCommitUploadResponse.
         * It stays null until one of them succeeds.
         */
        private String uploadId;
    }

    private final UploadRecordKeeper recordKeeper = new UploadRecordKeeper();

    public FileUploadControllerImpl(String appId, String packageName, Network network, FileUploadInfo uploadInfo, boolean encryptEnabled) {
        this.appId = appId;
        this.packageName = packageName;
        this.network = network;
        this.uploadInfo = uploadInfo;
        this.encryptEnabled = encryptEnabled;
    }

    private JSONObject getAppMetaJson() {
        try {
            // Anything getUploadAppMeta throws, checked or not, leaves through rethrowException
            // unchanged, so callers of getFileRequestUploadParams may see exceptions it does not
            // declare.
            return CloudCenterProtocolDataUtils.getUploadAppMeta(uploadInfo);
        } catch (Throwable e) {
            throw rethrowException(e);
        }
    }

    @Override
    public void checkNetwork() throws NetworkUnavailableException {
        try {
            NetworkManager.get().acquireSpecificNetwork(network);
        } catch (Network.NetworkNotAvailableException e) {
            throw new NetworkUnavailableException(e);
        }
    }

    @Override
    public Map<String, String> getCommitUploadHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-App-Id", appId);
        headers.put("X-Pkg-Name", packageName);
        return headers;
    }

    @Override
    public String getCommitUploadURL(int retry, CommitUploadInfo commitUpload) {
        return UrlConstants.URL_FILE_COMMIT;
    }

    @Override
    public Map<String, String> getFileCommitUploadParams(int retry, CommitUploadInfo commitUpload) throws JSONException {
        Map<String, String> params = new HashMap<String, String>();
        // The upload id comes from the CommitUploadInfo argument, not from recordKeeper.
        params.put("uploadId", commitUpload.getUploadId());
        JSONObject encryptJson = commitUpload.getCommitJson();
        // Without a kss object only uploadId is sent. With one, file_meta is sent as given and
        // commit_metas as the array's JSON text.
        if (encryptJson.has("kss")) {
            JSONObject kssJson = encryptJson.getJSONObject("kss");
            params.put("file_meta", kssJson.getString("file_meta"));
            params.put("commit_metas", kssJson.getJSONArray("commit_metas").toString());
        }
        return params;
    }

    @Override
    public Map<String, String> getFileRequestUploadParams(int retry, RequestUploadInfo fileRequestUpload) throws JSONException, IOException {
        Map<String, String> params = new HashMap<String, String>();
        // data carries the app metadata as JSON text. X-App-Id is sent here as a parameter as well
        // as in the headers.
        params.put("data", getAppMetaJson().toString());
        params.put("X-App-Id", appId);
        params.put("kss", fileRequestUpload.getKssData());
        return params;
    }

    @Override
    public Map<String, String> getRequestUploadHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-App-Id", appId);
        headers.put("X-Pkg-Name", packageName);
        return headers;
    }

    @Override
    public String getRequestUploadURL(int retry, RequestUploadInfo fileRequestUpload) {
        return UrlConstants.URL_CRATE_FILE;
    }

    @Override
    public ThumbnailUploadController getThumbnailUploadController() {
        // No thumbnail controller is provided here.
        return null;
    }

    public String getUploadID() {
        return recordKeeper.uploadId;
    }

    @Override
    public boolean needEncryptFile() {
        // True only when encryption is enabled both globally in EncryptSettings and for this
        // instance.
        return EncryptSettings.getInstance().isEncryptEnabled() && encryptEnabled;
    }

    public boolean needUploadLargeThumbnail() {
        // Both thumbnail checks defer to UploadThumbnailPolicy, passing this controller.
        return UploadThumbnailPolicy.needUploadLargeThumbnail(this);
    }

    public boolean needUploadSmallThumbnail() {
        return UploadThumbnailPolicy.needUploadSmallThumbnail(this);
    }

    @Override
    public void onCommitUploadResponse(int retry, JSONObject response) throws BadResponseException, RetryLaterException, TransferException {
        try {
            // Availability is checked before success, so busy or redirect codes become
            // RetryLaterException rather than an operation failure.
            CheckResponse.checkServiceAvailable("onCommitUploadResponse", response);
            CheckResponse.ensureOperationSuccess("onCommitUploadResponse", response);
            JSONObject data = response.getJSONObject("data");
            // A missing data object or id is treated like a failed operation and ends the
            // transfer.
            recordKeeper.uploadId = data.getString("id");
        } catch (ProtocolBadContentException | JSONException | OperationFailedException e) {
            throw new TransferException(e);
        } catch (RequestBadResponseException e) {
            // Raised when code cannot be read during the availability check.
            throw new BadResponseException(e);
        } catch (RequestServiceNotAvailableException e) {
            if (e instanceof RequestServiceTemporaryNotAvailableException) {
                throw new RetryLaterException(((RequestServiceTemporaryNotAvailableException) e).retryDelayHintMillis);
            }
            // Any other unavailability is treated as final.
            throw new TransferException(e);
        }
    }

    @Override
    public boolean onRequestUploadResponse(int retry, JSONObject response) throws BadResponseException, RetryLaterException, TransferException {
        try {
            CheckResponse.checkServiceAvailable("onRequestUploadResponse", response);
            CheckResponse.ensureOperationSuccess("onRequestUploadResponse", response);
            JSONObject data = response.getJSONObject("data");
            // A missing exists flag throws JSONException; false returns without touching
            // recordKeeper.
            boolean fileExists = data.getBoolean("exists");
            if (!fileExists) {
                return false;
            }
            // When exists is true, the server's id is recorded and true is returned.
            recordKeeper.uploadId = data.getString("id");
            return true;
        } catch (ProtocolBadContentException | OperationFailedException e) {
            throw new TransferException(e);
        } catch (JSONException e) {
            // Unlike the commit handler, this one first wraps JSON errors in
            // ProtocolBadContentException, so the transfer cause is a ProtocolBadContentException.
            throw new TransferException(new ProtocolBadContentException(e));
        } catch (RequestBadResponseException e) {
            throw new BadResponseException(e);
        } catch (RequestServiceNotAvailableException e) {
            if (e instanceof RequestServiceTemporaryNotAvailableException) {
                // The delay hint is in milliseconds, and is -1 when the server sent no retryAfter.
                throw new RetryLaterException(((RequestServiceTemporaryNotAvailableException) e).retryDelayHintMillis);
            }
            throw new TransferException(e);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowException(Throwable e) throws T {
        throw (T) e;
    }
}
