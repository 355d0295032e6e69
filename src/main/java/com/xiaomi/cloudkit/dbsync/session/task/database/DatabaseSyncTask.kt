/*
 * Syncs the database zones of a set of packages between each package's local provider and the
 * cloud over a given Network. The constructor sets aside packages with no zones, marking them
 * successful at once, and keeps one ProviderCaller per remaining package in callers.
 * executeOnNetwork hands the packages to allProcess, which may pull first, always pushes, and
 * repeats while any package asks for a retry. Pulls follow the cloud's hasMore paging, and pushes
 * feed the cloud's answers back into the providers. The shared CKPkgInfo objects are changed in
 * place and saved through SchedulingManager.updatePkgInfo.
 */
package com.xiaomi.cloudkit.dbsync.session.task.database

import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.CloudKitUtils
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudDataRequest
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudDataResponse
import com.xiaomi.cloudkit.dbsync.protocol.CloudToClientDataRequest
import com.xiaomi.cloudkit.dbsync.protocol.CloudToClientDataResponse
import com.xiaomi.cloudkit.dbsync.schedule.CKPkgInfo
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager
import com.xiaomi.cloudkit.dbsync.server.protocol.DatabaseSyncProtocol
import com.xiaomi.cloudkit.dbsync.server.protocol.ErrorCodes
import com.xiaomi.cloudkit.dbsync.server.protocol.SpaceNotEnoughException
import com.xiaomi.cloudkit.dbsync.session.task.CloudKitRunOnNetworkTask
import com.xiaomi.cloudkit.dbsync.session.task.SizeProgressUpdateTask
import com.xiaomi.cloudkit.dbsync.sqliteserver.dao.ProviderCaller
import com.xiaomi.cloudkit.filesync.server.transport.Network
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestIOException
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException
import java.util.Collections

class DatabaseSyncTask : CloudKitRunOnNetworkTask, SizeProgressUpdateTask {

    companion object {
        private const val TAG = "DatabaseSyncTask"
    }

    private val allowPull: Boolean
    private val allowPush: Boolean

    /**
     * Wrapped by Collections.synchronizedSet; the constructor iterates it inside synchronized on
     * the set, as that wrapper requires for iteration.
     */
    private val pkgInfoSet: MutableSet<CKPkgInfo> = Collections.synchronizedSet(HashSet<CKPkgInfo>())

    /**
     * Keyed by package name and filled once in the constructor. Every lookup goes through ?., so a
     * package with no entry yields null instead of a call.
     */
    private val callers: MutableMap<String, ProviderCaller> = mutableMapOf()

    private var sizeProgressListener: SizeProgressUpdateTask.SizeProgressChangeListener? = null

    constructor(
        context: NetworkTaskContext,
        allowPull: Boolean,
        allowPush: Boolean,
        pkgInfoSet: Set<CKPkgInfo>
    ) : super(context) {
        this.allowPull = allowPull
        this.allowPush = allowPush

        // Copies the argument, so removing zoneless packages below leaves the caller's set
        // untouched.
        this.pkgInfoSet.addAll(pkgInfoSet)

        // Packages whose zones are empty need no sync, so they are marked SUCCESS with
        // sizeProgress 100 and reported complete here. They are collected first and removed after
        // the loop, because removing them while iterating would throw
        // ConcurrentModificationException.
        val emptyCkPkgList = mutableListOf<CKPkgInfo>()
        synchronized(this.pkgInfoSet) {
            this.pkgInfoSet.forEach {
                if (it.ckDBInfo.zones.isEmpty()) {
                    markPkgsSuccess(setOf(it), emptySet())
                    // A fresh ProviderCaller is built because callers is not filled yet.
                    ProviderCaller(getContext(), it.pkg).reportDbSyncComplete()
                    emptyCkPkgList.add(it)
                }
            }
            this.pkgInfoSet.removeAll(emptyCkPkgList.toSet())
        }
        // Only packages that still have zones get a caller, so hasPkg and every later step ignore
        // the zoneless ones.
        this.pkgInfoSet.forEach {
            callers[it.pkg] = ProviderCaller(getContext(), it.pkg)
        }
    }

    /**
     * Runs the whole pull and push cycle and always returns null. Each caught failure is turned
     * into an error code for every package in the set.
     */
    private fun allProcess(
        needUpdateLocal: Boolean,
        network: Network,
        runTimes: Int = 0
    ): RunTaskStep? {
        // A local var shadows the parameter, so a retry pass can switch pulling on even when the
        // first pass skipped it.
        var needUpdateLocal = needUpdateLocal
        CKLogger.d(TAG, "allProcess: $pkgInfoSet")
        try {
            this.pkgInfoSet.forEach {
                callers[it.pkg]?.reportDbSyncStart()
            }

            var needRun = true

            while (needRun) {
                if (needUpdateLocal) {
                    //pull cloud
                    val cloudToClientRequestList = pkgInfoSet.map {
                        // Requests come from the package's configured zones. Only when that call
                        // returns null (not an empty list) does it fall back to allDbZones; with
                        // no caller, or both null, the package adds nothing.
                        val req =
                            callers[it.pkg]?.cloudToClientDataRequest(it.ckDBInfo.zones.toList())
                                ?: callers[it.pkg]?.allDbZones?.let { allZones ->
                                    callers[it.pkg]?.cloudToClientDataRequest(
                                        allZones
                                    )
                                }
                                ?: listOf()
                        return@map req
                    }.flatten()
                    CKLogger.d(TAG, "finish call cloudToClientDataRequest")
                    pullFromCloud(cloudToClientRequestList, network)
                }

                //push cloud
                val clientToCloudRequestList = pkgInfoSet.map {
                    val req =
                        callers[it.pkg]?.clientToCloudDataRequest(it.ckDBInfo.zones.toList())
                            ?: callers[it.pkg]?.allDbZones?.let { allZones ->
                                callers[it.pkg]?.clientToCloudDataRequest(
                                    allZones
                                )
                            }
                            ?: listOf()
                    return@map req
                }.flatten()
                CKLogger.d(TAG, "finish call clientToCloudDataRequest")
                pushToCloud(clientToCloudRequestList, network)

                // Another pass runs only when a package set ckDBInfo.needRetry during this one.
                // All flags are then cleared and pulling is forced. For example, if the first pass
                // had needUpdateLocal false and one package flagged a retry, the second pass pulls
                // and then pushes for all packages.
                needRun = if (pkgInfoSet.isEmpty()) {
                    //no retry when pkgInfoSet is empty
                    false
                } else {
                    var needRetry = false
                    pkgInfoSet.forEach {
                        if (it.ckDBInfo.needRetry) {
                            needRetry = true
                            // return@forEach only leaves the current lambda call and does not stop
                            // the loop; the result is the same, since needRetry only ever becomes
                            // true.
                            return@forEach
                        }
                    }
                    if (needRetry) {
                        CKLogger.d(TAG, "trigger needRetry true")
                        for (it in pkgInfoSet) {
                            it.ckDBInfo.needRetry = false
                        }
                        needUpdateLocal = true
                        true//sync once more
                    } else {
                        false
                    }
                }
            }
            // Reached only when every pass finished without throwing.
            markPkgsSuccess(pkgInfoSet, setOf())

        } catch (e: SpaceNotEnoughException) {
            markPkgsFailed(
                pkgInfoSet,
                ErrorCodes.CLOUD_SPACE_FULL.code,
                e.description ?: ""
            )
        } catch (e: InterruptedException) {
            markPkgsFailed(
                pkgInfoSet,
                ErrorCodes.INTERRUPTED.code,
                e.message ?: ""
            )
            // Packages are marked INTERRUPTED first, then the wrapped exception escapes. The
            // completion report below is skipped.
            throw TaskInterruptedException(e)
        } catch (e: RequestIOException) {
            markPkgsFailed(
                pkgInfoSet,
                ErrorCodes.IO_ERROR.code,
                e.message ?: ""
            )
        } catch (e: RequestServiceNotAvailableException) {
            markPkgsFailed(
                pkgInfoSet,
                ErrorCodes.SERVICE_NOT_AVAILABLE.code,
                e.message ?: ""
            )
        } catch (e: RequestBadResponseException) {
            markPkgsFailed(
                pkgInfoSet,
                ErrorCodes.BAD_RESPONSE.code,
                e.message ?: ""
            )
        } catch (e: Network.NetworkNotAvailableException) {
            // Rethrown without marking the packages failed or reporting completion.
            throw e
        } catch (e: ProviderCallFailedException) {
            // updateClient is false, so the provider that returned the failing code gets no
            // reportDbSyncError.
            markPkgsFailed(
                pkgInfoSet,
                e.errCode,
                e.message ?: "",
                updateClient = false
            )
        } catch (e: Exception) {
            markPkgsFailed(
                pkgInfoSet,
                ErrorCodes.CK_SYNC_UNKNOWN_ERROR.code,
                e.message ?: ""
            )
        }
        // Completion is reported after success and after every failure that is caught and not
        // rethrown.
        this.pkgInfoSet.forEach {
            callers[it.pkg]?.reportDbSyncComplete()
        }
        return null
    }

    /**
     * In each round all pending requests are sent and the responses are grouped by package. Each
     * group is handed to that package's provider, and a nonzero or null result throws. The next
     * round asks again only for the zones whose response had hasMore, carrying the returned
     * syncToken. Example: zones A and B are requested, A comes back with hasMore and B without, so
     * round two requests only A, starting from A's token.
     */
    private fun pullFromCloud(cloudToClientDataRequestList: List<CloudToClientDataRequest>, network: Network, selectSize: Int = 40): Unit {
        var cloudToClientRequestList: List<CloudToClientDataRequest> =
            cloudToClientDataRequestList

        var needCallClientResponse = true
        while (needCallClientResponse) {
            needCallClientResponse = false
            // selectSize is passed to the protocol call; it is 40 unless the caller gives another
            // value.
            val allCloudData = requestCloudToClient(cloudToClientRequestList, network = network, selectSize = selectSize)
            allCloudData.groupBy {
                it.pkg
            }.forEach { (pkg: String, dataList: List<CloudToClientDataResponse>) ->
                val ret = callers[pkg]?.cloudToClientDataResponse(dataList)
                if (ret != 0) {
                    throw ProviderCallFailedException(
                        ret ?: ErrorCodes.CK_SYNC_UNKNOWN_ERROR.code,
                        "cloudToClientDataResponse got $ret"
                    )
                }
            }
            cloudToClientRequestList =
                allCloudData.filter { it.hasMore }
                    .map {
                        CloudToClientDataRequest(
                            it.pkg,
                            it.containerVersion,
                            it.zoneId,
                            it.syncToken
                        )
                    }
            if (cloudToClientRequestList.isNotEmpty()) {
                needCallClientResponse = true
            }
        }
        return
    }

    /**
     * Thin wrapper over DatabaseSyncProtocol.cloudToClientRequest.
     */
    private fun requestCloudToClient(
        dataRequestList: List<CloudToClientDataRequest>,
        network: Network,
        selectSize: Int = 40
    ): List<CloudToClientDataResponse> {
        return DatabaseSyncProtocol.cloudToClientRequest(
            network, dataRequestList, selectSize
        )
    }

    /**
     * Sends local changes in rounds. Cloud answers are applied to the providers, and each round
     * asks the providers again for the zones flagged hasMore, until no requests remain.
     */
    private fun pushToCloud(clientToCloudRequestList: List<ClientToCloudDataRequest>, network: Network, selectSize: Int = 40): Unit {
        CKLogger.d(TAG, "DatabaseSyncTask push size: ${clientToCloudRequestList.size}")
        var clientToCloudRequestList = clientToCloudRequestList
        val fullZoneIdSet = mutableSetOf<String>()
        var needCallClientResponse = true
        while (needCallClientResponse) {
            needCallClientResponse = false
            var batch = clientToCloudRequestList

            // oversized batch: send only the first package now, the others are marked to be requested again
            if (CloudKitUtils.getSizeInBytes(batch) > 100_000 || CloudKitUtils.getRecordSize(batch) > 200) {
                val firstPkg = batch.firstOrNull()?.pkg
                val leftBatch = if (firstPkg != null) {
                    batch.filter { it.pkg == firstPkg }
                } else {
                    batch
                }
                val hasMoreBatchList = mutableListOf<ClientToCloudDataRequest>()
                batch.forEach {
                    if (it.pkg != firstPkg) {
                        hasMoreBatchList.add(it.copy(hasMore = true))
                    } else {
                        hasMoreBatchList.add(it)
                    }
                }
                batch = hasMoreBatchList
                clientToCloudRequestList = leftBatch
            }

            // An empty list skips the network call and yields no responses.
            val allCloudClientData = if (clientToCloudRequestList.isNotEmpty()) {
                requestClientToCloud(
                    clientToCloudRequestList,
                    network = network
                )
            } else {
                listOf()
            }

            allCloudClientData.forEach {
                // opResult 1 means the cloud sent records back. They are applied to the provider
                // as cloud-to-client data, the same way pullFromCloud applies them.
                if (it.opResult == 1) {
                    if (it.records.isEmpty()) {
                        // An opResult of 1 with no records is treated as a bad response, so the
                        // whole run fails with BAD_RESPONSE.
                        throw RequestBadResponseException("opResult is 1 but records is null")
                    }
                    val resp: List<CloudToClientDataResponse> = listOf(
                        CloudToClientDataResponse(
                            it.pkg,
                            it.containerVersion,
                            it.zoneId,
                            it.syncToken,
                            it.records,
                            it.hasMore
                        )
                    )
                    val ret = callers[it.pkg]?.cloudToClientDataResponse(resp)
                    if (ret != 0) {
                        throw ProviderCallFailedException(
                            ret ?: ErrorCodes.CK_SYNC_UNKNOWN_ERROR.code,
                            "cloudToClientDataResponse got $ret"
                        )
                    }

                    // The cloud has more data for this zone. The provider is asked for fresh pull
                    // requests for it, and those are followed to the end with pullFromCloud before
                    // the push continues.
                    if (it.hasMore) {
                        CKLogger.d(TAG, "Handle hasMore for package: ${it.pkg} in zone: ${it.zoneId}")
                        val moreRequests = callers[it.pkg]?.cloudToClientDataRequest(listOf(it.zoneId))
                        if (moreRequests != null && moreRequests.isNotEmpty()) {
                            pullFromCloud(moreRequests, network = network, selectSize = selectSize)
                        }
                    }

                    // The zone is flagged hasMore in batch, so the next round asks the provider
                    // again for that zone's pending changes.
                    batch = batch.map { data ->
                        if (data.zoneId == it.zoneId && data.pkg == it.pkg) {
                            data.copy(hasMore = true)
                        } else {
                            data
                        }
                    }
                } else if (it.opResult == 0) {
                    val allConflictData = clientToCloudRequestList.filter { req ->
                        req.pkg == it.pkg && req.zoneId == it.zoneId
                    }.map { req ->
                        req.records.map { recordWithData ->
                            val changeTag = it.records.find { cloudRecord ->
                                cloudRecord.recordID == recordWithData.recordID
                            }
                            if (changeTag != null) {
                                recordWithData.copy(recordChangeTag = changeTag.recordChangeTag
                                    ?: "-1")
                            } else {
                                recordWithData
                            }
                        }
                    }.flatten()
                    val record = ClientToCloudDataResponse(
                        it.pkg,
                        it.containerVersion,
                        it.zoneId,
                        it.syncToken,
                        allConflictData,
                        it.hasMore
                    )
                    val ret = callers[record.pkg]?.clientToCloudDataResponse(listOf(record))
                    if (ret != 0) {
                        throw ProviderCallFailedException(
                            ret ?: ErrorCodes.CK_SYNC_UNKNOWN_ERROR.code,
                            "clientToCloudDataResponse got $ret"
                        )
                    }
                }
            }
            // The next round covers only batch entries with hasMore, whether set by the cloud, by
            // the oversize split or by an opResult 1 answer.
            val clientCloudRequestListWithHasMore = batch.filter {
                it.hasMore && !fullZoneIdSet.contains(it.zoneId)
            }
            val newRequestList = clientCloudRequestListWithHasMore.map { it.zoneId }

            clientToCloudRequestList = if (newRequestList.isNotEmpty()) {
                // The collected zone IDs are sent to every provider in callers, not only to the
                // package that owns each zone.
                callers.values.map { provider ->
                    provider.clientToCloudDataRequest(newRequestList)
                }.flatten()
            } else {
                listOf()
            }

            // The loop ends once the providers return no more requests.
            if (clientToCloudRequestList.isNotEmpty()) {
                needCallClientResponse = true
            }
        }
        return
    }

    @Throws(
        Network.NetworkNotAvailableException::class,
        RequestBadResponseException::class,
        RequestIOException::class,
        RequestServiceNotAvailableException::class,
        InterruptedException::class
    )
    /**
     * Thin wrapper over DatabaseSyncProtocol.clientToCloudRequest. The annotation lists the
     * exceptions that allProcess maps to error codes.
     */
    private fun requestClientToCloud(
        allClientData: List<ClientToCloudDataRequest>,
        network: Network
    ): List<ClientToCloudDataResponse> {
        return DatabaseSyncProtocol.clientToCloudRequest(
            network, allClientData
        )
    }

    /**
     * Sets FAIL with the given code and message on each package and saves it through
     * SchedulingManager. When updateClient is true it also reports the error to the package's
     * provider, if that package has a caller.
     */
    private fun markPkgsFailed(
        pkgInfoSet: Set<CKPkgInfo>,
        errCode: Int,
        errMsg: String,
        updateClient: Boolean = true
    ) {
        CKLogger.e(TAG, "updatePkgsStateFail")
        pkgInfoSet.forEach {
            it.ckDBInfo.status = SchedulingManager.Status.FAIL
            it.ckDBInfo.failCode = errCode
            it.ckDBInfo.failReason = errMsg
            SchedulingManager.updatePkgInfo(it)
            if (updateClient) {
                callers[it.pkg]?.reportDbSyncError(errCode, errMsg)
            }
        }
    }

    /**
     * Clears the failure fields, sets sizeProgress to 100 and saves each package. lastSyncTime is
     * stamped only when the package's file sync status is also SUCCESS.
     */
    private fun markPkgsSuccess(
        pkgInfoSet: Set<CKPkgInfo>,
        filePkgInfoSet: Set<CKPkgInfo>
    ) {
        CKLogger.d(TAG, "updatePkgsStateSuccess")
        pkgInfoSet.forEach {
            it.ckDBInfo.status = SchedulingManager.Status.SUCCESS
            it.ckDBInfo.failCode = 0
            it.ckDBInfo.failReason = ""
            if (it.ckFileInfo.status == SchedulingManager.Status.SUCCESS) {
                it.lastSyncTime = System.currentTimeMillis()
            }
            it.ckDBInfo.sizeProgress = 100
            SchedulingManager.updatePkgInfo(it)
        }
    }

    override fun onRunFinished(success: Boolean) {
        super.onRunFinished(success)
    }

    /**
     * Read straight from the shared ckDBInfo, which markPkgsSuccess sets to 100 on success.
     */
    override fun getSizeProgress(pkgInfo: CKPkgInfo) = pkgInfo.ckDBInfo.sizeProgress

    override fun getTotalSize(pkgInfo: CKPkgInfo) = pkgInfo.ckDBInfo.totalSize

    /**
     * checkListenerThread runs before the listener is stored.
     */
    override fun setSizeProgressListener(listener: SizeProgressUpdateTask.SizeProgressChangeListener) {
        checkListenerThread()
        sizeProgressListener = listener
    }

    /**
     * Returns false for packages dropped in the constructor because they had no zones.
     */
    fun hasPkg(pkg: String): Boolean {
        return pkgInfoSet.any { it.pkg == pkg }
    }

    /**
     * The first pass pulls only if at least one package is in PULL_PUSH mode, but that pull then
     * covers every package. An empty set returns null without touching the network.
     */
    override fun executeOnNetwork(network: Network, step: RunTaskStep?): RunTaskStep? {
        val needUpdate = pkgInfoSet.any { it.ckDBInfo.mode == SchedulingManager.Mode.PULL_PUSH }
        return if (pkgInfoSet.isNotEmpty()) {
            allProcess(needUpdate, network)
        } else {
            CKLogger.d(TAG, "allProcess: empty pkgInfoSet")
            null
        }
    }
}
