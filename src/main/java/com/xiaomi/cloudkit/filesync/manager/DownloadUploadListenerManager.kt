/*
 * Keeps at most one remote download/upload listener per package name and forgets it automatically
 * when the process hosting it dies. Registering links a death recipient to the listener's binder
 * before storing it, and unregistering, whether called directly or on death, removes the entry and
 * unlinks that recipient.
 */
package com.xiaomi.cloudkit.filesync.manager

import android.os.IBinder
import android.os.RemoteException
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener
import java.util.concurrent.ConcurrentHashMap

class DownloadUploadListenerManager private constructor() {
    /**
     * Concurrent map from package name to listener; the wrapper keeps the binder and recipient so
     * they can be unlinked later.
     */
    private val listeners = ConcurrentHashMap<String, ListenerWrapper>()

    fun getListener(pkg: String): DownloadUploadListener? {
        return listeners[pkg]?.listener
    }

    fun registerListener(pkg: String, listener: DownloadUploadListener?) {
        // A null listener leaves any existing registration for this package in place.
        listener ?: run {
            CKLogger.d(TAG, "Listener is null, not registering")
            return
        }
        val binder = listener.asBinder()
        val deathRecipient = IBinder.DeathRecipient { handleListenerDeath(pkg, this) }
        try {
            // Linking before storing means a binder that is already dead throws RemoteException,
            // and nothing gets stored.
            binder.linkToDeath(deathRecipient, 0)
            val wrapper = ListenerWrapper(listener, deathRecipient, binder)
            // put returns the replaced wrapper; unlinking it stops the old binder's death from
            // removing the new listener.
            listeners.put(pkg, wrapper)?.let { old ->
                old.binder.unlinkToDeath(old.deathRecipient, 0)
            }
            CKLogger.d(TAG, "Listener registered for package: $pkg")
        } catch (e: RemoteException) {
            CKLogger.e(TAG, "Failed to link death recipient for package: $pkg", e)
        }
    }

    fun unregisterListener(pkg: String) {
        listeners.remove(pkg)?.let { wrapper ->
            wrapper.binder.unlinkToDeath(wrapper.deathRecipient, 0)
            CKLogger.d(TAG, "Listener unregistered for package: $pkg")
        } ?: CKLogger.d(TAG, "No listener found for package: $pkg to unregister")
    }

    private data class ListenerWrapper(
        val listener: DownloadUploadListener,
        val deathRecipient: IBinder.DeathRecipient,
        val binder: IBinder
    )

    companion object {
        private const val TAG = "DownloadUploadListenerManager"

        @Volatile
        private var instance: DownloadUploadListenerManager? = null

        @JvmStatic
        fun getInstance(): DownloadUploadListenerManager {
            // Double-checked locking: the volatile read skips the lock once set, and the second
            // check prevents creating two instances.
            return instance ?: synchronized(this) {
                instance ?: DownloadUploadListenerManager().also { instance = it }
            }
        }

        /**
         * Called from the death recipient when the remote side dies; unregistering by package also
         * unlinks the recipient.
         */
        private fun handleListenerDeath(pkg: String, manager: DownloadUploadListenerManager) {
            CKLogger.d(TAG, "Listener for package $pkg has died")
            manager.unregisterListener(pkg)
        }
    }
}
