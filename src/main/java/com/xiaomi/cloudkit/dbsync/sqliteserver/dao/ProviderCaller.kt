/*
 * ProviderCaller lets the sync service talk to one app's content provider, sending every request
 * through ContentResolver.call on the base URI that UriUtils.getBaseUri builds from pkgName. Each
 * method packs its arguments into a Bundle under fixed string keys, names a provider method, and
 * reads typed values back from the Bundle the provider returns. The methods cover status reports
 * (sync start, complete and error), fetching zones and upload or download records for database
 * sync, and file-sync queries and notifications. Apart from fileSync, every method catches
 * exceptions, logs them with TAG and falls back to a default: an empty list, null, false or the
 * CK_SYNC_UNKNOWN_ERROR code. No state is kept between calls beyond the constructor's context and
 * pkgName, so calls can be made in any order.
 */
package com.xiaomi.cloudkit.dbsync.sqliteserver.dao

import android.accounts.Account
import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.CloudKitUtils
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudDataRequest
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudDataResponse
import com.xiaomi.cloudkit.dbsync.protocol.CloudToClientDataRequest
import com.xiaomi.cloudkit.dbsync.protocol.CloudToClientDataResponse
import com.xiaomi.cloudkit.dbsync.server.protocol.ErrorCodes
import com.xiaomi.cloudkit.dbsync.utils.UriUtils
import com.xiaomi.cloudkit.filesync.protocol.CKFileSyncData
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo
import com.xiaomi.cloudkit.filesync.protocol.FileOperation
import com.xiaomi.cloudkit.filesync.protocol.FileOperationResponse

/**
 * Every method looks up the provider URI again from pkgName and gets a fresh contentResolver from
 * context, so no connection or cached result lives in the instance.
 */
class ProviderCaller(private val context: Context, private var pkgName: String) {
    fun getContext() = context


    /**
     * reportDbSyncComplete
     */
    fun reportDbSyncComplete() {
        // This log line marks the end of database sync for the package; only the two "complete"
        // reports write such an info line.
        CKLogger.i(TAG, "CKSyncStatus: finish db sync pkg: $pkgName")
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        // The provider's reply is ignored. Any exception, such as the IllegalArgumentException
        // that ContentResolver.call throws for an unknown authority, is logged and swallowed, so a
        // missing provider never stops the caller's sync flow.
        try {
            contentResolver.call(
                    providerUri,
                    "reportDbSyncComplete",
                    null,
                    Bundle().apply {
                    }
            )
        } catch (e: Exception) {
            CKLogger.e(TAG, "reportDbSyncComplete error ", e)
        }
    }

    /**
     * 上报数据库同步开始
     */
    fun reportDbSyncStart() {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                    providerUri,
                    "reportDbSyncStart",
                    null,
                    Bundle().apply {
                    }
            )
        } catch (e: Exception) {
            CKLogger.e(TAG, "reportDbSyncStart error ", e)
        }
    }

    /**
     * 上报数据库同步错误
     */
    fun reportDbSyncError(errorCode: Int, errorMsg: String) {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                    providerUri,
                    "reportDbSyncError",
                    null,
                    Bundle().apply {
                        // The provider reads the keys "errorMsg" and "errorCode";
                        // reportServiceError and reportFileSyncError use the same two keys.
                        putString("errorMsg", errorMsg)
                        putInt("errorCode", errorCode)
                    })
        } catch (e: Exception) {
            CKLogger.e(TAG, "reportDbSyncError error ", e)
        }
    }

    /**
     * This getter makes one provider call on every read; nothing is cached. An exception, a null
     * reply and a missing "zoneList" key all give an empty list, so callers cannot tell failure
     * apart from having no zones.
     */
    val allDbZones: List<String> get() {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        val responseList = mutableListOf<String>()
        try {
            val response = contentResolver.call(
                providerUri,
                "getAllDbZones",
                null,
                null)
            // When the provider returns no Bundle, the log call is skipped and responseList stays
            // empty.
            response?.run {
                getStringArrayList("zoneList")?.run {
                    responseList.addAll(this)
                }
                CKLogger.d(TAG, "getAllDbZones param: null\n" +
                    "response: $responseList")
            }
        } catch (e: Exception) {
            CKLogger.e(TAG, "getAllDbZones failed", e)
            return emptyList()
        }
        return responseList
    }

    /**
     * 上传数据
     */
    fun clientToCloudDataResponse(syncMetaDataList: List<ClientToCloudDataResponse>): Int {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        // This default is returned when the call throws, when the reply is null, and when the
        // reply has no "result" key.
        var resultCode = ErrorCodes.CK_SYNC_UNKNOWN_ERROR.code
        // The input is copied into an ArrayList because putParcelableArrayList only accepts an
        // ArrayList, while the parameter is a read-only List.
        val responses = ArrayList<ClientToCloudDataResponse>()
        responses.addAll(syncMetaDataList)
        try {
            val response = contentResolver.call(
                providerUri,
                "clientToCloudDataResponse",
                null,
                Bundle().apply {
                    putParcelableArrayList("clientToCloudDataResponse", responses)
                })
            response?.run {
                // The provider's "result" int is returned unchanged; this code does not read its
                // meaning.
                resultCode = getInt("result",
                    ErrorCodes.CK_SYNC_UNKNOWN_ERROR.code)
            }
            CKLogger.d(TAG, "end callsdk clientToCloudDataResponse result: $resultCode")
        } catch (e: Exception) {
            CKLogger.e(TAG, "clientToCloudDataResponse failed", e)
        }
        return resultCode
    }

    /**
     * 获取客户端同步数据
     */
    fun clientToCloudDataRequest(containers: List<String>): List<ClientToCloudDataRequest> {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        val responseList = mutableListOf<ClientToCloudDataRequest>()
        try {
            val response = contentResolver.call(
                    providerUri,
                    "clientToCloudDataRequest",
                    null,
                    Bundle().apply {
                        // The container names travel as a String array under "syncZones"; for an
                        // empty list the provider gets a zero-length array, not a missing key.
                        putStringArray("syncZones",
                            containers.toTypedArray())
                    })
            response?.run {
                // The reply's class loader is set before any parcelable is read, so the Bundle can
                // unparcel ClientToCloudDataRequest. If unparcelling fails, the exception is
                // caught and an empty list is returned.
                classLoader = ClientToCloudDataRequest::class.java.classLoader
                getParcelableArrayList<ClientToCloudDataRequest>(
                        "clientToCloudDataRequest"
                )?.run {
                    responseList.addAll(this)
                }
                // Only the count of returned records is logged, not their contents.
                CKLogger.d(TAG, "end callsdk clientToCloudDataRequest " +
                    "param: $containers " +
                    "response: ${responseList.size}")
            }
        } catch (e: Exception) {
            CKLogger.e(TAG, "clientToCloudDataRequest failed", e)
            return emptyList()
        }
        return responseList
    }

    /**
     * 服务报错上报
     */
    fun reportServiceError(errorCode: Int, errorMsg: String) {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                providerUri,
                "reportServiceError",
                null,
                Bundle().apply {
                    putString("errorMsg", errorMsg)
                    putInt("errorCode", errorCode)
                })
        } catch (e: Exception) {
            CKLogger.e(TAG, "reportServiceError error ", e)
        }
    }

    /**
     * get sync token
     * 获取sync_token
     */
    fun getFileSyncToken(container: String): String? {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        var syncToken: String? = null
        try {
            // The provider method is named "getSyncFileToken" and the reply key is "sync_token".
            // The result is null after an exception, a null reply or a missing key.
            val response =
                contentResolver.call(
                        providerUri,
                        "getSyncFileToken",
                        null,
                        Bundle().apply {
                            putString("container", container)
                        })
            response?.run {
                syncToken = getString("sync_token")
                CKLogger.d(
                        TAG,
                        "getFileSyncToken param: null\n" +
                                "response: $syncToken"
                )
            }
        } catch (e: Exception) {
            CKLogger.e(TAG, "get sync token error", e)
        }
        return syncToken
    }

    /**
     * 获取所有文件云空间
     */
    val allFileZones: List<String> get() {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        val responseList = mutableListOf<String>()
        try {
            val response = contentResolver.call(
                    providerUri,
                    "getAllFileZones",
                    null,
                    null)
            response?.run {
                getStringArrayList("zoneList")?.run {
                    responseList.addAll(this)
                }
                CKLogger.d(TAG, "getAllFileZones param: null\n" +
                        "response: $responseList")
            }
        } catch (e: Exception) {
            CKLogger.e(TAG, "getAllFileZones failed", e)
            return emptyList()
        }
        return responseList
    }

    /**
     * 获取云端下行数据
     */
    fun cloudToClientDataRequest(containers: List<String>): List<CloudToClientDataRequest> {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        val responseList = mutableListOf<CloudToClientDataRequest>()
        try {
            val response = contentResolver.call(
                    providerUri,
                    "cloudToClientDataRequest",
                    null,
                    Bundle().apply {
                        putStringArray("syncZones",
                            containers.toTypedArray())
                    })
            response?.run {
                // The class loader is set for the same reason as in clientToCloudDataRequest, here
                // for CloudToClientDataRequest.
                classLoader = CloudToClientDataRequest::class.java.classLoader
                getParcelableArrayList<CloudToClientDataRequest>(
                        "cloudToClientDataRequest"
                )?.run {
                    responseList.addAll(this)
                }
                // Unlike the upload path, this log line prints the whole record list, not just its
                // size.
                CKLogger.d(TAG, "end callsdk cloudToClientDataRequest " +
                    "param: $containers " +
                    "response: $responseList")
            }
        } catch (e: Exception) {
            CKLogger.e(TAG, "cloudToClientDataRequest failed", e)
            return emptyList()
        }
        return responseList
    }

    /**
     * 上报云端下行数据
     */
    fun cloudToClientDataResponse(cloudDataToClientList: List<CloudToClientDataResponse>): Int {
        // The size of the outgoing list is computed and logged before the ArrayList copy and the
        // provider call.
        CKLogger.d(TAG, "callsdk cloudToClientDataResponse " +
            "size ${CloudKitUtils.getSizeInBytes(cloudDataToClientList)}")
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        // As in clientToCloudDataResponse, this unknown-error code is returned unless the
        // provider's reply has a "result" int.
        var resultCode = ErrorCodes.CK_SYNC_UNKNOWN_ERROR.code
        val responses = ArrayList<CloudToClientDataResponse>()
        responses.addAll(cloudDataToClientList)
        try {
            val response = contentResolver.call(
                providerUri,
                "cloudToClientDataResponse",
                null,
                Bundle().apply {
                    putParcelableArrayList("cloudToClientDataResponse",
                        responses)
                })
            response?.run {
                resultCode = getInt("result",
                    ErrorCodes.CK_SYNC_UNKNOWN_ERROR.code)
            }
            CKLogger.d(TAG, "end callsdk cloudToClientDataResponse result: $resultCode")
        } catch (e: Exception) {
            CKLogger.e(TAG, "cloudToClientDataResponse failed", e)
        }
        return resultCode
    }

    /**
     * 上报文件同步错误
     */
    fun reportFileSyncError(errorMsg: String, errorCode: Int) {
        // The parameter order here is (errorMsg, errorCode), the reverse of reportDbSyncError, but
        // the Bundle keys are the same.
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                    providerUri,
                    "reportFileSyncError",
                    null,
                    Bundle().apply {
                        putString("errorMsg", errorMsg)
                        putInt("errorCode", errorCode)
                    })
        } catch (e: Exception) {
            CKLogger.e(TAG, "reprotFileSyncError error ", e)
        }
    }


    /**
     * 用户退出或者登录时通知三方
     */
    fun accountChange(account: Account?, isAdd: Boolean) {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                providerUri,
                "accountChange",
                null,
                Bundle().apply {
                    // The "account" key is added only for a non-null account. On null, the
                    // provider gets a Bundle with just "isAdd".
                    account?.run {
                        putParcelable("account", account)
                    }
                    putBoolean("isAdd", isAdd)
                })
        } catch (e: Exception) {
            CKLogger.e(TAG, "accountChange error ", e)
        }
    }

    /**
     * 通知文件操作结果
     */
    fun fileOperationResponse(response: FileOperationResponse) {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                    providerUri,
                    "fileOperationResponse",
                    null,
                    Bundle().apply {
                        // The whole FileOperationResponse is sent as one parcelable under
                        // "response"; nothing comes back.
                        putParcelable("response", response)
                    }
            )
        } catch (e: Exception) {
            CKLogger.e(TAG, "fileOperationResponse error ", e)
        }
    }

    /**
     * 判断下载的文件是否可以移动
     */
    fun downloadFileCanMove(downloadInfo: FileDownloadInfo): Boolean {
        // This returns true only when the provider explicitly answers canMove=true. A missing key
        // gives Bundle's default of false, and a null reply or an exception also falls through to
        // false.
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                        providerUri,
                        "downloadFileCanMove",
                        null,
                        Bundle().apply {
                            putParcelable("fileDownloadInfo", downloadInfo)
                        }
                    )?.run {
                        return getBoolean("canMove")
                    }

        } catch (e: Exception) {
            CKLogger.e(TAG, "downloadFileCanMove error ", e)
        }
        return false
    }

    /**
     * 设置文件监听需要跳过的路径
     */
    fun setSkipObserverPath(container: String, path: String, masks: ArrayList<Int>) {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                    providerUri,
                    "setSkipObserverPath",
                    null,
                    Bundle().apply {
                        putString("container", container)
                        putString("path", path)
                        // The masks are sent as an Integer ArrayList under "masks", next to the
                        // container and path strings.
                        putIntegerArrayList("masks", masks)
                    })
        } catch (e: Exception) {
            CKLogger.e(TAG, "setSkipObserverPath error ", e)
        }
    }

    /**
     * 上报文件同步完成
     */
    fun reportFileSyncComplete() {
        // This info line marks the end of file sync, like the one in reportDbSyncComplete.
        CKLogger.i(TAG, "CKSyncStatus: finish file sync pkg: $pkgName")
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                    providerUri,
                    "reportFileSyncComplete",
                    null,
                    Bundle().apply {
                    })
        } catch (e: Exception) {
            CKLogger.e(TAG, "reportFileSyncEnd error ", e)
        }
    }

    /**
     * There is no try/catch here, so any exception from ContentResolver.call, including an unknown
     * authority, reaches the caller. The annotation declares IllegalArgumentException for Java
     * callers. The result is the reply's "status" string, or null when the provider returns no
     * Bundle.
     */
    @Throws(IllegalArgumentException::class)
    fun fileSync(fileSyncData: CKFileSyncData): String? {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        contentResolver.call(
                providerUri,
                "fileSync",
                null,
                Bundle().apply {
                    putParcelable("CKFileSyncData", fileSyncData)
                }
        )?.run {
            return getString("status")
        }
        return null
    }

    /**
     * This returns the Uri from the reply's "authorizedUri" key. A missing key throws inside the
     * try, and the same catch logs it and returns null, so null covers both a call failure and an
     * absent Uri.
     */
    fun generateFileUriWithPermission(filePath: String): Uri? {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            val authorizedUri = contentResolver.call(
                    providerUri,
                    "generateFileUriWithPermission",
                    null,
                    Bundle().apply {
                        putString("filePath", filePath)
                    }
            )?.getParcelable<Uri>("authorizedUri")
            return authorizedUri ?: throw IllegalArgumentException("authorizedUri is missing")
        } catch (e: Exception) {
            CKLogger.e(TAG, "reportFileSyncEnd error ", e)
        }
        return null
    }

    /**
     * 上报文件同步开始
     */
    fun reportFileSyncStart() {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                    providerUri,
                    "reportFileSyncStart",
                    null,
                    Bundle().apply {
                    })
        } catch (e: Exception) {
            CKLogger.e(TAG, "reportFileSyncStart error ", e)
        }
    }

    // 获取网络类型的文件操作
    fun getFileOperationNetWorkType(container: String): List<FileOperation>? {
        // The batch size 5 is fixed here; unlike the download and upload queries, there is no
        // overload that takes a size.
        val contentResolver = context.contentResolver

        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                    providerUri,
                    "getFileOperationNetWorkType",
                    null,
                    Bundle().apply {
                        putInt("size", 5)
                        putString("container", container)
                    })?.run {
                // The class loader must be set before "tasks" is read, so the FileOperation
                // parcelables can be rebuilt. If the key is absent, getParcelableArrayList returns
                // null and so does this method.
                classLoader = FileOperation::class.java.classLoader
                return getParcelableArrayList<FileOperation>("tasks")
            }
        } catch (e: Exception) {
            CKLogger.e(TAG, "fileSync error ", e)
        }
        return null
    }

    /**
     * 从云端获取下载信息
     */
    fun getFileOperationDownloadType(container: String): List<FileOperation>? {
        // This delegates with a default batch size of 5, the same fixed value used by
        // getFileOperationNetWorkType.
        return getFileOperationDownloadType(
                container,
                5
        )
    }

    /**
     * 从云端获取下载信息
     */
    fun getFileOperationDownloadType(container: String, size: Int): List<FileOperation>? {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                    providerUri,
                    "getFileOperationDownloadType",
                    null,
                    Bundle().apply {
                        // The size is sent as the requested count. The shown code does not check
                        // the length of the returned "tasks" list against it.
                        putInt("size", size)
                        putString("container", container)
                    })?.run {
                classLoader = FileOperation::class.java.classLoader
                return getParcelableArrayList<FileOperation>("tasks")
            }
        } catch (e: Exception) {
            CKLogger.e(TAG, "getFileOperationDownloadType error ", e)
        }
        return null
    }


    /**
     * 从云端获取上传信息
     */
    fun getFileOperationUploadType(container: String): List<FileOperation>? {
        // Like the download overload, this passes a default size of 5.
        return getFileOperationUploadType(
                container,
                5
        )
    }

    /**
     * 从云端获取上传信息
     */
    fun getFileOperationUploadType(container: String, size: Int): List<FileOperation>? {
        val contentResolver = context.contentResolver
        val providerUri = UriUtils.getBaseUri(pkgName)
        try {
            contentResolver.call(
                    providerUri,
                    "getFileOperationUploadType",
                    null,
                    Bundle().apply {
                        putInt("size", size)
                        putString("container", container)
                    })?.run {
                classLoader = FileOperation::class.java.classLoader
                // Returns the provider's list unchanged, or null when the reply or the "tasks" key
                // is missing; exceptions also end in null.
                return getParcelableArrayList<FileOperation>("tasks")
            }
        } catch (e: Exception) {
            CKLogger.e(TAG, "getFileOperationUploadType error ", e)
        }
        return null
    }

    companion object {
        /**
         * This tag is used by every log call in the class.
         */
        private const val TAG = "ProviderCaller"
    }
}
