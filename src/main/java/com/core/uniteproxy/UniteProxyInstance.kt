package com.core.uniteproxy

import android.content.Context
import com.core.provide.ProxyTunnel
import com.core.uniteproxy.obj.ConnectResult
import com.core.uniteproxy.obj.D101NotificationFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.AdLogger
import proxystatus.ProxyStatus
import task.ConnectTask
import x9.ScopeProvider
import kotlin.coroutines.coroutineContext

/**
 * Starts and stops the connection. The engine is one per process, so the session state is shared
 * by all instances (a recreated activity makes a new instance while the old session runs).
 */
class UniteProxyInstance(context: Context) {
    private val appContext: Context = context.applicationContext ?: context

    private companion object {
        val lock = Any()
        var session: Job? = null
        var tunnel: ProxyTunnel? = null
    }

    /**
     * Notifies 101, then tries each task's endpoints with its engine until one connects (every
     * attempt goes to UniteProxyManager.connectResults), then notifies 100 and posts the
     * notification, or 103 when none connects. Returns when that is decided.
     */
    suspend fun start(tasks: List<ConnectTask>): Unit = withContext(Dispatchers.IO) {
        // Off the main thread, so every state callback is posted to the main queue in order.
        val decided = CompletableDeferred<Unit>()
        synchronized(lock) {
            session?.cancel()
            tunnel?.close()
            tunnel = null
            UniteProxyManager.connectResults = emptyList()
            UniteProxyManager.helper.notifyStatusSetChanged(101)
            session = ScopeProvider.scope().launch(Dispatchers.IO) {
                try {
                    runSession(tasks, decided)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    AdLogger.log("UniteProxyInstance >>> session failed: $e")
                    fail()
                } finally {
                    decided.complete(Unit)
                }
            }
        }
        // The session outlives this call while connected; only the wait for the outcome ends here.
        decided.await()
    }

    /**
     * Notifies 102, closes the connection, cancels the notification, notifies 99. Nothing happens
     * when already idle (99).
     */
    suspend fun stop(): Unit = withContext(Dispatchers.IO) {
        val job = synchronized(lock) {
            if (ProxyStatus.status == 99) return@withContext
            UniteProxyManager.helper.notifyStatusSetChanged(102)
            val j = session
            session = null
            j?.cancel()
            tunnel?.close()
            tunnel = null
            j
        }
        job?.join()
        D101NotificationFactory.cancel(appContext)
        synchronized(lock) {
            if (session == null) UniteProxyManager.helper.notifyStatusSetChanged(99)
        }
    }

    private suspend fun runSession(tasks: List<ConnectTask>, decided: CompletableDeferred<Unit>) {
        val self = coroutineContext.job
        AdLogger.log("UniteProxyInstance >>> start, filter apps: ${UniteProxyManager.getProxy().filterApps.size}")
        val results = ArrayList<ConnectResult>()
        for (task in tasks) {
            for (endpoint in task.endpoints) {
                coroutineContext.ensureActive()
                val attempt = task.provider.newTunnel()
                synchronized(lock) {
                    if (self.isCancelled) return
                    tunnel = attempt
                }
                val report = attempt.connect(endpoint.host, endpoint.port.toIntOrNull() ?: -1, endpoint.timeout)
                AdLogger.log("UniteProxyInstance >>> ${task.provider.key} ${endpoint.host}:${endpoint.port} -> $report")
                results.add(
                    ConnectResult(endpoint.host, endpoint.port, task.provider, endpoint.isJuicityCore,
                        report.costTime, !report.success)
                )
                UniteProxyManager.connectResults = results.toList()
                if (report.success) {
                    synchronized(lock) {
                        if (self.isCancelled) {
                            attempt.close()
                            return
                        }
                        D101NotificationFactory.serverName = endpoint.alias
                        UniteProxyManager.helper.notifyStatusSetChanged(100)
                        D101NotificationFactory.showConnected(appContext, UniteProxyManager.targetActivity)
                    }
                    decided.complete(Unit)
                    countBytes(attempt)
                    return
                }
            }
        }
        fail()
    }

    /** Ends the current session as failed (103), unless it was stopped. */
    private suspend fun fail() {
        val self = coroutineContext.job
        synchronized(lock) {
            if (self.isCancelled) return
            tunnel?.close()
            tunnel = null
            session = null
            D101NotificationFactory.cancel(appContext)
            UniteProxyManager.helper.notifyStatusSetChanged(103)
        }
    }

    /**
     * While connected: once a second a keep-alive exchange on the tunnel's socket, and its real
     * byte counts (speed over the interval, totals) go to the byte count listeners. A lost
     * connection ends in 103.
     */
    private suspend fun countBytes(connected: ProxyTunnel) {
        val self = coroutineContext.job
        var lastIn = connected.bytesIn
        var lastOut = connected.bytesOut
        var lastTime = System.nanoTime()
        while (coroutineContext.isActive) {
            delay(1000)
            val alive = withContext(Dispatchers.IO) { connected.exchange() }
            if (!alive) {
                if (!self.isCancelled) AdLogger.log("UniteProxyInstance >>> connection lost")
                fail()
                return
            }
            val now = System.nanoTime()
            val ms = ((now - lastTime) / 1_000_000).coerceAtLeast(1)
            val totalIn = connected.bytesIn
            val totalOut = connected.bytesOut
            UniteProxyManager.helper.notifyByteCountSetChanged(
                (totalIn - lastIn) * 1000 / ms,
                (totalOut - lastOut) * 1000 / ms,
                totalIn,
                totalOut
            )
            lastIn = totalIn
            lastOut = totalOut
            lastTime = now
        }
    }
}
