/*
 * Converts the client's database sync requests into the server's JSON parameter format, sends them
 * through AccountHttpClient, and maps the server's JSON replies back into client response objects.
 * clientToCloudRequest posts record changes to the batch submit endpoint, and cloudToClientRequest
 * fetches changes from the sync endpoint. Each entry point looks up the package configuration,
 * cache first and then a fresh parse, to pick the dev or normal base URL. It then builds its
 * parameter JSON with a private builder, checks the reply with DBCheckResponse, decodes it with
 * Gson and converts it with a private converter. The object keeps no mutable state beyond its log
 * tag.
 */
package com.xiaomi.cloudkit.dbsync.server.protocol

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudDataRequest
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudDataResponse
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudServerParam
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudServerResponse
import com.xiaomi.cloudkit.dbsync.protocol.CloudToClientDataRequest
import com.xiaomi.cloudkit.dbsync.protocol.CloudToClientDataResponse
import com.xiaomi.cloudkit.dbsync.protocol.CloudToClientServerParam
import com.xiaomi.cloudkit.dbsync.protocol.CloudToClientServerResponse
import com.xiaomi.cloudkit.dbsync.protocol.Record
import com.xiaomi.cloudkit.dbsync.protocol.ServerRecord
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager
import com.xiaomi.cloudkit.dbsync.utils.XmlParser
import com.xiaomi.cloudkit.filesync.server.protocol.CloudRequestHandler
import com.xiaomi.cloudkit.filesync.server.transport.AccountHttpClient
import com.xiaomi.cloudkit.filesync.server.transport.Network
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestIOException
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException
import org.json.JSONObject

/**
 * CloudKit数据库同步协议
 * 负责与服务器进行数据库同步相关的通信
 */
object DatabaseSyncProtocol {
    private const val TAG = "DatabaseSyncProtocol"

    /**
     * 将ClientToCloudDataRequest对象列表转换为ClientToCloudServerParam对象列表，并序列化为JSON
     */
    private fun buildClientToCloudParamsJson(clientRequests: List<ClientToCloudDataRequest>): String {
        // Produces one param per request that has a non-empty zoneId. Requests with an empty
        // zoneId are only logged and dropped, so the JSON array can be shorter than the input, and
        // an empty input serializes to "[]".
        val gson = Gson()
        val clientToCloudParams = mutableListOf<ClientToCloudServerParam?>()

        for (clientRequest in clientRequests) {
            var clientToCloudParam: ClientToCloudServerParam? = null
            if (clientRequest.zoneId.isEmpty()) {
                CKLogger.e(TAG, "clientToCloudConvertToRequestParam clientRequest.zoneId.isEmpty(): $clientRequest")
            } else {
                // 拆分 zoneId，格式为 "recordZoneName#CK#scope"
                val parts = clientRequest.zoneId.split("#CK#")
                // The zoneId must split into exactly two parts, e.g. "42#CK#user" gives ["42",
                // "user"]. A missing separator, or a second one, throws, which aborts the whole
                // batch rather than skipping that one request.
                if (parts.size != 2) {
                    throw IllegalArgumentException("Invalid fullZoneId format: $clientRequest")
                }
                val recordZoneName = parts[0]
                val scope = parts[1]

                // 转换records
                val serverRecords = mutableListOf<ServerRecord>()
                for (record in clientRequest.records) {
                    // Maps the numeric change type to the server operation name. Any value other
                    // than 0, 1 or 2 throws, which again fails the whole conversion.
                    val recordChangeTypeStr = when (record.recordChangeType) {
                        0 -> "createRecord"
                        1 -> "updateRecord"
                        2 -> "deleteRecord"
                        else -> throw IllegalArgumentException("Unknown recordChangeType: $record")
                    }
                    val serverRecord = ServerRecord(
                        opType = recordChangeTypeStr,
                        cloudId = record.recordID,
                        recordType = record.recordType,
                        contentJson = record.contentJson
                    )
                    serverRecords.add(serverRecord)
                }
                // recordZoneName is parsed with toLong, so the part before the separator must be
                // numeric or a NumberFormatException propagates. containerVersion also goes
                // through toLong.
                clientToCloudParam = ClientToCloudServerParam(
                    pkgId = clientRequest.pkg,
                    containerVersion = clientRequest.containerVersion.toLong(),
                    recordsZoneId = recordZoneName.toLong(),
                    scope = scope,
                    syncToken = clientRequest.syncToken,
                    records = serverRecords
                )
            }
            if (clientToCloudParam != null) {
                clientToCloudParams.add(clientToCloudParam)
            }
        }
        // Serialized by runtime type with no explicit type token, unlike the download builder.
        val jsonStr = gson.toJson(clientToCloudParams)
        return jsonStr
    }

    /**
     * 将CloudToClientDataRequest对象列表转换为CloudToClientServerParam对象列表，并序列化为JSON
     */
    private fun buildCloudToClientParamsJson(clientRequests: List<CloudToClientDataRequest>, hasMore: Int): String {
        val params = mutableListOf<CloudToClientServerParam?>()
        for (clientRequest in clientRequests) {
            var param: CloudToClientServerParam? = null
            if (clientRequest.zoneId.isEmpty()) {
                CKLogger.e(TAG, "cloudToClientConvertToRequestParam clientRequest.zoneId.isEmpty(): $clientRequest")
            } else {
                // 拆分 zoneId，格式为 "recordZoneId#CK#scope"
                val parts = clientRequest.zoneId.split("#CK#")
                if (parts.size != 2) {
                    throw IllegalArgumentException("Invalid fullZoneId format: $clientRequest")
                }
                val recordZoneId = parts[0]
                val scope = parts[1]
                // The hasMore argument is sent unchanged as the limit field of every param in this
                // call.
                param = CloudToClientServerParam(
                    limit = hasMore,
                    pkgId = clientRequest.pkg,
                    containerVersion = clientRequest.containerVersion.toLong(),
                    recordsZoneId = recordZoneId.toLong(),
                    scope = scope,
                    syncToken = clientRequest.syncToken
                )
            }
            if (param != null) {
                params.add(param)
            }
        }
        // Serializes with an explicit List<CloudToClientServerParam> type token, so the output is
        // a JSON array of params.
        val json = Gson().toJson(params, object : TypeToken<List<CloudToClientServerParam>>() {}.type)
        return json
    }

    /**
     * 将ClientToCloudServerResponse对象转换为ClientToCloudDataResponse对象列表
     */
    private fun convertClientToCloudResponses(clientToCloudServerResponse: ClientToCloudServerResponse?): List<ClientToCloudDataResponse> {
        // A null decoded response yields an empty list rather than an error.
        if (clientToCloudServerResponse == null) {
            return emptyList()
        }

        val dataList = clientToCloudServerResponse.data
        val clientToCloudDataResponses = mutableListOf<ClientToCloudDataResponse>()
        for (dataItem in dataList) {
            // Rebuilds the client zone id by joining recordsZoneId and scope with "#CK#", the
            // reverse of the split in the builders, e.g. 42 and "user" give "42#CK#user".
            val fullZoneId = "" + dataItem.recordsZoneId + "#CK#" + dataItem.scope
            // 转换每个record
            val records = dataItem.records
            val serverRecords = mutableListOf<Record>()
            for (record in records) {
                // 服务器返回的 status 映射为本地记录状态，未知值记为 -1
                val status = when (record.status) {
                    // Server status 1 becomes 2, the same value the request builder sends as
                    // "deleteRecord"; status 0 passes through as 0.
                    0 -> 0
                    1 -> 2
                    else -> -1
                }
                val serverRecord = Record(
                    recordType = record.recordType,
                    recordID = record.cloudId, // cloudId转换为recordID
                    recordChangeType = status,
                    recordChangeTag = record.eTag,
                    contentJson = record.contentJson
                )
                serverRecords.add(serverRecord)
            }
            // A null hasMore from the server is treated as false.
            val hasMore = dataItem.hasMore ?: false
            // opResult is copied through as-is; only this upload response type carries it.
            val clientDataResponse = ClientToCloudDataResponse(
                pkg = dataItem.pkgId, // pkg from response
                containerVersion = dataItem.containerVersion.toString(), // containerVersion from response
                zoneId = fullZoneId,
                syncToken = dataItem.syncToken,
                records = serverRecords,
                hasMore = hasMore,
                opResult = dataItem.opResult
            )
            clientToCloudDataResponses.add(clientDataResponse)
        }

        return clientToCloudDataResponses
    }

    /**
     * 将CloudToClientServerResponse对象转换为CloudToClientDataResponse对象列表
     */
    private fun convertCloudToClientResponses(cloudToClientServerResponse: CloudToClientServerResponse?): List<CloudToClientDataResponse> {
        if (cloudToClientServerResponse == null) {
            return emptyList()
        }

        // Each data item becomes one response, so the output size equals the number of items in
        // the server's data list.
        val dataList = cloudToClientServerResponse.data
        val cloudToClientDataResponses = mutableListOf<CloudToClientDataResponse>()
        for (dataItem in dataList) {
            val fullZoneId = "" + dataItem.recordsZoneId + "#CK#" + dataItem.scope
            // 转换每个record
            val records = dataItem.records
            val serverRecords = mutableListOf<Record>()
            for (record in records) {
                // 服务器返回的 status 映射为本地记录状态，未知值视为错误
                val status = when (record.status) {
                    // This uses the same 0→0 and 1→2 mapping as the upload path. Here, though, an
                    // unknown status throws instead of becoming -1, so one bad record fails the
                    // conversion of the entire reply.
                    0 -> 0
                    1 -> 2
                    else -> throw IllegalArgumentException("Unknown status: $record")
                }
                val serverRecord = Record(
                    recordType = record.recordType,
                    recordID = record.cloudId, // cloudId转换为recordID
                    recordChangeType = status,
                    recordChangeTag = record.eTag,
                    contentJson = record.contentJson
                )
                serverRecords.add(serverRecord)
            }
            val clientDataResponse = CloudToClientDataResponse(
                pkg = dataItem.pkgId,
                containerVersion = dataItem.containerVersion.toString(),
                zoneId = fullZoneId,
                syncToken = dataItem.syncToken,
                records = serverRecords,
                hasMore = dataItem.hasMore ?: false
            )
            cloudToClientDataResponses.add(clientDataResponse)
        }

        return cloudToClientDataResponses
    }

    /**
     * 向服务器批量提交记录变更
     *
     * @param syncMetaDataList 客户端发送请求的元数据
     * @return 服务器响应
     */
    @Throws(
        InterruptedException::class,
        Network.NetworkNotAvailableException::class,
        RequestIOException::class,
        RequestServiceNotAvailableException::class,
        RequestBadResponseException::class
    )
    /**
     * Only the first request's pkg selects the configuration, URL and headers. Every request is
     * still serialized into the single post body.
     */
    fun clientToCloudRequest(network: Network, syncMetaDataList: List<ClientToCloudDataRequest>): List<ClientToCloudDataResponse> {
        // An empty list gives a null pkg and returns an empty list before any configuration lookup
        // or network I/O.
        val pkgName = syncMetaDataList.firstOrNull()?.pkg
        if (pkgName == null) {
            CKLogger.e(TAG, "No package name found in clientToCloudResponses")
            return emptyList()
        }
        // On a cache miss, parseConfigs reparses the configs using SchedulingManager.appContext,
        // and the entry whose configData.pkg matches is taken.
        var config = XmlParser.getConfigFromCache(pkgName) // 先尝试从缓存中获取
        if (config == null) {
            val parsedConfigs = XmlParser.parseConfigs(SchedulingManager.appContext, true)
            config = parsedConfigs.find { it.configData.pkg == pkgName }
        }

        // A missing config or a null env returns an empty list with only a log entry. The caller
        // cannot tell this apart from a server reply that has no data.
        val env = config?.configData?.env
        if (env == null) {
            CKLogger.e(TAG, "Environment not found for package: $pkgName")
            return emptyList()
        }
        // Only the exact string "dev" selects URL_BASE_DEV; every other env value uses URL_BASE.
        val urlBase = if (env == "dev") {
            DatabaseSyncBaseUrl.URL_BASE_DEV + "/mic/cloudkit/records/v1/recordszones/batchsubmit"
        } else {
            DatabaseSyncBaseUrl.URL_BASE + "/mic/cloudkit/records/v1/recordszones/batchsubmit"
        }
        val params: MutableMap<String, String?> = HashMap()
        val heads: MutableMap<String, String?> = HashMap()
        // Can throw IllegalArgumentException or NumberFormatException before any request is sent
        // if a zoneId or change type is malformed.
        val clientToCloudParamsJsonStr = this.buildClientToCloudParamsJson(syncMetaDataList)
        params.put("records", clientToCloudParamsJsonStr)
        // The header carries the first request's full zone id, including the "#CK#" scope suffix.
        heads.put("X-Zone-Id", syncMetaDataList.get(0).zoneId)
        heads.put("X-Pkg-Name", syncMetaDataList.get(0).pkg)

        CKLogger.d(TAG, "clientToCloudRequest start request network")
        val urlRequest = CloudRequestHandler("ClientToCloudRequest", urlBase, params)
        urlRequest.setHeads(heads)
        // Any Throwable from the post, the cast or the success check is logged with the URL and
        // rethrown unchanged, so the declared exceptions reach the caller intact.
        val getResultBody = try {
            AccountHttpClient.post(network, urlRequest)
            // The cast throws ClassCastException if processedResponse is not a JSONObject. That
            // exception also passes through the catch below.
            val body = urlRequest.processedResponse as JSONObject
            // Checking for success before decoding means a failed operation never reaches Gson or
            // the converter.
            DBCheckResponse.ensureOperationSuccess("ClientToCloudRequest", body)
            body
        } catch (t: Throwable) {
            CKLogger.e(TAG, "clientToCloudRequest URL=$urlBase, ERROR=$t")
            throw t
        }

        // 将getResultBody转换为ClientToCloudServerResponse，并使用convertClientToCloudResponses方法进行转换
        val gson = Gson()
        // The JSONObject is turned back into a string so Gson can decode it into the nullable
        // response type, whose null case the converter handles.
        val jsonStr = getResultBody.toString()
        val type = object : TypeToken<ClientToCloudServerResponse?>() {}.type
        val clientToCloudServerResponse = gson.fromJson<ClientToCloudServerResponse?>(jsonStr, type)

        return convertClientToCloudResponses(clientToCloudServerResponse)
    }

    /**
     * 从服务器同步记录变更
     *
     * @param syncMetaDataList 客户端发送请求的元数据
     * @return 服务器响应列表
     */
    @Throws(
        InterruptedException::class,
        Network.NetworkNotAvailableException::class,
        RequestIOException::class,
        RequestServiceNotAvailableException::class,
        RequestBadResponseException::class
    )
    /**
     * Follows the same steps as clientToCloudRequest, but uses the sync endpoint, the "syncInfo"
     * parameter and GET. hasMore is forwarded into each param's limit field.
     */
    fun cloudToClientRequest(network: Network, syncMetaDataList: List<CloudToClientDataRequest>, hasMore: Int): List<CloudToClientDataResponse> {
        val pkgName = syncMetaDataList.firstOrNull()?.pkg
        if (pkgName == null) {
            CKLogger.e(TAG, "No package name found in cloudToClientRequest")
            return emptyList()
        }
        // The same cache-then-reparse lookup as the upload path; the first request's pkg decides
        // the environment.
        var config = XmlParser.getConfigFromCache(pkgName) // 先尝试从缓存中获取
        if (config == null) {
            val parsedConfigs = XmlParser.parseConfigs(SchedulingManager.appContext, true)
            config = parsedConfigs.find { it.configData.pkg == pkgName }
        }

        val env = config?.configData?.env
        if (env == null) {
            CKLogger.e(TAG, "Environment not found for package: $pkgName")
            return emptyList()
        }
        val urlBase = if (env == "dev") {
            DatabaseSyncBaseUrl.URL_BASE_DEV + "/mic/cloudkit/records/v1/recordszones/sync"
        } else {
            DatabaseSyncBaseUrl.URL_BASE + "/mic/cloudkit/records/v1/recordszones/sync"
        }

        val params: MutableMap<String, String?> = HashMap()
        val heads: MutableMap<String, String?> = HashMap()
        // A malformed zoneId throws here before any network call. Entries with an empty zoneId are
        // omitted from syncInfo but still set nothing else.
        val cloudToClientParamsJsonStr = this.buildCloudToClientParamsJson(syncMetaDataList, hasMore)
        params.put("syncInfo", cloudToClientParamsJsonStr)
        // As in the upload path, the headers come only from the first request.
        heads.put("X-Zone-Id", syncMetaDataList.get(0).zoneId)
        heads.put("X-Pkg-Name", syncMetaDataList.get(0).pkg)


        CKLogger.d(TAG, "cloudToClientRequest start request network")
        val urlRequest = CloudRequestHandler("cloudToClientRequest", urlBase, params)
        urlRequest.setHeads(heads)
        val getResultBody = try {
            // This path sends its parameters with GET, and the result body is passed through
            // the operation success check used by the upload path.
            AccountHttpClient.get(network, urlRequest)
            // A non-JSONObject response fails this cast, and the error is logged and rethrown by
            // the catch.
            val body = urlRequest.processedResponse as JSONObject
            DBCheckResponse.ensureOperationSuccess("cloudToClientRequest", body)
            body
        } catch (t: Throwable) {
            CKLogger.e(TAG, "cloudToClientRequest URL=$urlBase, ERROR=$t")
            throw t
        }
        val gson = Gson()
        val jsonStr = getResultBody.toString()
        // Decoding is by class rather than by type token. The converter then throws on any record
        // whose status is not 0 or 1.
        val cloudToClientServerResponse = gson.fromJson<CloudToClientServerResponse?>(jsonStr, CloudToClientServerResponse::class.java)
        return convertCloudToClientResponses(cloudToClientServerResponse)
    }
}
