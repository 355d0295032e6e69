/*
 * Deletes cloud files in batches of at most 1000. Each batch becomes a JSON array of id/type
 * objects, is submitted as a DELETE file operation, and is then polled by task status until the
 * server reports success, failure or expiry. A batch is submitted only after the previous one
 * finishes, so batches never overlap. Submit time and wait time are summed separately and returned
 * together.
 */
package com.xiaomi.cloudkit.filesync.session.action;

import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.infos.FileOperationTimeInfo;
import com.xiaomi.cloudkit.filesync.protocol.DeleteItemInfo;
import com.xiaomi.cloudkit.filesync.server.exception.OperationFailedException;
import com.xiaomi.cloudkit.filesync.server.exception.ProtocolBadContentException;
import com.xiaomi.cloudkit.filesync.server.protocol.ManagementProtocol;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestIOException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException;
import com.xiaomi.cloudkit.filesync.task.operation.OperationInfo;
import com.xiaomi.cloudkit.filesync.task.query.TaskQueryInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncFileOperateHelper {
    /**
     * Each item becomes an object with its file id and type, kept in list order; a JSONException
     * yields null instead of a string.
     */
    private static String toDeleteItemsJson(List<DeleteItemInfo> deleteItems) {
        try {
            JSONArray deleteItemsJSON = new JSONArray();
            for (int i = 0; i < deleteItems.size(); i++) {
                DeleteItemInfo info = deleteItems.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", info.getFileId());
                jsonObject.put("type", info.getType());
                deleteItemsJSON.put(jsonObject);
            }
            return deleteItemsJSON.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The deadline is judged by server time, not the local clock: polling starts from the
     * operation's currentTime and, after each pending reply, moves to that reply's currentTime.
     */
    private static void waitForTaskFinish(Network network,
                                          OperationInfo operationInfo,
                                          String token,
                                          String serviceToken)
            throws OperationFailedException, ProtocolBadContentException, RequestIOException,
            Network.NetworkNotAvailableException, RequestServiceNotAvailableException,
            RequestBadResponseException, InterruptedException {
        long queryBeginTime = operationInfo.currentTime;
        while (queryBeginTime <= operationInfo.expireTime) {
            TaskQueryInfo taskQueryInfo = ManagementProtocol.getTaskStatus(network, operationInfo.taskId, token, serviceToken);
            CKLogger.i(SyncFileOperateHelper.class.getSimpleName(), taskQueryInfo + "");
            // A server-side failure aborts the whole delete and carries the server's error code
            // and message.
            if ("FAILED".equals(taskQueryInfo.status)) {
                throw new OperationFailedException(taskQueryInfo.errorInfo.errCode, "query_task", null,
                        null, taskQueryInfo.errorInfo.errMessage);
            } else {
                if ("SUCCESS".equals(taskQueryInfo.status)) {
                    break;
                } else {
                    // Any status other than FAILED or SUCCESS counts as still running, so the
                    // thread sleeps the server-given interval in milliseconds before polling
                    // again.
                    SystemClock.sleep(operationInfo.interval);
                    queryBeginTime = taskQueryInfo.currentTime;
                }
            }
        }
        // After a SUCCESS break the time is still within expireTime, so this only fires on
        // timeout, including when currentTime already exceeds expireTime and no poll is made.
        if (queryBeginTime > operationInfo.expireTime) {
            throw new OperationFailedException(-1, "query_task", null, null, "query time out");
        }
    }

    public static FileOperationTimeInfo deleteFiles(Context context,
                                                    List<DeleteItemInfo> deleteItems,
                                                    String token,
                                                    String serviceToken)
            throws ProtocolBadContentException,
            OperationFailedException,
            RequestBadResponseException,
            InterruptedException,
            RequestIOException,
            Network.NetworkNotAvailableException,
            RequestServiceNotAvailableException {
        // Largest number of items sent in one delete request.
        int onceDeleteTotal = 1000;
        Network network = Network.forAllowAnyNetwork(context);
        int deleteTotal = deleteItems.size();
        int deleteIndex = 0;
        int deleteEndIndex;
        long operateTotal = 0;
        long waitTotal = 0;
        // An empty list sends no request and returns zero for both totals.
        while (deleteTotal - deleteIndex > 0) {
            long operateBeginTime = SystemClock.elapsedRealtime();
            // deleteIndex is always a multiple of 1000 here, so this is the next 1000 boundary.
            // For 2500 items the batches are 0–1000, 1000–2000 and 2000–2500, the last clamped by
            // Math.min.
            deleteEndIndex = deleteIndex / onceDeleteTotal * onceDeleteTotal + onceDeleteTotal;
            OperationInfo operationInfo = ManagementProtocol.fileOperation(network,
                    toDeleteItemsJson(deleteItems.subList(deleteIndex, Math.min(deleteTotal,
                            deleteEndIndex))),
                    OperationInfo.FileOperationType.DELETE, token, serviceToken);
            // Only the submit request is counted here; polling time is tracked separately in
            // waitTotal.
            operateTotal += SystemClock.elapsedRealtime() - operateBeginTime;
            CKLogger.i(SyncFileOperateHelper.class.getSimpleName(), "query operationInfo:" + operationInfo);
            long waitBeginTime = SystemClock.elapsedRealtime();
            waitForTaskFinish(network, operationInfo, token, serviceToken);
            waitTotal +=  SystemClock.elapsedRealtime() - waitBeginTime;
            // Clamping to deleteTotal makes the loop end after a final partial batch.
            deleteIndex = Math.min(deleteTotal, deleteEndIndex);
        }
        return new FileOperationTimeInfo(operateTotal, waitTotal);
    }
}
