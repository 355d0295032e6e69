/*
 * Manages one client's list of shared memory holders that carry AIFrame data, and sends that list
 * across processes as a Parcelable. On first write or map of a frame that has no holder yet, the
 * list is filled from the configured megabyte sizes. After that, the first vacant holder large
 * enough is reused, or a new one is allocated. Read, free and unmap find a holder by the frame's
 * shareMemId. Most public methods are synchronized on the pool so lookups and list changes do not
 * interleave, and parcel order is client id first, then the holder list.
 */
package com.xiaomi.taiyi.sdk.transfer.data

import android.os.Parcel
import android.os.Parcelable
import android.system.ErrnoException
import com.xiaomi.taiyi.sdk.base.data.ErrorCode
import logging.Logger
import java.nio.ByteBuffer

/**
 * pool lists the sizes, in megabytes, of the holders created on first use; entries of zero or less
 * are skipped.
 */
class ShareMemoryPool(id: String, private var pool: IntArray) : Parcelable {
    var clientId: String = id
        private set
    /**
     * Lookups by id take the first match; add keeps ids unique within this list.
     */
    private val memoryList = mutableListOf<ShareMemoryHolder>()

    /**
     * Used only for unparceling; with an empty size list, init adds nothing, so create falls back
     * to createAndAdd.
     */
    private constructor() : this("", intArrayOf())

    constructor(parcel: Parcel) : this() {
        this.readFromParcel(parcel)
    }

    /**
     * Returns a holder with code 0, or null with an error code. Example: with pool [1, 4] and a 2
     * MB frame on an empty list, init makes 1 MB and 4 MB holders, and first-fit picks the 4 MB
     * one if it is vacant.
     */
    private fun create(frame: AIFrame): Pair<ShareMemoryHolder?, Int> {
        val size = frame.byteLength
        if (size == 0) {
            Logger.error(TAG, "create $frame size is 0!")
            return Pair(null, ErrorCode.ERROR_FRAME_SIZE_EMPTY)
        }

        // After closeAndClear empties the list, the next create runs init again.
        if (isEmpty()) {
            init()
        }

        // Get the first vacant shared memory that is large enough
        val existSM = memoryList.firstOrNull { it.size >= size && it.isVacant() }
        if (existSM != null) {
            Logger.debug(TAG, "create $frame use exist sm: $existSM")
            return Pair(existSM, 0)
        }

        // If there is no usable shared memory, create one
        try {
            val (sm, code) = createAndAdd(size)
            Logger.debug(TAG, "create $frame create new sm: $sm code: $code")
            return Pair(sm, code)
        } catch (e: Exception) {
            Logger.error(TAG, "create $frame Exception: ${e.message}")
            return Pair(null, ErrorCode.ERROR_FRAME_WRITE_FAILED)
        }
    }

    /**
     * The holder is added only after construction succeeds, so a failed allocation leaves the list
     * unchanged; each exception type maps to its own error code.
     */
    private fun createAndAdd(size: Int): Pair<ShareMemoryHolder?, Int> {
        return try {
            // Create a shared memory by requested size
            val sm = ShareMemoryHolder(size)
            memoryList.add(sm)
            Logger.debug(TAG, "create $size success: $sm")
            Pair(sm, 0)
        } catch (e: IllegalArgumentException) {
            Logger.error(TAG, "create $size IllegalArgumentException: ${e.message}")
            Pair(null, ErrorCode.ERROR_SHARE_MEMORY_FD_INVALID)
        } catch (e: ErrnoException) {
            Logger.error(TAG, "create $size ErrnoException: ${e.message}")
            Pair(null, ErrorCode.ERROR_SHARE_MEMORY_REQUEST_ALLOCATION_FAIL)
        } catch (e: Exception) {
            Logger.error(TAG, "create $size Exception: ${e.message}")
            Pair(null, ErrorCode.ERROR_SHARE_MEMORY_CREATE_FAILED)
        }
    }

    /** Init the shared memory pool */
    @Synchronized
    private fun init() {
        Logger.debug(TAG, "init $pool")
        pool.forEach { sizeMB ->
            if (sizeMB > 0) {
                // Computed as a Long: 2048 MB gives 2147483648, above Int.MAX_VALUE (2147483647),
                // so it is logged and skipped rather than wrapping to a negative Int.
                val size = sizeMB.toLong() * 1024 * 1024
                if (size > Int.MAX_VALUE) {
                    Logger.error(TAG, "init $sizeMB MB too large!")
                } else {
                    // The result is ignored, so one failed size does not stop the remaining sizes.
                    createAndAdd(size.toInt())
                }
            }
        }
    }

    /** Add ShareMemory to the pool, skipping ids already in it */
    @Synchronized
    fun add(memoryList: List<ShareMemoryHolder>): List<String> {
        // Only ids actually added are returned; an id is checked against the live list, so a
        // duplicate later in the same input is skipped too.
        val addedMemoryList = mutableListOf<String>()
        memoryList.forEach { sm ->
            val existSM = this.memoryList.firstOrNull { it.id == sm.id }
            if (existSM == null) {
                this.memoryList.add(sm)
                addedMemoryList.add(sm.id)
                Logger.debug(TAG, "add $sm")
            } else {
                Logger.warn(TAG, "add $sm skip by $existSM")
            }
        }
        return addedMemoryList
    }

    /** Return all shared memory in this pool */
    fun all(): List<ShareMemoryHolder> {
        // Returns the backing list itself, so later adds and clears show through it.
        return memoryList
    }

    @Synchronized
    fun close() {
        // Closes each holder but keeps it listed, unlike closeAndClear.
        memoryList.forEach {
            it.close()
        }
    }

    @Synchronized
    fun closeAndClear() {
        memoryList.forEach {
            it.close()
        }
        memoryList.clear()
    }

    @Synchronized
    fun free(frame: AIFrame): Int {
        // Returns 0 when the holder was found and freed.
        val sm = memoryList.firstOrNull { it.id == frame.shareMemId }
        if (sm == null) {
            Logger.error(TAG, "free $frame shareMem not found!")
            return ErrorCode.ERROR_SHARE_MEMORY_NOT_FOUND
        }

        sm.free()
        Logger.debug(TAG, "free $frame for $sm")
        return 0
    }

    @Synchronized
    fun free(memoryIdList: List<String>): List<String> {
        // Only found ids are returned; unknown ids are logged and left out.
        val freeList = mutableListOf<String>()
        memoryIdList.forEach { shareMemoryId ->
            val sm = memoryList.firstOrNull { it.id == shareMemoryId }
            if (sm != null) {
                Logger.warn(TAG, "free $shareMemoryId for $sm")
                sm.free()
                freeList.add(shareMemoryId)
            } else {
                Logger.warn(TAG, "free $shareMemoryId not existed!")
            }
        }
        return freeList
    }

    @Synchronized
    fun getMemoryIdList(): List<String> {
        return memoryList.map { it.id }
    }

    @Synchronized
    fun isEmpty(): Boolean {
        return memoryList.isEmpty()
    }

    @Synchronized
    fun map(frame: AIFrame): Pair<ByteBuffer?, Int> {
        // An empty shareMemId means the frame has no holder yet, so one is picked or created
        // first; the result is whatever frame.map returns.
        return if (frame.shareMemId.isEmpty()) {
            // first, create shared memory
            val (shareMemory, errorCode) = create(frame)
            if (shareMemory == null) {
                Pair(null, errorCode)
            } else {
                // 2nd, then try to map
                frame.map(shareMemory)
            }
        } else {
            val sm = memoryList.firstOrNull { it.id == frame.shareMemId }
            if (sm == null) {
                Logger.error(TAG, "map $frame shareMem not found!")
                return Pair(null, ErrorCode.ERROR_SHARE_MEMORY_NOT_FOUND)
            }

            Logger.debug(TAG, "map $frame from $sm")
            frame.map(sm)
        }
    }

    @Synchronized
    fun read(frame: AIFrame, free: Boolean = true): Int {
        val sm = memoryList.firstOrNull { it.id == frame.shareMemId }
        if (sm == null) {
            Logger.error(TAG, "read $frame shareMem not found!")
            return ErrorCode.ERROR_SHARE_MEMORY_NOT_FOUND
        }
        Logger.debug(TAG, "read $frame from $sm")
        return frame.read(sm, free)
    }

    fun readFromParcel(parcel: Parcel) {
        // Reads in the same order writeToParcel writes; a null string becomes an empty id.
        clientId = parcel.readString() ?: ""
        parcel.readTypedList(memoryList, ShareMemoryHolder.CREATOR)
    }

    @Synchronized
    fun size(): Int {
        return memoryList.size
    }

    override fun toString(): String {
        return "SMP($clientId): $memoryList"
    }

    @Synchronized
    fun unmap() {
        memoryList.forEach {
            it.unmap()
        }
    }

    @Synchronized
    fun unmap(frame: AIFrame) {
        val sm = memoryList.firstOrNull { it.id == frame.shareMemId }
        // A missing holder is only logged; nothing is returned to the caller.
        if (sm == null) {
            Logger.warn(TAG, "unmap $frame shareMem not found!")
            Pair(null, ErrorCode.ERROR_SHARE_MEMORY_NOT_FOUND)
            return
        }

        Logger.debug(TAG, "unmap $frame from $sm")
        frame.unmap(sm)
    }

    @Synchronized
    fun write(frame: AIFrame): Int {
        try {
            // Always goes through create, so any shareMemId already on the frame is not consulted;
            // exceptions from frame.write are also turned into ERROR_FRAME_WRITE_FAILED.
            val (sm, errorCode) = create(frame)
            Logger.debug(TAG, "write $frame sm: $sm code: $errorCode")
            if (sm == null) {
                return errorCode
            }
            return frame.write(sm)
        } catch (e: Exception) {
            Logger.error(TAG, "write $frame Exception: ${e.message}")
            return ErrorCode.ERROR_FRAME_WRITE_FAILED
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(clientId)
        dest.writeTypedList(memoryList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it as a static field; TAG here is shared
     * by all log calls.
     */
    companion object CREATOR : Parcelable.Creator<ShareMemoryPool> {
        private const val TAG = "ShareMemoryPool"

        override fun createFromParcel(parcel: Parcel): ShareMemoryPool {
            return ShareMemoryPool(parcel)
        }

        override fun newArray(size: Int): Array<ShareMemoryPool?> {
            return arrayOfNulls(size)
        }
    }
}
