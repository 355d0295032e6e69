/*
 * Carries key-value data between processes in a Bundle, plus a local HashMap for values that never
 * leave the process. Each put method writes into one of the two stores, and each getter reads from
 * the same store, returning defaultValue when the lookup yields null or, for primitives, when the
 * key is absent. Parcelling writes only the bundle, so an instance rebuilt through CREATOR starts
 * with an empty customMap. Bitmaps can be shipped as a binder stub instead of pixel data, and the
 * reader must pass the same isBinder flag the writer used for that key.
 */
package com.xiaomi.taiyi.sdk.transfer.data

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.util.Size
import android.util.SizeF
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * Package of data with a [Bundle] inside.
 */
open class AIPackage: Parcelable {

    /**
     * Being the companion named CREATOR makes it visible as the static field Android looks up when
     * unparcelling this class, and it delegates to the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<AIPackage> {
        override fun createFromParcel(parcel: Parcel): AIPackage {
            return AIPackage(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<AIPackage?> {
            return arrayOfNulls(size)
        }
    }

    //Stores primitive data and cross-process related data;
    private var bundle: Bundle = Bundle()

    //Stores custom non-cross-process data;
    private val customMap = HashMap<String, Any?>()

    /**
     * For parcelable classes.
     */
    constructor(parcel: Parcel) : this() {
        // readFromParcel is open, so a subclass override runs here, before that subclass's own
        // property initializers have executed.
        readFromParcel(parcel)
    }
    constructor()

    /**
     * Merges into the existing bundle, so keys already present are overwritten by the incoming
     * ones.
     */
    fun putAll(bundle: Bundle) {
        this.bundle.putAll(bundle)
    }
    //region setter
    fun putBinder(key: String, value: IBinder?) {
        bundle.putBinder(key, value)
    }
    /**
     * With isBinder true, the anonymous stub keeps a reference to value and returns it on every
     * get() call. The receiver must then call getBitmap with isBinder true. With isBinder false,
     * the bitmap is stored as a Parcelable in the bundle.
     */
    fun putBitmap(key: String, value: Bitmap?, isBinder: Boolean = true) {
        if (isBinder) {
            // Hands the bitmap over through a binder instead of copying it into the bundle
            putBinder(key, object : IBitmap.Stub() {
                override fun get(): Bitmap? {
                    return value
                }
            })
        } else {
            putParcelable(key, value)
        }
    }
    fun putBoolean(key: String, value: Boolean) {
        bundle.putBoolean(key, value);
    }
    fun putBooleanArray(key: String, value: BooleanArray?) {
        bundle.putBooleanArray(key, value);
    }
    fun putBundle(key: String, value: Bundle?) {
        bundle.putBundle(key, value);
    }
    fun putByte(key: String, value: Byte) {
        bundle.putByte(key, value);
    }
    fun putByteArray(key: String, value: ByteArray?) {
        bundle.putByteArray(key, value);
    }
    fun putChar(key: String, value: Char) {
        bundle.putChar(key, value)
    }
    fun putCharArray(key: String, value: CharArray?) {
        bundle.putCharArray(key, value);
    }
    fun putDouble(key: String, value: Double) {
        bundle.putDouble(key, value);
    }
    fun putDoubleArray(key: String, value: DoubleArray?) {
        bundle.putDoubleArray(key, value);
    }
    fun putFloat(key: String, value: Float) {
        bundle.putFloat(key, value);
    }
    fun putFloatArray(key: String, value: FloatArray?) {
        bundle.putFloatArray(key, value)
    }
    fun putInt(key: String, value: Int) {
        bundle.putInt(key, value);
    }
    fun putIntArray(key: String, value: IntArray?) {
        bundle.putIntArray(key, value);
    }
    fun putIntArrayList(key: String, value: ArrayList<Int>?) {
        bundle.putIntegerArrayList(key, value);
    }
    fun putLong(key: String, value: Long) {
        bundle.putLong(key, value);
    }
    fun putLongArray(key: String, value: LongArray?) {
        bundle.putLongArray(key, value);
    }
    fun putParcelable(key: String, value: Parcelable?) {
        bundle.putParcelable(key, value);
    }
    fun putParcelableArray(key: String, value: Array<Parcelable>?) {
        bundle.putParcelableArray(key, value);
    }
    fun putSerializable(key: String, value: Serializable?) {
        bundle.putSerializable(key, value);
    }
    fun putShort(key: String, value: Short) {
        bundle.putShort(key, value);
    }
    fun putShortArray(key: String, value: ShortArray) {
        bundle.putShortArray(key, value);
    }
    fun putSize(key: String, value: Size?) {
        bundle.putSize(key, value);
    }
    fun putSizeF(key: String, value: SizeF?) {
        bundle.putSizeF(key, value);
    }
    fun putString(key: String, value: String?) {
        bundle.putString(key, value)
    }
    fun putStringArray(key: String, value: Array<String?>?) {
        bundle.putStringArray(key, value);
    }
    fun putStringArrayList(key: String, value: ArrayList<String?>?) {
        bundle.putStringArrayList(key, value);
    }
    /**
     * Values here are not written by writeToParcel, so they are only visible within the process
     * that put them.
     */
    fun putCustomData(key: String, value: Any?) {
        customMap[key] = value
    }
    //endregion

    //region getter
    fun getBinder(key: String, defaultValue: IBinder?): IBinder? {
        // A missing key and a key stored with null both fall through to defaultValue. Use hasKey
        // to tell them apart.
        val r = bundle.getBinder(key)
        return r ?: defaultValue
    }
    /**
     * On the binder path, a missing binder yields null before asInterface is reached. get() is a
     * call through the IBitmap interface and may throw RemoteException, which is declared here for
     * callers.
     */
    @Throws(RemoteException::class)
    fun getBitmap(key: String, defaultValue: Bitmap?, isBinder: Boolean = true): Bitmap? {
        if (isBinder) {
            val t = getBinder(key, null)?.let { IBitmap.Stub.asInterface(it) }?.get()
            return t ?: defaultValue
        } else {
            return getParcelable(key, Bitmap::class.java, defaultValue)
        }
    }
    /**
     * Primitive getters hand defaultValue to Bundle itself, which returns it when the key is
     * absent or holds another type.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return bundle.getBoolean(key, defaultValue)
    }
    fun getBooleanArray(key: String, defaultValue: BooleanArray?): BooleanArray? {
        val r = bundle.getBooleanArray(key)
        return r ?: defaultValue
    }
    fun getBundle(key: String, defaultValue: Bundle?): Bundle? {
        val r = bundle.getBundle(key)
        return r ?: defaultValue
    }
    fun getByte(key: String, defaultValue: Byte): Byte {
        return bundle.getByte(key, defaultValue)
    }
    fun getByteArray(key: String, defaultValue: ByteArray?): ByteArray? {
        val r = bundle.getByteArray(key)
        return r ?: defaultValue
    }
    fun getChar(key: String, defaultValue: Char): Char {
        return bundle.getChar(key, defaultValue)
    }
    fun getCharArray(key: String, defaultValue: CharArray?): CharArray? {
        val r = bundle.getCharArray(key)
        return r ?: defaultValue
    }
    fun getDouble(key: String, defaultValue: Double): Double {
        return bundle.getDouble(key, defaultValue)
    }
    fun getDoubleArray(key: String, defaultValue: DoubleArray?): DoubleArray? {
        val r = bundle.getDoubleArray(key)
        return r ?: defaultValue
    }
    fun getFloat(key: String, defaultValue: Float): Float {
        return bundle.getFloat(key, defaultValue)
    }
    fun getFloatArray(key: String, defaultValue: FloatArray?): FloatArray? {
        val r = bundle.getFloatArray(key)
        return r ?: defaultValue
    }
    fun getInt(key: String, defaultValue: Int): Int {
        return bundle.getInt(key, defaultValue)
    }
    fun getIntArray(key: String, defaultValue: IntArray?): IntArray? {
        val r = bundle.getIntArray(key)
        return r ?: defaultValue
    }
    fun getIntArrayList(key: String, defaultValue: ArrayList<Int?>?): ArrayList<Int?>? {
        val r = bundle.getIntegerArrayList(key)
        return r ?: defaultValue
    }
    fun getLong(key: String, defaultValue: Long): Long {
        return bundle.getLong(key, defaultValue)
    }
    fun getLongArray(key: String, defaultValue: LongArray?): LongArray? {
        val r = bundle.getLongArray(key)
        return r ?: defaultValue
    }
    /**
     * Unchecked generic lookup. The cast to T is erased, so a wrong T only fails where the caller
     * uses the result.
     */
    fun <T: Parcelable> getParcelable(key: String, defaultValue: T?): T? {
        val r = bundle.getParcelable<T>(key)
        return r ?: defaultValue
    }
    @Suppress("UNCHECKED_CAST")
    fun <T> getParcelable(key: String, clazz: Class<T>, defaultValue: T?): T? {
        // From API 33 the class-checked Bundle overload is used; below it, the untyped lookup is
        // used. Either way, the erased cast below performs no runtime type check.
        val r: Any? = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            bundle.getParcelable(key, clazz)
        else
            bundle.getParcelable<Parcelable>(key)
        return r as T? ?: defaultValue
    }
    @Suppress("UNCHECKED_CAST")
    fun <T> getParcelableArray(key: String, clazz: Class<T>, defaultValue: Array<T>?): Array<T>? {
        // Below API 33, the safe cast only replaces an absent array with defaultValue; the element
        // type is not checked because T is erased.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            // On this branch a missing key also returns defaultValue.
            return bundle.getParcelableArray(key, clazz) ?: defaultValue
        else
            return bundle.getParcelableArray(key) as? Array<T> ?: defaultValue
    }
    fun getSerializable(key: String, defaultValue: Serializable?): Serializable? {
        val r = bundle.getSerializable(key)
        return r ?: defaultValue
    }
    @Suppress("UNCHECKED_CAST")
    fun <T: Serializable> getSerializable(key: String, clazz: Class<T>, defaultValue: T?): T? {
        // Same version split as getParcelable. Below API 33, the erased safe cast only turns a
        // missing value into defaultValue.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return bundle.getSerializable(key, clazz) ?: defaultValue
        else {
            return bundle.getSerializable(key) as? T ?: defaultValue
        }
    }

    fun getShort(key: String, defaultValue: Short): Short {
        return bundle.getShort(key, defaultValue)
    }
    fun getShortArray(key: String, defaultValue: ShortArray?): ShortArray? {
        val r = bundle.getShortArray(key)
        return r ?: defaultValue
    }
    fun getSize(key: String, defaultValue: Size?): Size? {
        val r = bundle.getSize(key)
        return r ?: defaultValue
    }
    fun getSizeF(key: String, defaultValue: SizeF?): SizeF? {
        val r = bundle.getSizeF(key)
        return r ?: defaultValue
    }
    /**
     * Bundle.getString also returns defaultValue when the stored value is null.
     */
    fun getString(key: String, defaultValue: String?): String? {
        return bundle.getString(key, defaultValue)
    }
    fun getStringArray(key: String, defaultValue: Array<String?>?): Array<String?>? {
        val r = bundle.getStringArray(key)
        return r ?: defaultValue
    }
    fun getStringArrayList(key: String, defaultValue: ArrayList<String?>?): ArrayList<String?>? {
        val r = bundle.getStringArrayList(key)
        return r ?: defaultValue
    }
    /**
     * Untyped variant that returns whatever Parcelable array is stored, without a class check.
     */
    fun getParcelableArray(key: String, defaultValue: Array<Parcelable>?): Array<Parcelable>? {
        return bundle.getParcelableArray(key) ?: defaultValue
    }

    /**
     * A null value and an absent key look the same here; hasCustomKey distinguishes them.
     */
    fun getCustomData(key: String, defaultValue: Any?): Any? {
        val value = customMap[key]
        return value ?: defaultValue
    }

    /**
     * Checks only the bundle, not customMap, and is true even when the stored value is null.
     */
    fun hasKey(key: String): Boolean {
        return bundle.containsKey(key)
    }

    fun hasCustomKey(key: String): Boolean {
        return customMap.containsKey(key)
    }
    //endregion

    //region others
    fun setClassLoader(classLoader: ClassLoader) {
        // readFromParcel overwrites the loader, so call this after unparcelling when values need a
        // different class loader.
        bundle.classLoader = classLoader
    }

    /**
     * Read the [Bundle] from the [parcel].
     */
    open fun readFromParcel(parcel: Parcel) {
        // Replaces the bundle rather than merging, so earlier bundle entries are dropped, while
        // customMap is left as it was. A null bundle from the parcel becomes an empty one.
        bundle = parcel.readBundle(AIPackage::class.java.classLoader)?: Bundle()
        // The loader is set so that later reads of custom Parcelable or Serializable values
        // resolve classes through this class's loader.
        bundle.classLoader = AIPackage::class.java.classLoader
    }

    fun removeKey(key: String) {
        bundle.remove(key)
    }

    fun removeCustomKey(key: String) {
        customMap.remove(key)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        // Builds a multi-line dump of the bundle entries only. customMap is not included.
        sb.append(this::class.java.simpleName).append("[\n")
        var i = 0
        for (key in bundle.keySet()) {
            // Keys containing either substring are left out of the dump and do not count toward
            // the 25-entry limit.
            if(key.contains("ai_app_signature") || key.contains("ai_app_code")) continue
            sb.append("\t").append(key).append(" : ")
            // A null value prints as "null".
            val value = bundle[key].toString()
            // Long values are shortened. For a 60-character value, the output is characters 0–19,
            // then "***", then characters 40–49, then "...". Values of 45 characters or fewer are
            // printed whole.
            if (value.length > 45)
                sb.append(value.substring(0,20))
                    .append("***")
                    .append(value.substring(value.length-20, value.length-10)).append("...")
            else sb.append(value)
            sb.append("\n")

            // After 25 printed entries, a "..." line is added and the remaining keys are skipped.
            if (++i >= 25) {
                sb.append("...\n")
                break
            }
        }
        sb.append("]")
        return sb.toString()
    }
    //endregion

    override fun describeContents(): Int {
        // Reports no special object kinds in the marshalled form.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the bundle is written; customMap is not. Bitmaps put with isBinder true travel as a
        // binder reference rather than as pixel data.
        dest.writeBundle(bundle)
    }

}
