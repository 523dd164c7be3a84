/*
 * Keeps two listener lists, one for traffic byte counts and one for connection state, and fans
 * events out to them on the main thread. Callers add or remove listeners, and the notify methods
 * launch a coroutine in ScopeProvider's scope that walks the matching list. Status updates also
 * write the shared ProxyStatus.status, which doubles as the last-seen value used to skip repeats.
 */
package com.core.uniteproxy.helper

import listener.ByteCountListener
import listener.VpnStateListener
import log.AdLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import proxystatus.ProxyStatus
import x9.ScopeProvider
import vpnstate.VpnStates

class UniteProxyHelper {
    private val statusListeners: MutableList<VpnStateListener> = ArrayList()
    private val byteCountListeners: MutableList<ByteCountListener> = ArrayList()

    /**
     * A listener already in the list (by equals) is ignored, so it gets each event once.
     */
    fun addByteCountListener(listener: ByteCountListener) {
        if (!byteCountListeners.contains(listener)) {
            byteCountListeners.add(listener)
        }
    }

    fun addStatusListener(listener: VpnStateListener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener)
        }
    }

    fun notifyByteCountSetChanged(
        speedIn: Long,
        speedOut: Long,
        diffIn: Long,
        diffOut: Long
    ) {
        // Main.immediate runs the loop at once if the caller is already on the main thread,
        // otherwise it posts it there.
        ScopeProvider.scope().launch(Dispatchers.Main.immediate) {
            byteCountListeners.forEach {
                it.onByteCountChange(speedIn, speedOut, diffIn, diffOut)
            }
        }
    }

    fun notifyStatusSetChanged(status: Int) {
        // A status equal to the stored one is dropped, so the log and listeners see only changes,
        // e.g. two 2s in a row give one callback.
        if (status == ProxyStatus.status) return
        AdLogger.log("UniteVpnHelper >>> notifyStatusSetChanged --> update status= ${VpnStates.describe(status)}")
        // Stored before dispatch, so listeners reading ProxyStatus see the new value.
        ProxyStatus.status = status
        ScopeProvider.scope().launch(Dispatchers.Main.immediate) {
            statusListeners.forEach { it.onStateChange(status) }
        }
    }

    fun removeByteCountListener(listener: ByteCountListener) =
        byteCountListeners.remove(listener)

    fun removeStatusListener(listener: VpnStateListener) =
        statusListeners.remove(listener)
}
