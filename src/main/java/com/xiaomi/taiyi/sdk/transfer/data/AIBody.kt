/*
 * Holds the data of one AI request or response: small values go inline through the inherited
 * key/value methods, and larger byte arrays, texts and JSON strings are kept as AIFrame objects in
 * a keyed map. Frames move through a ShareMemoryPool stored in the body. distribute first turns
 * oversized JSON into frames and then writes pending frames, and collect reads frames back and
 * refreshes jsonSource and jsonResult. free and freeFrame release pool resources. The frame map is
 * parceled as its own Bundle after the inherited state. getFrame, putFrame, collect and distribute
 * are synchronized on the instance.
 */
package com.xiaomi.taiyi.sdk.transfer.data

import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import com.xiaomi.taiyi.sdk.base.data.ErrorCode
import com.xiaomi.taiyi.sdk.common.DataFormat
import com.xiaomi.taiyi.sdk.transfer.core.IAICallback

import logging.Logger

import java.nio.ByteBuffer

class AIBody : AIPackage {
    /**
     * The parcel constructor does not assign this map; readFromParcel creates it.
     */
    private lateinit var frameMap: HashMap<String, AIFrame>

    constructor() : super() {
        frameMap = hashMapOf()
    }

    private constructor(parcel: Parcel) : super(parcel)

    companion object CREATOR : Parcelable.Creator<AIBody> {

        // Limits are 524288 bytes for putData (inclusive), 131072 chars for writeJson (exclusive)
        // and 262144 chars for putText (inclusive); string limits count UTF-16 chars, not encoded
        // bytes.
        private const val MAX_BYTE_LENGTH = 512L * 1024L
        private const val MAX_JSON_LENGTH = 128L * 1024L
        private const val MAX_TEXT_LENGTH = 256L * 1024L

        private const val TAG = "AIBody"

        override fun createFromParcel(parcel: Parcel): AIBody {
            return AIBody(parcel)
        }

        override fun newArray(size: Int): Array<AIBody?> {
            return arrayOfNulls(size)
        }
    }

    private fun readJson(key: String): String {
        val frame = frameMap[key]
        // A missing frame also takes the inline path, since null never equals ONE_BYTE_ARRAY.
        if (frame?.format != DataFormat.ONE_BYTE_ARRAY) {
            Logger.d(TAG, "readJson $key from bundle")
            val result = getString(key, "")
            return result ?: ""
        }

        Logger.d(TAG, "readJson $key from frame. $frame")
        // A frame value that is not a ByteArray yields "", and a ByteArray is decoded as UTF-8.
        val result = frame.value as? ByteArray
        return if (result != null) String(result, Charsets.UTF_8) else ""
    }

    private fun writeJson(key: String, json: String) {
        // Example: 131071 chars are stored inline, while 131072 chars become a long-text frame.
        if (json.isEmpty() || json.length < MAX_JSON_LENGTH) {
            Logger.d(TAG, "writeJson $key to bundle. ${json.length}")
            putString(key, json)
            return
        }

        // If a frame is already stored under the key, it is kept and this JSON is not stored
        // anywhere.
        if (frameMap[key] != null) return
        val frame = AIFrame.createLongTextFrame(key, json)
        Logger.d(TAG, "writeJson $key to frame. $frame")
        frameMap[key] = frame
    }

    fun getData(key: String): ByteArray? {
        // An inline byte array under the same key takes precedence over a frame.
        return getByteArray(key, null) ?: (getFrame(key)?.value as? ByteArray)
    }

    fun putData(key: String, value: ByteArray) {
        // Exactly 524288 bytes stays inline, and 524289 bytes becomes a big-data frame.
        if (value.size <= MAX_BYTE_LENGTH) {
            putByteArray(key, value)
            return
        }

        val frame = AIFrame.createBigDataFrame(key, value)
        // The frame is only registered here, not written to shared memory; distribute writes it
        // later. If a frame already written under this key exists, putFrame refuses it and the
        // code is discarded.
        putFrame(key, frame, false)
    }

    fun getText(key: String): String? {
        // Inline string first, else the frame's bytes decoded as UTF-8.
        return getString(key, null) ?: (getFrame(key)?.value as? ByteArray)?.let {
            String(it, Charsets.UTF_8)
        }
    }

    fun putText(key: String, value: String) {
        if (value.length <= MAX_TEXT_LENGTH) {
            putString(key, value)
            return
        }

        val frame = AIFrame.createLongTextFrame(key, value)
        putFrame(key, frame, false)
    }

    /**
     * 入参
     */
    var jsonSource: String = ""

    /**
     * 出参
     */
    var jsonResult: String = ""

    var errorCode: Int
        get() {
            // Reads as 0 when never set.
            return getInt("error_code", 0)
        }
        set(value) {
            putInt("error_code", value)
        }

    var errorMsg: String
        get() {
            val msg = getString("error_msg", "")
            return msg ?: ""
        }
        set(value) {
            putString("error_msg", value)
        }

    var specCode: Int
        get() {
            // Defaults to -1 rather than 0 when unset.
            return getInt("spec_error_code", -1)
        }
        set(value) {
            putInt("spec_error_code", value)
        }

    var specInfo: String
        get() {
            val info = getString("spec_info", "")
            return info ?: ""
        }
        set(value) {
            putString("spec_info", value)
        }

    fun isShareMemoryEnable(): Boolean {
        // Shared memory counts as enabled unless explicitly switched off.
        return getBoolean("share_memory_enable", true)
    }

    fun setShareMemoryState(enable: Boolean) {
        putBoolean("share_memory_enable", enable)
    }

    fun getMemoryPool(): ShareMemoryPool? {
        // Null when no pool was set; frame operations then skip the pool or report
        // ERROR_SHARE_MEMORY_NOT_FOUND.
        return getParcelable("share_memory_pool", ShareMemoryPool::class.java, null)
    }

    fun setMemoryPool(pool: ShareMemoryPool) {
        putParcelable("share_memory_pool", pool)
    }

    @Synchronized
    fun getFrame(key: String, isRead: Boolean = false): AIFrame? {
        // Without isRead this is a plain lookup with no pool access.
        if (!isRead) return frameMap[key]

        val frame = frameMap[key]
        frame ?: return null

        // 1. 已读取过数据
        if (frame.hasRead()) return frame

        // 2. 有 buffer 从中读取
        if (frame.readAsBuffer) {
            // 读取 buffer 帧前需判断 hasRead 未调用
            Logger.e(TAG, "getFrame $key readAsBuffer, you should read by openFrame!")
            // Buffer frames are returned unread; their data must be reached through mapFrame.
            return frame
        }

        if (!isShareMemoryEnable()) {
            return frame
        }
        // The read result is discarded and the frame is returned either way, so callers should
        // check hasRead.
        getMemoryPool()?.read(frame)
        return frame
    }

    @JvmOverloads
    @Synchronized
    fun putFrame(key: String, frame: AIFrame, write: Boolean = false): Int {
        // 1. 已经写入过, 则直接返回
        val old = frameMap[key]
        // Only an already written frame blocks replacement; an unwritten one is overwritten.
        if (old != null && old.hasWrite()) return ErrorCode.ERROR_FRAME_REPEAT

        // 2. 插入
        frameMap[key] = frame

        // 3. 如果是写入数据给 ByteBuffer，则直接返回
        if (frame.writeInBuffer) {
            Logger.e(TAG, "putFrame $key writeInBuffer, you should write by openFrame!")
            // The frame stays in the map, and its data is expected to be written through a mapped
            // buffer.
            return 0
        }

        // With write false the call only registers the frame.
        if (!write) return 0
        if (frame.hasWrite()) return 0

        // 4. 关闭共享内存则直接返回
        if (!isShareMemoryEnable()) return 0

        // 5. 写入数据
        val result = getMemoryPool()?.write(frame) ?: return ErrorCode.ERROR_SHARE_MEMORY_NOT_FOUND
        return result
    }

    @JvmOverloads
    @Synchronized
    fun collect(isWrite: Boolean = true): Pair<Int, List<AIFrame>> {
        // When disabled, jsonSource and jsonResult are not refreshed from the body either.
        if (!isShareMemoryEnable()) return Pair(0, emptyList())

        var result = 0
        val frameList = arrayListOf<AIFrame>()
        for (entry in frameMap.entries) {
            val frame = entry.value
            Logger.d(TAG, "collect $frame")
            // 1. hasRead 或 isHighRead
            if (frame.hasRead() || frame.isHighRead) {
                frameList.add(frame)
                continue
            }

            // 2. 尝试从 share memory 读取数据
            val readResult = getMemoryPool()?.read(frame, isWrite) ?: ErrorCode.ERROR_SHARE_MEMORY_NOT_FOUND
            // Failed frames are left out of the list, and result keeps only the last failing code
            // in HashMap order.
            if (readResult != 0) {
                result = readResult
                continue
            }

            frameList.add(frame)
        }

        // This runs after the loop, so JSON stored as frames has been read from the pool by then.
        jsonSource = readJson("json_source")
        jsonResult = readJson("json_result")
        return Pair(result, frameList)
    }

    @Synchronized
    fun distribute(): Pair<Int, List<AIFrame>> {
        if (!isShareMemoryEnable()) return Pair(0, emptyList())

        var result = 0
        val frameList = arrayListOf<AIFrame>()

        // These calls come before the loop so oversized JSON frames are written in the same pass.
        writeJson("json_source", jsonSource)
        writeJson("json_result", jsonResult)

        for (entry in frameMap.entries) {
            val frame = entry.value
            Logger.d(TAG, "distribute $frame")
            // 1. hasWrite 或 isHighWrite
            if (frame.hasWrite() || frame.isHighWrite) {
                frameList.add(frame)
                continue
            }

            // 2. 尝试写入 share memory
            val writeResult = getMemoryPool()?.write(frame) ?: ErrorCode.ERROR_SHARE_MEMORY_NOT_FOUND
            // As in collect, only the last failing code is kept and that frame is excluded.
            if (writeResult != 0) {
                result = writeResult
                continue
            }

            frameList.add(frame)
        }

        return Pair(result, frameList)
    }

    fun free(): List<AIFrame> {
        val frameList = arrayListOf<AIFrame>()
        // Runs whether or not shared memory is enabled, and returns every frame even when no pool
        // is set.
        for (frame in frameMap.values) {
            getMemoryPool()?.free(frame)
            frameList.add(frame)
        }
        return frameList
    }

    fun mapFrame(frame: AIFrame): ByteBuffer? {
        if (!isShareMemoryEnable()) {
            Logger.d(TAG, "openBuffer for $frame with array.")
            // Without shared memory the frame's own array is wrapped instead.
            return frame.openArray()
        }

        val buffer = getMemoryPool()?.map(frame) ?: return null
        val buf = buffer.first
        // The pool's code is only logged; the caller sees just the buffer.
        val code = buffer.second
        Logger.d(TAG, "openBuffer for $frame with sm. code: $code")
        return buf
    }

    fun unmapFrame(frame: AIFrame) {
        if (!isShareMemoryEnable()) return
        val pool = getMemoryPool() ?: return
        pool.unmap(frame)
        Logger.d(TAG, "unmapBuffer for $frame with sm.")
    }

    fun freeFrame(frame: AIFrame) {
        getMemoryPool()?.free(frame)
    }

    fun putCallback(callback: (AIResponse) -> Unit) {
        // Wraps the lambda in a binder stub so the callback can cross process boundaries inside
        // the parcel.
        putBinder("ai_callback", object : IAICallback.Stub() {
            override fun onResponse(response: AIResponse) {
                callback(response)
            }
        })
    }

    fun getCallback(): IAICallback? {
        val binder = getBinder("ai_callback", null)
        if (binder == null) return null
        // Returns a local or proxy interface depending on where the binder lives.
        return IAICallback.Stub.asInterface(binder)
    }

    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)
        frameMap = hashMapOf()
        // AIPackage's class loader is used to unparcel AIFrame entries; a missing bundle gives an
        // empty map.
        val bundle = parcel.readBundle(AIPackage::class.java.classLoader) ?: Bundle()
        for (key in bundle.keySet()) {
            val frame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(key, AIFrame::class.java)
            } else {
                bundle.getParcelable<AIFrame>(key)
            }
            // Entries that are null or not readable as AIFrame are skipped.
            if (frame == null) continue
            frameMap[key] = frame
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order must match readFromParcel: inherited state first, then the frame bundle.
        super.writeToParcel(dest, flags)
        val bundle = Bundle()
        for ((key, frame) in frameMap) {
            bundle.putParcelable(key, frame)
        }
        dest.writeBundle(bundle)
    }
}
