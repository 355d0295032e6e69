/*
 * Wraps an Android SharedMemory region so typed arrays can be written into it, read back and sent
 * to another process inside a Parcel. A holder moves between three states: vacant after creation,
 * free() or a released read; occupied after a successful write; closed after close() or when built
 * with no region. Each read and write maps the region on demand through map(), rewinds to offset
 * 0, copies the data, then unmaps: writes always unmap, reads only when release is true. Read and
 * write failures come back as ErrorCode values, with 0 meaning success. Frame-based calls dispatch
 * on the frame's format to typed helpers built on handleRead and handleWrite.
 */
package com.xiaomi.taiyi.sdk.transfer.data

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.os.SharedMemory
import android.system.ErrnoException
import android.system.OsConstants
import com.xiaomi.taiyi.sdk.base.data.ErrorCode
import com.xiaomi.taiyi.sdk.common.DataFormat
import logging.Logger
import java.nio.BufferOverflowException
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ReadOnlyBufferException
import java.util.UUID

/**
 * 描述：对 SharedMemory 对象的持有和权限管理
 */
class ShareMemoryHolder: Parcelable {
    /**
     * The companion doubles as the Parcelable.Creator: createFromParcel goes through the parcel
     * constructor, which first gives the holder a fresh id and then overwrites every parcelled
     * field.
     */
    companion object CREATOR : Parcelable.Creator<ShareMemoryHolder> {
        private const val TAG = "ShareMemoryHolder"

        /**
         * STATE_CLOSED is the default for a new holder, so a holder only becomes usable once a
         * region is created or received.
         */
        const val STATE_VACANT = 0
        const val STATE_OCCUPY = 1
        const val STATE_CLOSED = 2

        override fun createFromParcel(parcel: Parcel): ShareMemoryHolder {
            return ShareMemoryHolder(parcel)
        }

        override fun newArray(size: Int): Array<ShareMemoryHolder?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The current mapping of the region; non-null means mapped. map() reuses it, unmap() releases
     * it and nulls it, and isVacant() reports false while it is set.
     */
    private var innerData: ByteBuffer? = null
    var shareMem: SharedMemory? = null
        private set
    /**
     * A random UUID, used as the SharedMemory name and in log lines; a received holder takes the
     * sender's id instead.
     */
    var id: String = ""
        private set
    var state: Int = STATE_CLOSED
        private set
    /**
     * The requested region size in bytes. Reads and writes are bounded by the mapped buffer's
     * capacity, not by this field.
     */
    var size: Int = 0
        private set

    /**
     * Used only before readFromParcel, which replaces id, size, state and shareMem with the
     * parcelled values.
     */
    private constructor() {
        id = UUID.randomUUID().toString()
        state = STATE_CLOSED
    }

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    /**
     * Creates a region of size bytes named by id; an ErrnoException from SharedMemory.create
     * propagates to the caller and no holder is built. On success the holder starts vacant and
     * unmapped.
     */
    @Throws(ErrnoException::class)
    constructor(size: Int) {
        id = UUID.randomUUID().toString()
        state = STATE_CLOSED
        this.size = size
        shareMem = SharedMemory.create(id, size)
        if (shareMem != null) {
            state = STATE_VACANT
        }
    }

    /**
     * The finally block resets the holder to closed with no region or mapping even when unmap or
     * close fails, so calling close() a second time is harmless because shareMem is already null.
     */
    fun close() {
        try {
            unmap()  //需要先释放内存映射
            shareMem?.close()
        } catch (e: Exception) {
            Logger.e(TAG, "close $id err. ${e.message}")
        } finally {
            shareMem = null
            innerData = null
            state = STATE_CLOSED
        }
    }

    /**
     * Drops the mapping and marks the holder vacant without closing the region, so the bytes
     * already in it stay there and a later read would still see them.
     */
    fun free() {
        unmap()
        state = STATE_VACANT
    }

    fun isClosed(): Boolean {
        return try {
            // SharedMemory.getSize throws IllegalStateException once the region is closed. That is
            // caught below, the holder is closed, and true is returned for this call.
            state == STATE_CLOSED || (shareMem?.size?:0) <= 0
        } catch (e: IllegalStateException) {
            Logger.e(TAG, "isClosed $id check err. ${e.message}")
            close()
            true
        }
    }

    fun isOccupied(): Boolean {
        return state == STATE_OCCUPY
    }

    /**
     * Vacant also requires that no mapping is live, so a holder that was mapped and marked vacant
     * without unmapping does not count.
     */
    fun isVacant(): Boolean {
        return state == STATE_VACANT && innerData == null
    }

    /**
     * Returns the existing mapping unchanged when there is one; otherwise it checks for closure,
     * then enables read and write protection and maps the whole region. A Throwable from either
     * call is reported as MAP_FAILED and innerData stays null.
     */
    fun map(): Pair<ByteBuffer?, Int> {
        innerData?.let {
            return Pair(it, 0)
        }
        if (isClosed()) {
            return Pair(null, ErrorCode.ERROR_SHARE_MEMORY_CLOSED)
        }
        shareMem?.let {
            return try {
                Logger.d(TAG, "map $id")
                it.setProtect(OsConstants.PROT_READ or OsConstants.PROT_WRITE)
                innerData = it.mapReadWrite()
                Pair(innerData, 0)
            } catch (t : Throwable) {
                Logger.e(TAG, "map $id err. ${t.message}")
                Pair(null, ErrorCode.ERROR_SHARE_MEMORY_MAP_FAILED)
            }
        }
        return Pair(null, ErrorCode.ERROR_SHARE_MEMORY_CLOSED)
    }

    /**
     * Copies the first length bytes of the region. If length exceeds the mapped capacity, get
     * throws BufferUnderflowException; for example, a 16-byte region with length 20 returns the
     * underflow code. The finally block runs on every return, so with release true the holder is
     * unmapped and vacant even after an error.
     */
    fun read(length: Int, release: Boolean = true): Pair<Any?, Int> {
        val pair = map()
        val data = pair.first
        val err = pair.second
        if (data == null) {
            return Pair(null, err)
        }
        val buf = ByteArray(length)
        try {
            // A reused mapping may have its position left at the end by an earlier get, so the
            // position is reset to 0 before copying.
            data.rewind()
            data.get(buf)
        } catch (e: BufferUnderflowException) {
            return Pair(null, ErrorCode.ERROR_FRAME_READ_BUFFER_UNDER_FLOW)
        } catch (e: IndexOutOfBoundsException) {
            return Pair(null, ErrorCode.ERROR_FRAME_READ_BUFFER_INDEX_OUT)
        } catch (e: Exception) {
            return Pair(null, ErrorCode.ERROR_FRAME_READ_BUFFER_FAILED)
        } finally {
            if (release) {
                unmap()
                state = STATE_VACANT
            }
        }
        return Pair(buf, 0)
    }

    /**
     * One-dimensional arrays use frame.x as the element count, except bytes, which use
     * frame.byteLength; two-dimensional formats read y rows of x elements each. Unknown formats
     * fall back to a byte read. handleRead leaves the mapping in place, so it is released here
     * only when release is true, whether the read succeeded or not.
     */
    fun read(frame: AIFrame, release: Boolean = true): Pair<Any?, Int> {
        val res = when (frame.format) {
            DataFormat.ONE_BYTE_ARRAY -> readByteArray(frame.byteLength)
            DataFormat.ONE_SHORT_ARRAY -> readShortArray(frame.x)
            DataFormat.ONE_INT_ARRAY -> readIntArray(frame.x)
            DataFormat.ONE_LONG_ARRAY -> readLongArray(frame.x)
            DataFormat.ONE_FLOAT_ARRAY -> readFloatArray(frame.x)
            DataFormat.ONE_DOUBLE_ARRAY -> readDoubleArray(frame.x)
            DataFormat.TWO_BYTE_ARRAY -> readByte2DArray(frame.x, frame.y)
            DataFormat.TWO_SHORT_ARRAY -> readShort2DArray(frame.x, frame.y)
            DataFormat.TWO_INT_ARRAY -> readInt2DArray(frame.x, frame.y)
            DataFormat.TWO_LONG_ARRAY -> readLong2DArray(frame.x, frame.y)
            DataFormat.TWO_FLOAT_ARRAY -> readFloat2DArray(frame.x, frame.y)
            DataFormat.TWO_DOUBLE_ARRAY -> readDouble2DArray(frame.x, frame.y)
            else -> readByteArray(frame.byteLength)
        }
        if (release) {
            unmap()
            state = STATE_VACANT
        }
        return res
    }

    /**
     * The field order must mirror writeToParcel: id, size, state, then the region. The state
     * arrives as sent, so a holder parcelled while occupied is received as occupied. The typed
     * readParcelable overload exists only from API 33, so older releases use the untyped one.
     */
    fun readFromParcel(parcel: Parcel) {
        id = parcel.readString()?: ""
        size = parcel.readInt()
        state = parcel.readInt()
        shareMem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readParcelable(ShareMemoryHolder::class.java.classLoader, SharedMemory::class.java)
        } else {
            parcel.readParcelable(ShareMemoryHolder::class.java.classLoader)
        }
    }

    /**
     * debug描述信息
     */
    override fun toString(): String {
        return "SMH(id=$id, size=$size, state=$state)"
    }

    /**
     * A no-op when nothing is mapped. innerData is nulled even when SharedMemory.unmap throws, so
     * the next map() creates a fresh mapping instead of reusing the old one.
     */
    fun unmap() {
        innerData?.let {
            try {
                Logger.d(TAG, "unmap $id")
                SharedMemory.unmap(it)
                it.clear()
            } catch (e: Exception) {
                Logger.e(TAG, "unmap $id err. ${e.message}")
            }
            innerData = null
        }
    }

    /**
     * Writes buf at offset 0 and always unmaps afterwards. ByteBuffer.put checks the remaining
     * space before copying, so writing 10 bytes into an 8-byte region copies nothing and returns
     * the overflow code.
     */
    fun write(buf: ByteArray): Int {
        val pair = map()
        val data = pair.first
        val err = pair.second
        if (data == null) {
            return err
        }
        try {
            data.rewind()
            data.put(buf)
        } catch (e: BufferOverflowException) {
            return ErrorCode.ERROR_FRAME_WRITE_BUFFER_OVER_FLOW
        } catch (e: ReadOnlyBufferException) {
            return ErrorCode.ERROR_FRAME_WRITE_READ_ONLY_BUFFER
        } catch (e: Exception) {
            return ErrorCode.ERROR_FRAME_WRITE_BUFFER_FAILED
        } finally {
            unmap()
        }
        // Reached only when no catch returned, so a failed write leaves the state as it was.
        state = STATE_OCCUPY
        return 0
    }

    /**
     * A null value returns DATA_EMPTY before anything is mapped. The value's runtime type must
     * match the format; otherwise the cast inside the helper throws ClassCastException, which
     * handleWrite turns into CAST_FAILED.
     */
    fun write(frame: AIFrame): Int {
        val value = frame.value?:return ErrorCode.ERROR_FRAME_DATA_EMPTY
        return when (frame.format) {
            DataFormat.ONE_BYTE_ARRAY -> writeByteArray(value)
            DataFormat.ONE_SHORT_ARRAY -> writeShortArray(value)
            DataFormat.ONE_INT_ARRAY -> writeIntArray(value)
            DataFormat.ONE_LONG_ARRAY -> writeLongArray(value)
            DataFormat.ONE_FLOAT_ARRAY -> writeFloatArray(value)
            DataFormat.ONE_DOUBLE_ARRAY -> writeDoubleArray(value)
            DataFormat.TWO_BYTE_ARRAY -> writeByte2DArray(value)
            DataFormat.TWO_SHORT_ARRAY -> writeShort2DArray(value)
            DataFormat.TWO_INT_ARRAY -> writeInt2DArray(value)
            DataFormat.TWO_LONG_ARRAY -> writeLong2DArray(value)
            DataFormat.TWO_FLOAT_ARRAY -> writeFloat2DArray(value)
            DataFormat.TWO_DOUBLE_ARRAY -> writeDouble2DArray(value)
            else -> writeByteArray(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The state travels with the region so the receiver knows whether it holds data; the mapping
     * itself is not parcelled, so the receiver starts unmapped.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(size)
        dest.writeInt(state)
        dest.writeParcelable(shareMem, flags)
    }

    /**
     * Maps, rewinds, runs reader and turns its exceptions into error codes. It never unmaps, so
     * the mapping outlives the call on both success and failure and the caller decides when to
     * release it.
     */
    private fun <T> handleRead(reader: (buffer: ByteBuffer) -> T): Pair<Any?, Int> {
        val pair = map()
        val data = pair.first
        val err = pair.second
        if (data == null) {
            return Pair(null, err)
        }
        return try {
            data.rewind()
            val res = reader(data)
            Pair(res, 0)
        } catch (e: BufferUnderflowException) {
            Logger.e(TAG, "handleRead BufferUnderflowException: ${e.message}")
            Pair(null, ErrorCode.ERROR_FRAME_READ_BUFFER_UNDER_FLOW)
        } catch (e: IndexOutOfBoundsException) {
            Logger.e(TAG, "handleRead IndexOutOfBoundsException: ${e.message}")
            Pair(null, ErrorCode.ERROR_FRAME_READ_BUFFER_INDEX_OUT)
        } catch (e: Exception) {
            Logger.e(TAG, "handleRead Exception: ${e.message}")
            Pair(null, ErrorCode.ERROR_FRAME_READ_BUFFER_FAILED)
        }
    }

    private fun readByteArray(len: Int): Pair<Any?, Int> = handleRead<ByteArray> {
        val buf = ByteArray(len)
        it.get(buf)
        buf
    }

    /**
     * Rows are read back to back in row-major order, so row i covers bytes i*x up to (i+1)*x-1.
     * For example, x=3 and y=2 read 6 bytes, and the empty placeholder arrays are replaced by
     * x-sized rows before reading.
     */
    private fun readByte2DArray(x: Int, y: Int): Pair<Any?, Int> = handleRead<Array<ByteArray>> {
        val buf: Array<ByteArray> = Array(y) { ByteArray(0) }
        for (i in 0 until y) {
            buf[i] = ByteArray(x)
        }
        for (i in 0 until y) {
            it.get(buf[i])
        }
        buf
    }

    /**
     * The short view starts at the rewound position 0 and uses the mapped buffer's byte order,
     * which map() never changes, so writes and reads in this class agree on element layout.
     */
    private fun readShortArray(len: Int): Pair<Any?, Int> = handleRead<ShortArray> {
        val buf: ShortArray = ShortArray(len)
        val b = it.asShortBuffer()
        b.get(buf)
        buf
    }

    /**
     * A single view is shared by all rows, and its own position advances with each get, so rows
     * follow one another: x=4 and y=3 read 12 shorts, which is 24 bytes.
     */
    private fun readShort2DArray(x: Int, y: Int): Pair<Any?, Int> = handleRead<Array<ShortArray>> {
        val buf: Array<ShortArray> = Array(y) { ShortArray(0) }
        for (i in 0 until y) {
            buf[i] = ShortArray(x)
        }
        val b = it.asShortBuffer()
        for (i in 0 until y) {
            b.get(buf[i])
        }
        buf
    }

    private fun readIntArray(len: Int): Pair<Any?, Int> = handleRead<IntArray> {
        val buf: IntArray = IntArray(len)
        val b = it.asIntBuffer()
        b.get(buf)
        buf
    }

    private fun readInt2DArray(x: Int, y: Int): Pair<Any?, Int> = handleRead<Array<IntArray>> {
        val buf: Array<IntArray> = Array(y) { IntArray(0) }
        for (i in 0 until y) {
            buf[i] = IntArray(x)
        }
        val b = it.asIntBuffer()
        for (i in 0 until y) {
            b.get(buf[i])
        }
        buf
    }

    /**
     * Each long takes 8 bytes, so len=5 needs 40 bytes of capacity; a smaller region makes get
     * throw BufferUnderflowException, which is reported as the underflow code.
     */
    private fun readLongArray(len: Int): Pair<Any?, Int> = handleRead<LongArray> {
        val buf: LongArray = LongArray(len)
        val b = it.asLongBuffer()
        b.get(buf)
        buf
    }

    private fun readLong2DArray(x: Int, y: Int): Pair<Any?, Int> = handleRead<Array<LongArray>> {
        val buf: Array<LongArray> = Array(y) { LongArray(0) }
        for (i in 0 until y) {
            buf[i] = LongArray(x)
        }
        val b = it.asLongBuffer()
        for (i in 0 until y) {
            b.get(buf[i])
        }
        buf
    }

    private fun readFloatArray(len: Int): Pair<Any?, Int> = handleRead<FloatArray> {
        val buf: FloatArray = FloatArray(len)
        val b = it.asFloatBuffer()
        b.get(buf)
        buf
    }

    private fun readFloat2DArray(x: Int, y: Int): Pair<Any?, Int> = handleRead<Array<FloatArray>> {
        val buf: Array<FloatArray> = Array(y) { FloatArray(0) }
        for (i in 0 until y) {
            buf[i] = FloatArray(x)
        }
        val b = it.asFloatBuffer()
        for (i in 0 until y) {
            b.get(buf[i])
        }
        buf
    }

    private fun readDoubleArray(len: Int): Pair<Any?, Int> = handleRead<DoubleArray> {
        val buf: DoubleArray = DoubleArray(len)
        val b = it.asDoubleBuffer()
        b.get(buf)
        buf
    }

    /**
     * Doubles take 8 bytes each, so x=2 and y=3 read 6 values from the first 48 bytes of the
     * region.
     */
    private fun readDouble2DArray(x: Int, y: Int): Pair<Any?, Int> = handleRead<Array<DoubleArray>> {
        val buf: Array<DoubleArray> = Array(y) { DoubleArray(0) }
        for (i in 0 until y) {
            buf[i] = DoubleArray(x)
        }
        val b = it.asDoubleBuffer()
        for (i in 0 until y) {
            b.get(buf[i])
        }
        buf
    }

    /**
     * The ClassCastException catch must come before the generic Exception catch so that a wrong
     * value type gets its own code. The finally block always unmaps, and the holder becomes
     * occupied only when writer finished without throwing.
     */
    private fun handleWrite(writer: (buffer: ByteBuffer) -> Unit): Int {
        val pair = map()
        val data = pair.first
        val err = pair.second
        if (data == null) {
            return err
        }
        try {
            data.rewind()
            writer(data)
        } catch (e: ClassCastException) {
            Logger.e(TAG, "handleWrite: ClassCastException ${e.message}")
            return ErrorCode.ERROR_FRAME_CAST_FAILED
        } catch (e: BufferOverflowException) {
            Logger.e(TAG, "handleWrite: BufferOverflowException ${e.message}")
            return ErrorCode.ERROR_FRAME_WRITE_BUFFER_OVER_FLOW
        } catch (e: ReadOnlyBufferException) {
            Logger.e(TAG, "handleWrite: ReadOnlyBufferException ${e.message}")
            return ErrorCode.ERROR_FRAME_WRITE_READ_ONLY_BUFFER
        } catch (e: Exception) {
            Logger.e(TAG, "handleWrite: Exception ${e.message}")
            return ErrorCode.ERROR_FRAME_WRITE_BUFFER_FAILED
        } finally {
            unmap()
        }
        state = STATE_OCCUPY
        return 0
    }

    private fun writeByteArray(o: Any): Int = handleWrite {
        val value = o as ByteArray
        it.put(value)
    }

    /**
     * Rows are written back to back with no length stored, so rows of 2 and 3 bytes produce 5
     * contiguous bytes. Reading them back with readByte2DArray gives the intended rows only when
     * every row has the same length x.
     */
    private fun writeByte2DArray(o: Any): Int = handleWrite {
        val value = o as Array<ByteArray>
        for (row in value) {
            it.put(row)
        }
    }

    private fun writeShortArray(o: Any): Int = handleWrite {
        val value = o as ShortArray
        val b = it.asShortBuffer()
        b.put(value)
    }

    /**
     * A single short view is shared by all rows, so each put continues right after the previous
     * row rather than starting again at offset 0.
     */
    private fun writeShort2DArray(o: Any): Int = handleWrite {
        val value = o as Array<ShortArray>
        val b = it.asShortBuffer()
        for (row in value) {
            b.put(row)
        }
    }

    private fun writeIntArray(o: Any): Int = handleWrite {
        val value = o as IntArray
        val b = it.asIntBuffer()
        b.put(value)
    }

    private fun writeInt2DArray(o: Any): Int = handleWrite {
        val value = o as Array<IntArray>
        val b = it.asIntBuffer()
        for (row in value) {
            b.put(row)
        }
    }

    private fun writeLongArray(o: Any): Int = handleWrite {
        val value = o as LongArray
        val b = it.asLongBuffer()
        b.put(value)
    }

    private fun writeLong2DArray(o: Any): Int = handleWrite {
        val value = o as Array<LongArray>
        val b = it.asLongBuffer()
        for (row in value) {
            b.put(row)
        }
    }

    /**
     * Each float takes 4 bytes, so a 10-element array needs 40 bytes; if the view lacks room, put
     * throws BufferOverflowException and nothing is copied.
     */
    private fun writeFloatArray(o: Any): Int = handleWrite {
        val value = o as FloatArray
        val b = it.asFloatBuffer()
        b.put(value)
    }

    private fun writeFloat2DArray(o: Any): Int = handleWrite {
        val value = o as Array<FloatArray>
        val b = it.asFloatBuffer()
        for (row in value) {
            b.put(row)
        }
    }

    private fun writeDoubleArray(o: Any): Int = handleWrite {
        val value = o as DoubleArray
        val b = it.asDoubleBuffer()
        b.put(value)
    }

    private fun writeDouble2DArray(o: Any): Int = handleWrite {
        val value = o as Array<DoubleArray>
        val b = it.asDoubleBuffer()
        for (row in value) {
            b.put(row)
        }
    }
}
