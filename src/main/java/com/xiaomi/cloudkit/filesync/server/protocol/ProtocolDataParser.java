/*
 * Turns the JSON replies of the management requests into the app's info objects. Every parser
 * expects its payload under a data object and reads required fields with the throwing getters. A
 * missing key therefore raises JSONException, which ManagementProtocol wraps as
 * ProtocolBadContentException. Optional fields use the opt getters and fall back to null or empty
 * values.
 */
package com.xiaomi.cloudkit.filesync.server.protocol;

import com.xiaomi.cloudkit.filesync.infos.SyncPageInfo;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;
import com.xiaomi.cloudkit.filesync.task.operation.OperationInfo;
import com.xiaomi.cloudkit.filesync.task.query.TaskQueryInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolDataParser {

    public static String parseJsonToFolderName(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        return data.getString("id");
    }

    /**
     * ts comes from the top level of the reply; the other fields come from data.
     */
    public static OperationInfo parseJsonToOperationInfo(JSONObject json, OperationInfo.FileOperationType type)
            throws JSONException {
        long ts = json.getLong("ts");
        JSONObject data = json.getJSONObject("data");
        String id = data.getString("taskId");
        long expireTime = data.getLong("expireTime");
        long interval = data.getLong("interval");
        return new OperationInfo(id, ts, expireTime, interval, type);
    }

    /**
     * Records whose status is exactly purged go to a separate factory method; a record without a
     * status field throws JSONException and fails the whole list.
     */
    public static List<SyncCloudFileInfo> parseJsonToSyncFileInfoList(JSONObject json)
            throws JSONException {
        JSONObject data = json.getJSONObject("data");
        List<SyncCloudFileInfo> syncCloudFileInfoList = new ArrayList<>();
        JSONArray records = data.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            SyncCloudFileInfo info;
            if ("purged".equals(record.getString("status"))){
                info = SyncCloudFileInfo.Factory.createPurgedInfoFromServerJson(record);
            } else {
                info = SyncCloudFileInfo.Factory.createFromServerJson(record);
            }
            syncCloudFileInfoList.add(info);
        }
        return syncCloudFileInfoList;
    }

    /**
     * hasMore, list and syncToken are all required, even on an empty page. Unlike
     * parseJsonToSyncFileInfoList, records here are never checked for purged status.
     */
    public static SyncPageInfo parseJsonToSyncPageInfo(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        List<SyncCloudFileInfo> syncCloudFileInfoList = new ArrayList<>();
        boolean hasMore = data.getBoolean("hasMore");
        JSONArray records = data.getJSONArray("list");
        String syncToken = data.getString("syncToken");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            syncCloudFileInfoList.add(SyncCloudFileInfo.Factory.createFromServerJson(record));
        }
        return new SyncPageInfo(hasMore, syncToken, syncCloudFileInfoList);
    }

    /**
     * progress defaults to 0 and errorInfo to null. Only FAILED fills errorInfo, and only RUNNING
     * requires and reads progress, so any other status keeps both defaults. The comparisons are
     * case-sensitive, and taskResult may be null.
     */
    public static TaskQueryInfo parseJsonToTaskQueryInfo(JSONObject json) throws JSONException {
        long ts = json.getLong("ts");
        JSONObject data = json.getJSONObject("data");
        String status = data.getString("status");
        String operateType = data.getString("operateType");
        String taskId = data.getString("taskId");
        JSONObject taskResult = data.optJSONObject("taskResult");
        int progress = 0;
        TaskQueryInfo.ErrorInfo errorInfo = null;
        if ("FAILED".equals(status)) {
            errorInfo = parseJsonToErrorInfo(data);
        } else if ("RUNNING".equals(status)) {
            progress = data.getInt("progress");
        }
        return new TaskQueryInfo(status, operateType, taskId, taskResult, progress, ts, errorInfo);
    }

    /**
     * Error fields sit directly in data. errCode and errMessage are required. failedRecords is
     * optional, and when it is absent records stays null rather than empty. In each entry, errCode
     * and from are required, while the four strings in from default to empty through optString.
     */
    private static TaskQueryInfo.ErrorInfo parseJsonToErrorInfo(JSONObject data) {
        try {
            int errCode = data.getInt("errCode");
            String errMessage = data.getString("errMessage");
            JSONArray failedRecords = data.optJSONArray("failedRecords");
            List<TaskQueryInfo.FailedRecord> records = null;
            if (failedRecords != null) {
                records = new ArrayList<>();
                for (int i = 0; i < failedRecords.length(); ++i) {
                    // An entry that is not an object fails the cast; that exception is rethrown
                    // like any other.
                    int code = ((JSONObject) failedRecords.get(i)).getInt("errCode");
                    JSONObject fromJson = ((JSONObject) failedRecords.get(i))
                            .getJSONObject("from");
                    String name = fromJson.optString("name");
                    String id = fromJson.optString("id");
                    String label = fromJson.optString("label");
                    String type = fromJson.optString("type");
                    records.add(new TaskQueryInfo.FailedRecord(code, name, id, label, type));
                }
            }
            return new TaskQueryInfo.ErrorInfo(errCode, errMessage, records);
        } catch (Throwable throwable) {
            // The caught exception is rethrown unchanged although this method declares none, so a
            // JSONException still reaches parseJsonToTaskQueryInfo's callers as a JSONException,
            // and getTaskStatus wraps it.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is demanded. The
        // erased cast throws the original object as it is. The return type only lets the caller
        // write throw.
        throw (T) thrown;
    }
}
