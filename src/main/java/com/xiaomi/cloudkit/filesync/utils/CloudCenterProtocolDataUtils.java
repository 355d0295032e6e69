/*
 * Builds the JSON app metadata sent with a file upload. It takes the size from the upload info,
 * the hash and local timestamps from its FileItemInfo, and then the name, parent, channel,
 * optional record id and MIME type.
 */
package com.xiaomi.cloudkit.filesync.utils;

import com.xiaomi.cloudkit.filesync.protocol.FileItemInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云中心协议相关的工具类
 */
public class CloudCenterProtocolDataUtils {

    /**
     * Writes the four file-level keys into the caller's object; any exception, including
     * JSONException, propagates unchanged.
     */
    private static void putFileMeta(JSONObject appMeta, FileUploadInfo fileUploadInfo) throws JSONException {
        try {
            FileItemInfo fileInfo = fileUploadInfo.getFileItemInfo();
            appMeta.put("size", fileUploadInfo.size);
            appMeta.put("sha1", fileInfo.sha1);
            appMeta.put("localModifyTime", fileInfo.lastModifyTime);
            appMeta.put("localCreateTime", fileInfo.createTime);
        } catch (Throwable e) {
            throw e;
        }
    }

    public static JSONObject getUploadAppMeta(FileUploadInfo fileUploadInfo) throws JSONException {
        JSONObject appMeta = new JSONObject();
        putFileMeta(appMeta, fileUploadInfo);
        appMeta.put("fileName", fileUploadInfo.fileName);
        appMeta.put("parentId", fileUploadInfo.parentId);
        appMeta.put("channel", fileUploadInfo.channel);
        // The recordId key is added only when a record id is set, so an upload without one sends
        // no recordId key at all.
        if (fileUploadInfo.recordId != null) {
            appMeta.put("recordId", fileUploadInfo.recordId);
        }
        appMeta.put("mimeType", fileUploadInfo.getMimeType());
        return appMeta;
    }
}
