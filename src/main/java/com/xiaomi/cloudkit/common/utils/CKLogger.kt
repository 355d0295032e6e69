/*
 * Sends tagged messages at four Android log levels to the shared Logger instance, and adds the
 * prefix "SYC_" to every tag. Each method takes an isDebug flag. When the flag is set, the message
 * is dropped unless shouldLogDebug() returns true. That call needs both the debugEnabled field and
 * Log.isLoggable for the "cloudkitlog" tag at DEBUG level.
 */
package com.xiaomi.cloudkit.common.utils

import android.util.Log
import logging.Logger

object CKLogger {
    private var debugEnabled = true

    @JvmStatic
    fun shouldLogDebug(): Boolean =
        debugEnabled && Log.isLoggable("cloudkitlog", Log.DEBUG)

    @JvmStatic
    @JvmOverloads
    fun i(
        tag: String,
        message: String,
        isDebug: Boolean = false
    ) {
        // When isDebug is false this check is skipped, so the message is passed on whatever
        // debugEnabled or the log property say.
        if (isDebug && !shouldLogDebug()) return
        Logger.getInstance().log(Log.INFO, "SYC_$tag", message)
    }

    @JvmStatic
    @JvmOverloads
    fun d(
        tag: String,
        message: String,
        isDebug: Boolean = false
    ) {
        if (isDebug && !shouldLogDebug()) return
        Logger.getInstance().log(Log.DEBUG, "SYC_$tag", message)
    }

    @JvmStatic
    @JvmOverloads
    fun w(
        tag: String,
        message: String,
        isDebug: Boolean = false
    ) {
        if (isDebug && !shouldLogDebug()) return
        Logger.getInstance().log(Log.WARN, "SYC_$tag", message)
    }

    @JvmStatic
    @JvmOverloads
    fun e(
        tag: String,
        message: String,
        isDebug: Boolean = false
    ) {
        if (isDebug && !shouldLogDebug()) return
        Logger.getInstance().log(Log.ERROR, "SYC_$tag", message)
    }

    /**
     * Log Exception(with stack trace) with specified tag and msg
     *
     * @param tag Used to identify the source of a log message.
     * @param message Log message
     * @param e Exception to log
     */
    @JvmStatic
    @JvmOverloads
    fun e(
        tag: String,
        message: String,
        e: Throwable?,
        isDebug: Boolean = false
    ) {
        if (isDebug && !shouldLogDebug()) return

        // A null throwable logs the message alone; otherwise the stack trace follows on a new
        // line, and both go out as one ERROR entry.
        val fullMsg = if (e != null) {
            "$message\n${Log.getStackTraceString(e)}"
        } else {
            message
        }

        Logger.getInstance().log(Log.ERROR, "SYC_$tag", fullMsg)
    }
}
