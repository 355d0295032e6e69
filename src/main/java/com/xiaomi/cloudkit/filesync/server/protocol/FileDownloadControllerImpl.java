/*
 * Supplies the server-specific parts of a file download to the transfer layer: the network check,
 * the request URL, the headers and parameters for the given file ids, extraction of the download
 * entry, and a mapping of server response errors onto transfer exceptions. The app id and package
 * name go into every request's headers, and the app id also goes into its parameters.
 */
package com.xiaomi.cloudkit.filesync.server.protocol;

import com.xiaomi.cloudkit.filesync.manager.NetworkManager;
import com.xiaomi.cloudkit.filesync.server.exception.OperationFailedException;
import com.xiaomi.cloudkit.filesync.server.exception.ProtocolBadContentException;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceTemporaryNotAvailableException;
import com.xiaomi.cloudkit.filesync.utils.JsonUtils;

import controller.FileDownloadController;

import transfer.BadResponseException;
import transfer.NetworkUnavailableException;
import transfer.RetryLaterException;
import transfer.TransferException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadControllerImpl implements FileDownloadController {
    private final boolean idlePriority;
    private final String[] fileIds;
    private final String packageName;
    private final String appId;
    private final Network network;

    public FileDownloadControllerImpl(boolean idlePriority, String[] fileIds, String appId, String packageName, Network network) {
        this.idlePriority = idlePriority;
        this.fileIds = fileIds;
        this.packageName = packageName;
        this.appId = appId;
        this.network = network;
    }

    /**
     * Adds the attempt number to every request. priority=idle is added only when enabled;
     * otherwise no priority key is sent.
     */
    private static void addRetryAndPriority(Map params, int retry, boolean enableIdlePriority) {
        params.put("retry", String.valueOf(retry));
        if (enableIdlePriority) {
            params.put("priority", "idle");
        }
    }

    @Override
    public void checkNetwork() throws NetworkUnavailableException {
        try {
            // Converts the network layer's failure into the transfer layer's
            // NetworkUnavailableException, keeping the original as the cause.
            NetworkManager.get().acquireSpecificNetwork(network);
        } catch (Network.NetworkNotAvailableException e) {
            throw new NetworkUnavailableException(e);
        }
    }

    @Override
    public JSONObject getDownloadJson(JSONObject downloadJson) throws JSONException {
        // Takes only the first entry of data.downLoads; a missing key or an empty array throws
        // JSONException.
        JSONObject download = (JSONObject) downloadJson.getJSONObject("data").getJSONArray("downLoads").get(0);
        return download;
    }

    @Override
    public Map<String, String> getRequestDownloadHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-App-Id", appId);
        headers.put("X-Pkg-Name", packageName);
        return headers;
    }

    @Override
    public Map<String, String> getRequestDownloadParams(int retry) {
        Map<String, String> params = new HashMap<String, String>();
        addRetryAndPriority(params, retry, idlePriority);
        // All file ids go in a single ids parameter, encoded by JsonUtils.arrayToJson.
        params.put("ids", JsonUtils.arrayToJson(fileIds));
        params.put("X-App-Id", appId);
        return params;
    }

    @Override
    public String getRequestDownloadURL() {
        return UrlConstants.URL_DOWNLOAD_FILE;
    }

    @Override
    public void onRequestDownloadResponse(int retry, JSONObject response) throws BadResponseException, RetryLaterException, TransferException {
        try {
            // Busy or redirect codes are checked before the success check, so they become
            // RetryLaterException rather than an operation failure.
            CheckResponse.checkServiceAvailable("onRequestDownloadResponse", response);
            CheckResponse.ensureOperationSuccess("onRequestDownloadResponse", response);
        } catch (ProtocolBadContentException | OperationFailedException e) {
            // Non-zero codes, and codes the success check cannot read, are treated as final
            // transfer failures.
            throw new TransferException(e);
        } catch (RequestBadResponseException e) {
            // Raised when code cannot be read during the availability check.
            throw new BadResponseException(e);
        } catch (RequestServiceNotAvailableException e) {
            if (e instanceof RequestServiceTemporaryNotAvailableException) {
                // Passes on the server's delay hint in milliseconds, which is -1 when the server
                // gave none.
                throw new RetryLaterException(((RequestServiceTemporaryNotAvailableException) e).retryDelayHintMillis);
            }
            throw new TransferException(e);
        }
    }

}
