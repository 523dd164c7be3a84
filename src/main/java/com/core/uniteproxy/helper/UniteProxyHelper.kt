package com.core.uniteproxy.helper

import aa.ByteCountListener
import aa.StatusListener
import da.DebugLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import w9.VpnStatusStore
import x9.ScopeProvider
import x9.VpnStatusNames

class UniteProxyHelper {
    private val statusListeners: MutableList<StatusListener> = ArrayList()
    private val byteCountListeners: MutableList<ByteCountListener> = ArrayList()

    fun addByteCountListener(listener: ByteCountListener) {
        if (!byteCountListeners.contains(listener)) {
            byteCountListeners.add(listener)
        }
    }

    fun addStatusListener(listener: StatusListener) {
        // Duplicates are skipped, so each listener is called once per change.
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
        // Callbacks run on the main thread, inline if already there.
        ScopeProvider.scope().launch(Dispatchers.Main.immediate) {
            byteCountListeners.forEach {
                it.onByteCountChanged(speedIn, speedOut, diffIn, diffOut)
            }
        }
    }

    fun notifyStatusSetChanged(status: Int) {
        // A repeated status returns early: no log, no store write, no callbacks.
        if (status == VpnStatusStore.status) return
        DebugLogger.log("UniteVpnHelper >>> notifyStatusSetChanged --> update status= ${VpnStatusNames.describe(status)}")
        // Stored before dispatch, so listeners reading VpnStatusStore see the new value.
        VpnStatusStore.status = status
        ScopeProvider.scope().launch(Dispatchers.Main.immediate) {
            statusListeners.forEach { it.onStatusChanged(status) }
        }
    }

    fun removeByteCountListener(listener: ByteCountListener) =
        byteCountListeners.remove(listener)
}
