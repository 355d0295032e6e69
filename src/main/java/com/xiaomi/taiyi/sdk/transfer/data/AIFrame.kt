/*
 * AIFrame carries one tagged value with its shape (x, y), element format and byte length, and
 * moves it either inline or through a ShareMemoryHolder. The companion factories build frames. The
 * constructor derives byteLength from the format unless a length is passed in. The high read and
 * write variants set flags that count only once a shareMemId is also recorded. openArray packs the
 * value into a native-order direct buffer, while map, write and read record the share-memory id or
 * a last-operation flag after a zero result code. Parceling carries metadata, the id and
 * readAsBuffer, but never the value, writeInBuffer or flag.
 */
package com.xiaomi.taiyi.sdk.transfer.data

import android.os.Parcel
import android.os.Parcelable

import com.xiaomi.taiyi.sdk.common.DataFormat

import logging.Logger

import java.nio.ByteBuffer
import java.nio.ByteOrder

class AIFrame private constructor() : Parcelable {
    companion object CREATOR : Parcelable.Creator<AIFrame> {
        private const val TAG = "AIFrame"
        private const val FLAG_R = "r"
        private const val FLAG_W = "w"

        @JvmStatic
        fun createFrame(value: Any, tag: String, x: Int, y: Int, format: DataFormat): AIFrame {
            return AIFrame(value, tag, x, y, format)
        }

        @JvmStatic
        fun createFrame(value: Any, tag: String, x: Int, y: Int, format: DataFormat, byteLength: Int): AIFrame {
            return AIFrame(value, tag, x, y, format, byteLength)
        }

        @JvmStatic
        fun createLongTextFrame(key: String, text: String): AIFrame {
            val data = text.toByteArray()
            // toByteArray encodes as UTF-8, so x and byteLength count bytes, not characters:
            // "héllo" gives 6, because é takes two bytes.
            return AIFrame(data, key, data.size, 1, DataFormat.ONE_BYTE_ARRAY, data.size)
        }

        @JvmStatic
        fun createBigDataFrame(key: String, value: ByteArray): AIFrame {
            return AIFrame(value, key, value.size, 1, DataFormat.ONE_BYTE_ARRAY, value.size)
        }

        @JvmStatic
        fun createHighReadFrame(
            value: Any,
            tag: String,
            x: Int,
            y: Int,
            format: DataFormat
        ): AIFrame {
            // readAsBuffer alone does not make isHighRead true; shareMemId must also be set, by a
            // map returning 0 or a successful write.
            return AIFrame(value, tag, x, y, format).also {
                it.readAsBuffer = true
            }
        }

        @JvmStatic
        fun createHighWriteFrame(
            tag: String, x: Int, y: Int, format: DataFormat
        ): AIFrame {
            // With a null value, openArray returns a zero-filled buffer of byteLength bytes, and
            // hasRead stays false until a read succeeds.
            return AIFrame(null, tag, x, y, format).also {
                it.writeInBuffer = true
            }
        }

        @JvmStatic
        fun createHighReadFrame(
            value: Any,
            tag: String,
            x: Int,
            y: Int,
            format: DataFormat,
            byteLength: Int
        ): AIFrame {
            return AIFrame(value, tag, x, y, format, byteLength).also {
                it.readAsBuffer = true
            }
        }

        @JvmStatic
        fun createHighWriteFrame(
            tag: String, x: Int, y: Int, format: DataFormat, byteLength: Int
        ): AIFrame {
            return AIFrame(null, tag, x, y, format, byteLength).also {
                it.writeInBuffer = true
            }
        }

        override fun newArray(size: Int): Array<AIFrame?> = arrayOfNulls(size)
        override fun createFromParcel(parcel: Parcel): AIFrame = AIFrame(parcel)
    }

    var tag: String = ""
        private set
    var x: Int = 0
        private set
    var y: Int = 0
        private set
    var format: DataFormat = DataFormat.UNKNOWN
        private set

    var value: Any? = null
        private set

    var byteLength = 0
        private set

    /**
     * 内存共享id
     */
    var shareMemId: String = ""
        private set

    /**
     * 是否通过共享内存读取数据
     */
    var readAsBuffer = false
        internal
        set

    /**
     * 是否通过共享内存写入数据
     */
    var writeInBuffer = false
        internal
        set

    /**
     * 最近一次成功读取(r)或写入(w)的标记
     */
    private var flag: String = ""

    /**
     * 是否已通过共享内存写入数据
     */
    fun hasWrite(): Boolean {
        // Both conditions are needed: a later successful read switches flag to r, making this
        // false even though shareMemId is still set.
        return shareMemId.isNotEmpty() && flag == FLAG_W
    }

    fun hasRead(): Boolean {
        // True for any frame built with a non-null value, even if read was never called.
        return value != null || flag == FLAG_R
    }

    val isHighRead: Boolean
        get() {
            return readAsBuffer && shareMemId.isNotEmpty()
        }

    val isHighWrite: Boolean
        get() {
            return writeInBuffer && shareMemId.isNotEmpty()
        }

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    constructor(value: Any?, tag: String, x: Int, y: Int, format: DataFormat) : this() {
        this.value = value
        this.tag = tag
        this.x = x
        this.y = y
        this.format = format
        // Bytes are elements times element size, for example TWO_FLOAT_ARRAY with x=3, y=4 gives
        // 3*4*4 = 48. Other formats use a ByteArray's own size, or else x*y.
        byteLength = when (format) {
            DataFormat.ONE_BYTE_ARRAY -> x
            DataFormat.ONE_SHORT_ARRAY -> (x * Short.SIZE_BYTES)
            DataFormat.ONE_INT_ARRAY -> (x * Int.SIZE_BYTES)
            DataFormat.ONE_LONG_ARRAY -> (x * Long.SIZE_BYTES)
            DataFormat.ONE_FLOAT_ARRAY -> (x * Float.SIZE_BYTES)
            DataFormat.ONE_DOUBLE_ARRAY -> (x * Double.SIZE_BYTES)
            DataFormat.TWO_BYTE_ARRAY -> (x * y)
            DataFormat.TWO_SHORT_ARRAY -> (x * y * Short.SIZE_BYTES)
            DataFormat.TWO_INT_ARRAY -> (x * y * Int.SIZE_BYTES)
            DataFormat.TWO_LONG_ARRAY -> (x * y * Long.SIZE_BYTES)
            DataFormat.TWO_FLOAT_ARRAY -> (x * y * Float.SIZE_BYTES)
            DataFormat.TWO_DOUBLE_ARRAY -> (x * y * Double.SIZE_BYTES)
            else -> {
                if (value is ByteArray) {
                    value.size
                } else {
                    x * y
                }
            }
        }
    }

    constructor(value: Any?, tag: String, x: Int, y: Int, format: DataFormat, byteLength: Int)
            : this(value, tag, x, y, format) {
        // Runs after the delegated constructor, so the passed length replaces the derived one;
        // openArray allocates exactly this many bytes, and a value larger than that makes the put
        // throw BufferOverflowException.
        this.byteLength = byteLength
    }

    internal fun openArray(): ByteBuffer {
        // Native byte order matches the typed views below, since asShortBuffer and the others
        // inherit the order of byteB.
        val byteB = ByteBuffer.allocateDirect(byteLength).order(ByteOrder.nativeOrder())
        val value: Any = this.value ?: return byteB // nothing to fill without a value

        // fill data
        when (format) {
            DataFormat.ONE_BYTE_ARRAY -> byteB.put(value as ByteArray)
            DataFormat.ONE_SHORT_ARRAY -> byteB.asShortBuffer().put(value as ShortArray)
            DataFormat.ONE_INT_ARRAY -> byteB.asIntBuffer().put(value as IntArray)
            DataFormat.ONE_LONG_ARRAY -> byteB.asLongBuffer().put(value as LongArray)
            DataFormat.ONE_FLOAT_ARRAY -> byteB.asFloatBuffer().put(value as FloatArray)
            DataFormat.ONE_DOUBLE_ARRAY -> byteB.asDoubleBuffer().put(value as DoubleArray)

            // Two-dimensional values are written row after row with no padding, so byteLength must
            // cover the sum of all row sizes.
            DataFormat.TWO_BYTE_ARRAY -> (value as Array<ByteArray>).forEach { byteB.put(it) }
            DataFormat.TWO_SHORT_ARRAY -> {
                value as Array<ShortArray>
                // One typed view is created before the loop so each row continues where the
                // previous one ended; a fresh view per row would start at byte zero and overwrite
                // earlier rows.
                byteB.asShortBuffer().let { sB -> value.forEach { sB.put(it) } }
            }

            DataFormat.TWO_INT_ARRAY -> {
                value as Array<IntArray>
                byteB.asIntBuffer().let { sB -> value.forEach { sB.put(it) } }
            }

            DataFormat.TWO_LONG_ARRAY -> {
                value as Array<LongArray>
                byteB.asLongBuffer().let { sB -> value.forEach { sB.put(it) } }
            }

            DataFormat.TWO_FLOAT_ARRAY -> {
                value as Array<FloatArray>
                byteB.asFloatBuffer().let { sB -> value.forEach { sB.put(it) } }
            }

            DataFormat.TWO_DOUBLE_ARRAY -> {
                value as Array<DoubleArray>
                byteB.asDoubleBuffer().let { sB -> value.forEach { sB.put(it) } }
            }

            else -> byteB.put(value as ByteArray)
        }
        // Typed-view puts do not move byteB's own position, while byte puts do, so the position is
        // reset to zero before returning for every format.
        byteB.rewind()
        return byteB
    }

    /**
     * Returns the holder's map result unchanged; shareMemId is recorded only when its second
     * component is 0, otherwise the frame keeps its previous id.
     */
    fun map(sm: ShareMemoryHolder) = sm.map().apply {
        if (second == 0) {
            shareMemId = sm.id
        }
    }

    fun unmap(sm: ShareMemoryHolder) {
        sm.unmap()
    }

    fun write(sm: ShareMemoryHolder): Int {
        // On any nonzero code the frame's id and flag are left as they were, but the attempt is
        // still logged.
        val code = sm.write(this)
        if (code == 0) {
            shareMemId = sm.id
            flag = FLAG_W
        }
        Logger.d(TAG, "write $sm -> $this. code = $code")
        return code
    }

    fun read(sm: ShareMemoryHolder, needUnmap: Boolean = true): Int {
        // needUnmap is passed straight to the holder. On code 0 the holder's value replaces this
        // frame's value and flag becomes r; other codes leave both untouched.
        val (value, code) = sm.read(this, needUnmap)
        if (code == 0) {
            this.value = value
            flag = FLAG_R
        }
        Logger.d(TAG, "read $sm -> $this. code = $code")
        return code
    }

    override fun toString(): String {
        // value itself is left out, so logging a frame with large data stays short.
        return "$TAG($tag)[$x, $y, $format, $shareMemId, $flag][rb: $readAsBuffer, wb: $writeInBuffer]"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Field order here must match readFromParcel exactly; the value is not written, so a
        // receiving process gets only shape, format, length and shareMemId and must read data
        // through shared memory.
        dest.writeString(tag)
        dest.writeInt(x)
        dest.writeInt(y)
        dest.writeInt(byteLength)
        dest.writeInt(format.value)
        dest.writeString(shareMemId)
        dest.writeBoolean(readAsBuffer)
    }

    fun readFromParcel(parcel: Parcel) {
        // Null strings become empty, so a frame parcelled without an id reads back with isHighRead
        // false.
        tag = parcel.readString() ?: ""
        x = parcel.readInt()
        y = parcel.readInt()
        byteLength = parcel.readInt()
        format = DataFormat.fromValue(parcel.readInt())
        shareMemId = parcel.readString() ?: ""
        readAsBuffer = parcel.readBoolean()
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written into the parcel here.
        return 0
    }
}
