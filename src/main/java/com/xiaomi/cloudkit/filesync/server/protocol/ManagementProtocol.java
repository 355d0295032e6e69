/*
 * Builds and sends the cloud file-sync management requests: creating folders, reporting file
 * operations, paging through sync changes, fetching file metadata by id, polling task status, and
 * forming thumbnail URLs. Each network call follows the same path. Parameters and a header map
 * carrying the app id and package name go into a CloudRequestHandler, and AccountHttpClient sends
 * it by GET or POST. The processed JSON must then pass CheckResponse, and ProtocolDataParser turns
 * it into a result object. JSON errors while building or parsing are rethrown as
 * ProtocolBadContentException, while createFolder instead turns every failure into a placeholder
 * result and chains into getSyncFileInfo for the folder's full metadata.
 */
package com.xiaomi.cloudkit.filesync.server.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.infos.SyncPageInfo;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;
import com.xiaomi.cloudkit.filesync.server.exception.OperationFailedException;
import com.xiaomi.cloudkit.filesync.server.exception.ProtocolBadContentException;
import com.xiaomi.cloudkit.filesync.server.transport.AccountHttpClient;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestIOException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException;
import com.xiaomi.cloudkit.filesync.task.operation.OperationInfo;
import com.xiaomi.cloudkit.filesync.task.query.TaskQueryInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagementProtocol {

    /**
     * Public level constants; getThumbnailUrl places whatever level it is given into the query
     * string as a plain integer.
     */
    public static final int BIG_THUMBNAIL = 5;
    public static final int SMALL_THUMBNAIL = 3;
    /**
     * Name of the app id header, which most calls in this class also repeat as a request
     * parameter; CK_PKG_NAME names the header carrying the caller's package name.
     */
    public static final String CK_APP_ID = "X-App-Id";
    public static final String CK_ZONE_ID = "X-Zone-Id";
    public static final String CK_PKG_NAME = "X-Pkg-Name";

    /**
     * Placeholder result with every id and string field null, every numeric field zero and the
     * final flag true. It is returned when a lookup finds nothing or createFolder fails, so those
     * callers get a non-null object instead of an exception.
     */
    public static SyncCloudFileInfo createDefaultCloudInfo() {
        return new SyncCloudFileInfo(
                null, null,
                0L,
                0L, 0L, 0L, null, null, null, null,
                0L, null, null, null, true);
    }

    /**
     * Looks up one id by wrapping it in a single-element list for getSyncFileInfo and keeps only
     * the first entry. An empty server list yields the placeholder from createDefaultCloudInfo
     * rather than null, while request and response failures still propagate to the caller.
     */
    private static SyncCloudFileInfo getFirstSyncFileInfo(
            Network network, String appId, String id, String pkgName)
            throws
            InterruptedException,
            Network.NetworkNotAvailableException,
            OperationFailedException,
            RequestIOException,
            RequestBadResponseException,
            ProtocolBadContentException,
            RequestServiceNotAvailableException {
        List<SyncCloudFileInfo> syncList =
                getSyncFileInfo(network, Collections.singletonList(id), appId, pkgName);
        return syncList.isEmpty() ?
                createDefaultCloudInfo() : syncList.get(0);
    }

    /**
     * Creates a folder under parentId and returns its metadata. It never throws: any failure,
     * including an interrupt, ends in the placeholder info from createDefaultCloudInfo.
     */
    public static SyncCloudFileInfo createFolder(Network network, String parentId, String folderName,
                                                 String appId, String showStatus, String pkgName) {
        String actionUrl = UrlConstants.URL_CREATE_FOLDER;
        HashMap<String, String> map = new HashMap<>();
        map.put("parentId", parentId);
        map.put("name", folderName);
        map.put("showStatus", showStatus);
        // The app id goes into both the body parameters and the headers, as in fileOperation,
        // getSyncData and getSyncFileInfo.
        map.put(CK_APP_ID, appId);

        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put(CK_APP_ID, appId);
        headersMap.put(CK_PKG_NAME, pkgName);

        CloudRequestHandler handler = new CloudRequestHandler("createFolder", actionUrl, map);
        handler.setHeads(headersMap);
        try {
            // The request is sent by POST, and the processed response must pass
            // ensureOperationSuccess before the new id is parsed; a failure reported there arrives
            // as OperationFailedException and is handled in the catch below.
            AccountHttpClient.post(network, handler);
            JSONObject json = handler.getProcessedResponse();
            Log.d("CloudkitLog_SyncManager", "create folder response = " + json);
            CheckResponse.ensureOperationSuccess("createFolder", json);
            // The response yields only an id, so a second request fetches the folder's full
            // metadata.
            String id = ProtocolDataParser.parseJsonToFolderName(json);
            return getFirstSyncFileInfo(network, appId, id, pkgName);
        } catch (RequestBadResponseException
                | ProtocolBadContentException
                | JSONException
                | OperationFailedException
                | InterruptedException
                | Network.NetworkNotAvailableException
                | RequestServiceNotAvailableException
                | RequestIOException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here to let callers further up still see the interrupt.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            if (e instanceof OperationFailedException) {
                OperationFailedException operationException = (OperationFailedException) e;
                // The folder already exists; its id comes back as the failure reason
                if (operationException.code == CheckResponse.ERROR_NAME_CONFLICT) {
                    try {
                        // A second lookup by the conflicting folder's id. If it also fails, the
                        // interrupt flag is restored the same way and control falls through to the
                        // placeholder.
                        return getFirstSyncFileInfo(network, appId, operationException.reason, pkgName);
                    } catch (InterruptedException
                            | Network.NetworkNotAvailableException
                            | OperationFailedException
                            | RequestIOException
                            | RequestBadResponseException
                            | ProtocolBadContentException
                            | RequestServiceNotAvailableException ignore) {
                        if (ignore instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
            return createDefaultCloudInfo();
        }
    }

    /**
     * Reports a batch of file operations by POST. operateRecordsList is sent as an
     * already-serialized string, and type.label selects the operation kind. The same type is
     * passed to the parser, so the returned OperationInfo is built for the requested kind.
     */
    public static OperationInfo fileOperation(Network network,
                                              String operateRecordsList,
                                              OperationInfo.FileOperationType type,
                                              String appId,
                                              String pkgName)
            throws
            InterruptedException,
            Network.NetworkNotAvailableException,
            RequestIOException,
            RequestServiceNotAvailableException,
            RequestBadResponseException,
            ProtocolBadContentException,
            OperationFailedException {
        String url = UrlConstants.URL_REPORT_FILE_OPERATION;
        HashMap<String, String> map = new HashMap<>();
        map.put("operateRecords", operateRecordsList);
        map.put("operateType", type.label);

        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put(CK_APP_ID, appId);
        headersMap.put(CK_PKG_NAME, pkgName);

        try {
            // Source and destination app are both set to the caller's app id. A JSONException from
            // building this object or from parsing the response is rethrown as
            // ProtocolBadContentException.
            JSONObject operateRequest = new JSONObject();
            operateRequest.put("fromAppId", appId);
            operateRequest.put("toAppId", appId);
            map.put("operateRequest", operateRequest.toString());
            map.put(CK_APP_ID, appId);

            CloudRequestHandler handler = new CloudRequestHandler("fileOperation", url, map);
            handler.setHeads(headersMap);
            AccountHttpClient.post(network, handler);
            JSONObject responseJson = handler.getProcessedResponse();
            CKLogger.i("ManagementProtocol",
                    "responseJson: " + responseJson, true);
            CheckResponse.ensureOperationSuccess("fileOperation", responseJson);
            return ProtocolDataParser.parseJsonToOperationInfo(responseJson, type);
        } catch (JSONException e) {
            throw new ProtocolBadContentException(e);
        }
    }

    /**
     * Fetches one page of sync changes by GET; pageSize is sent as the limit parameter in decimal
     * text, so 50 becomes "50".
     */
    public static SyncPageInfo getSyncData(Network network,
                                           String syncToken,
                                           int pageSize,
                                           String appId,
                                           String pkgName)
            throws
            InterruptedException,
            Network.NetworkNotAvailableException,
            RequestIOException,
            RequestServiceNotAvailableException,
            RequestBadResponseException,
            ProtocolBadContentException,
            OperationFailedException {
        String actionUrl = UrlConstants.URL_SYNC;
        HashMap<String, String> map = new HashMap<>();
        // A null or empty token leaves syncToken out of the request entirely rather than sending
        // an empty value.
        if (!TextUtils.isEmpty(syncToken)) {
            map.put("syncToken", syncToken);
        }
        map.put(CK_APP_ID, appId);
        map.put("limit", Integer.toString(pageSize));

        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put(CK_APP_ID, appId);
        headersMap.put(CK_PKG_NAME, pkgName);

        CloudRequestHandler handler = new CloudRequestHandler("getSyncData", actionUrl, map);
        handler.setHeads(headersMap);
        AccountHttpClient.get(network, handler);
        JSONObject responseJson = handler.getProcessedResponse();
        CKLogger.i("ManagementProtocol",
                "responseJson: " + responseJson, true);
        // Unlike fileOperation, the success check runs outside the try, so only the parse step's
        // JSONException becomes ProtocolBadContentException.
        CheckResponse.ensureOperationSuccess("getSyncData", responseJson);
        try {
            return ProtocolDataParser.parseJsonToSyncPageInfo(responseJson);
        } catch (JSONException e) {
            throw new ProtocolBadContentException(e);
        }
    }

    /**
     * Fetches metadata for several ids in one GET. The ids are sent as a JSON array string, so ids
     * a and b give ["a","b"], and an empty list sends [].
     */
    public static List<SyncCloudFileInfo> getSyncFileInfo(Network network,
                                                          List<String> ids,
                                                          String appId,
                                                          String pkgName)
            throws
            InterruptedException,
            Network.NetworkNotAvailableException,
            OperationFailedException,
            RequestIOException,
            RequestBadResponseException,
            ProtocolBadContentException,
            RequestServiceNotAvailableException {
        String actionUrl = UrlConstants.URL_GET_SYNC_FILE_INFO;
        JSONArray arrayIds = new JSONArray();
        for (String id : ids) {
            arrayIds.put(id);
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("ids", arrayIds.toString());
        map.put(CK_APP_ID, appId);

        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put(CK_APP_ID, appId);
        headersMap.put(CK_PKG_NAME, pkgName);

        CloudRequestHandler handler = new CloudRequestHandler("getSyncFileInfo", actionUrl, map);
        handler.setHeads(headersMap);
        AccountHttpClient.get(network, handler);
        JSONObject responseJson = handler.getProcessedResponse();

        CKLogger.i("ManagementProtocol",
                "responseJson: " + responseJson, true);
        CheckResponse.ensureOperationSuccess("getSyncFileInfo", responseJson);
        try {
            return ProtocolDataParser.parseJsonToSyncFileInfoList(responseJson);
        } catch (JSONException e) {
            throw new ProtocolBadContentException(e);
        }
    }

    /**
     * Polls the status of a server task by id. Unlike the other requests here, the app id is sent
     * only as a header, not as a parameter.
     */
    public static TaskQueryInfo getTaskStatus(Network network, String taskId, String appId, String pkgName)
            throws
            InterruptedException,
            Network.NetworkNotAvailableException,
            RequestIOException,
            RequestServiceNotAvailableException,
            RequestBadResponseException,
            ProtocolBadContentException,
            OperationFailedException {
        String actionUrl = UrlConstants.URL_GET_TASK_STATUE;
        HashMap<String, String> params = new HashMap<>();
        params.put("taskId", taskId);

        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put(CK_APP_ID, appId);
        headersMap.put(CK_PKG_NAME, pkgName);

        CloudRequestHandler handler = new CloudRequestHandler("getTaskStatus", actionUrl, params);
        handler.setHeads(headersMap);
        AccountHttpClient.get(network, handler);
        JSONObject responseJson = handler.getProcessedResponse();
        CKLogger.i("ManagementProtocol",
                "responseJson: " + responseJson, true);
        CheckResponse.ensureOperationSuccess("getTaskStatus", responseJson);
        try {
            return ProtocolDataParser.parseJsonToTaskQueryInfo(responseJson);
        } catch (JSONException e) {
            throw new ProtocolBadContentException(e);
        }
    }

    /**
     * Builds a thumbnail address by plain concatenation without making any request. Level 3 and id
     * abc give URL_GET_PHOTO_URL_REDIRECT followed by ?level=3&id=abc.
     */
    public static String getThumbnailUrl(int level, String id) {
        return UrlConstants.URL_GET_PHOTO_URL_REDIRECT
                + "?level="
                + level
                + "&id="
                + id;
    }
}
