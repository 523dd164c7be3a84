/*
 * Worker run when the connection time limit ends. It stops only a live connection, preferring the
 * EventBus route and falling back to the view model passed to attach.
 */
package com.free.speedfiy.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.free.speedfiy.ui.vm.HomeVModel
import events.StopProxyEvent
import log.AdLogger
import org.greenrobot.eventbus.EventBus
import proxystatus.ProxyStatus
import java.lang.ref.WeakReference

/**
 * The connection time limit: when it runs, the connection is ended by posting StopProxyEvent
 * (HomeActivity handles it). With no HomeActivity registered, the attached view model stops it.
 */
class DisconnectWork(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    companion object {
        /**
         * Weak, so this static field does not keep a destroyed view model alive; once that model
         * is collected, the fallback does nothing.
         */
        private var vmRef: WeakReference<HomeVModel>? = null

        fun attach(vm: HomeVModel) {
            vmRef = WeakReference(vm)
        }
    }

    override suspend fun doWork(): Result {
        AdLogger.log("DisconnectWork >>> time limit reached, connected: ${ProxyStatus.isConnected()}")
        if (!ProxyStatus.isConnected()) return Result.success()
        val bus = EventBus.getDefault()
        if (bus.hasSubscriberForEvent(StopProxyEvent::class.java)) {
            bus.post(StopProxyEvent())
        } else {
            vmRef?.get()?.stopProxy(false)
        }
        // Success in every branch, so WorkManager never retries.
        return Result.success()
    }
}
