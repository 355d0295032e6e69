/*
 * Asks a content provider, through its call method, whether the CTA state is granted, and returns
 * that answer as a Boolean. The client is acquired, asked once and released in a finally block, so
 * it is freed whether the call succeeds or fails.
 */
package com.xiaomi.cloudkit.dbsync.utils

import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.RemoteException
import com.xiaomi.cloudkit.common.utils.CKLogger

internal object CKCTAQueryHelper {
    private const val METHOD_GET_CTA_STATE = "getCTAState"
    private const val RESULT_CTA_STATE = "cta_state"

    // Treats the CTA as granted whenever the provider cannot be asked or gives no answer.
    fun queryCTAGrantedByProviderCall(context: Context, uri: Uri): Boolean {
        var providerClient: ContentProviderClient? = null
        return try {
            providerClient = context.contentResolver.acquireUnstableContentProviderClient(uri)

            if (providerClient != null) {
                // No argument or extras are passed; the answer is read from the returned Bundle
                // under the cta_state key.
                val result = providerClient.call(METHOD_GET_CTA_STATE, null, null)
                // A Bundle that lacks the key reads as false, so only a missing Bundle, not a
                // missing key, counts as granted.
                result?.getBoolean(RESULT_CTA_STATE, false) ?: run {
                    CKLogger.e("CKCTAQuerierHelper", "bundle is null")
                    true
                }
            } else {
                CKLogger.e("CKCTAQuerierHelper", "client not found")
                true
            }
        } catch (e: RemoteException) {
            CKLogger.e("CKCTAQuerierHelper", "RemoteException occurred: ${e.message}", e)
            true
        } catch (e: SecurityException) {
            CKLogger.e("CKCTAQuerierHelper", "SecurityException occurred: ${e.message}", e)
            true
        } finally {
            // Runs on every exit, including the caught exceptions; providerClient is still null
            // when acquisition returned null or threw.
            providerClient?.release()
        }
    }
}
