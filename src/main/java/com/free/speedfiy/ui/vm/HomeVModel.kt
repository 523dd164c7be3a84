/*
 * Runs the home screen's proxy session: startProxy builds connect tasks from the server in the
 * shared serverHolder and the config profiles, then passes them to proxyInstance. initCore must
 * run first, because it sets the lateinit proxyInstance and registers this model for state and
 * byte-count callbacks; onCleared removes both registrations. Each state change is published
 * through vpnState. A connected state counts the connection and schedules a delayed disconnect
 * job, a not-connected state cancels that job, and states 100 and 103 upload the per-port connect
 * results. checkUpdateInfo uses only preferences to decide whether an update prompt is due.
 */
package com.free.speedfiy.ui.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import listener.ByteCountListener
import listener.VpnStateListener
import log.AdLogger
import com.core.ikev2.provide.Ikev2Impl
import com.core.openvpn.provide.OpenVpnImpl
import com.core.uniteproxy.UniteProxyInstance
import com.core.uniteproxy.UniteProxyManager
import com.core.uniteproxy.obj.D101NotificationFactory
import com.free.d101base.expand.app
import com.free.d101base.expand.globalScope
import com.free.d101base.expand.sp
import com.free.d101base.expand.getTodayStartMillis
import com.free.d101base.expand.verCode
import com.free.d101net.api.uploadProxyStatus
import com.free.d101net.bean.BaseServer
import com.free.d101net.bean.PortsInfo
import com.free.d101net.bean.ProxyStatusBean
import com.free.speedfiy.manager.D101ConfigManager
import com.free.speedfiy.work.DisconnectWork
import result.Result
import task.ConnectEndpoint
import task.ConnectTask
import proxystatus.ProxyStatus
import vpnstate.VpnStates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

class HomeVModel : ViewModel(), VpnStateListener, ByteCountListener {

    //用于记录该节点累计使用流量
    private var usedFlow: Int = 0

    /**
     * Read from preferences once, on first use, with a default of 10 * 1024; changes to the
     * preference after that are not seen by this instance.
     */
    private val flowLimit by lazy {
        sp.getInt("PROXY_LIMIT", 10 * 1024)
    }

    /**
     * Only initCore assigns this, so calling startProxy or stopProxy before it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var proxyInstance: UniteProxyInstance

    /**
     * Holds 99 until the first callback arrives; a StateFlow ignores a value equal to the current
     * one, so collectors see only real changes.
     */
    val vpnState = MutableStateFlow(99)

    /**
     * UniteProxyManager calls this once initCore has registered the model as a listener.
     */
    override fun onStateChange(state: Int) {
        AdLogger.log("vpn state -> ${VpnStates.describe(state)}")
        AdLogger.log("vpn state -> replayCache: ${vpnState.replayCache}")
        vpnState.value = state
        if (ProxyStatus.isConnected()) {
            serverHolder.value?.alisa_name?.let {
                D101NotificationFactory.serverName = it
            }

            // Read, increment and write back, so a stored 4 becomes 5; two threads running this at
            // once could both write the same value.
            var proxyConnectNum = sp.getInt("PROXY_CONNECT_NUM", 0)
            sp.edit().putInt("PROXY_CONNECT_NUM", ++proxyConnectNum).apply()
            // Because the work uses the KEEP policy, a repeated connected callback leaves the
            // pending job and its original deadline in place.
            scheduleDisconnect()
        } else if (ProxyStatus.isNotConnected()) {
            cancelDisconnectWork()
        }
        // Called for every state; the method itself returns early for anything other than 100 and
        // 103.
        connectInfoUpload(state)
    }

    companion object {
        /**
         * Kept in the companion, so every instance reads the same selected server; startProxy does
         * nothing while it is null.
         */
        val serverHolder = MutableLiveData<BaseServer>()

        /**
         * Keeps only the entries containing "udp:" and strips that prefix:
         * "tcp:443,udp:500,udp:4500" gives ["500", "4500"]. Entries are not trimmed.
         */
        private fun parseUdpPorts(ports: String): List<String> {
            val ret = mutableListOf<String>()
            val split = ports.split(",")
            split.forEach {
                if (it.contains("udp:")) {
                    val port = it.replace("udp:", "")
                    ret.add(port)
                }
            }
            return ret
        }

        /**
         * Splits on commas into tcp and udp lists with the prefixes removed: "tcp:443,udp:53"
         * gives tcp=["443"] and udp=["53"]. An entry matching neither test is dropped.
         */
        private fun parsePortMap(ports: String): Map<String, List<String>> {
            val ret = mutableMapOf("tcp" to mutableListOf<String>(), "udp" to mutableListOf<String>())
            val split = ports.split(",")
            split.forEach {
                if (it.contains("tcp", true)) {
                    ret["tcp"]?.add(it.replace("tcp:", ""))
                }
                if (it.contains("udp:", true)) {
                    ret["udp"]?.add(it.replace("udp:", ""))
                }
            }
            return ret
        }
    }

    override fun onByteCountChange(
        speedIn: Long,
        speedOut: Long,
        totalIn: Long,
        totalOut: Long
    ) {
        val  isSubs = sp.getBoolean("PROXY_SUBS_PRO", false)
        // Traffic accounting is currently switched off: this always returns
        if (isSubs || true) return

        // Get used traffic from SP, then add current byte volume, and restore back to SP
        usedFlow = sp.getInt("USED_PROXY_FLOW", 0)

        usedFlow += totalIn.toInt()

        if (flowLimit * 1024 < usedFlow / 1024) {
            viewModelScope.launch {
                stopProxy(true)
            }
            sp.edit().putInt("USED_PROXY_FLOW", 0).apply()
        } else {
            sp.edit().putInt("USED_PROXY_FLOW", usedFlow).apply()
        }
    }

    /**
     * Uses the same unique name as scheduleDisconnect; if no job is queued, WorkManager does
     * nothing.
     */
    fun cancelDisconnectWork() {
        WorkManager.getInstance(app.applicationContext)
            .cancelUniqueWork("UNIQUE_DISCONNECT_WORK_NAME")
    }

    /**
     * Returns true only when the stored UPDATE_VER is above verCode and either UPDATE_TYPE is 1,
     * or it is 0 and the optional prompt was never recorded (0) or was recorded before today
     * began; every other case returns false.
     */
    suspend fun checkUpdateInfo(): Boolean {
        return withContext(Dispatchers.IO) {
            val updateVer = sp.getInt("UPDATE_VER", 1)
            AdLogger.log("Check for updates：updateVer is $updateVer")
            if (verCode >= updateVer) {
                return@withContext false
            }

            when (sp.getInt("UPDATE_TYPE", 0)) {
                0 -> {
                    val lastTime = sp.getLong("UPDATE_NO_FORCE_SHOW_TIME", 0)
                    // Example: if lastTime is 18:00 yesterday, today's start is later, so the
                    // result is true; if lastTime is 09:00 today, the result is false.
                    if ((getTodayStartMillis() > lastTime && lastTime != 0L) || lastTime == 0L) {
                        return@withContext true
                    }
                }
                1 -> return@withContext true
                else -> {}
            }
            return@withContext false
        }
    }

    fun connectInfoUpload(state: Int) {
        if (state != 100 && state != 103) {
            return
        }

        // Launched in globalScope so the upload keeps running after this ViewModel is cleared.
        globalScope.launch {
            val ports = UniteProxyManager.connectResults.map {
                val port = it.port.toInt()
                // The IKEv2 provider reports 3, a juicity endpoint reports 1, and every other
                // endpoint reports 2.
                val protocolType = when {
                    it.provider.key == Ikev2Impl.provider.key -> 3
                    it.isJuicityCore -> 1
                    else -> 2
                }
                val used = it.costTime
                // A successful attempt is reported as 1 and a failed one as 0.
                val choose = if (!it.isFailed) 1 else 0
                PortsInfo(port, protocolType, used, choose)
            }

            // With no selected server, ping falls back to 1000, the host to that of the first
            // connect result, and country and alias to empty strings.
            val proxyStatusBean = ProxyStatusBean(
                protocol = 0,
                ping = serverHolder.value?.ping?.toInt() ?: 1000,
                host = serverHolder.value?.host ?: UniteProxyManager.connectResults.first().host,
                portList = ports,
                country = serverHolder.value?.country ?: "",
                alias = serverHolder.value?.alisa_name ?: ""
            )

            AdLogger.log("proxyStatusBean -> $proxyStatusBean")
            when (val result = uploadProxyStatus(proxyStatusBean)) {
                is Result.Success -> {
                    AdLogger.log("Successfully reported")
                }
                is Result.Error -> {
                    AdLogger.log("Failed to report, error code ${result.code}, error message ${result.msg}")
                }
            }
        }
    }

    /**
     * attach hands this model to DisconnectWork before the job is queued. The delay is
     * PROXY_LIMIT_TIME minutes, 120 by default.
     */
    fun scheduleDisconnect() {
        DisconnectWork.attach(this)
        val workRequest = OneTimeWorkRequestBuilder<DisconnectWork>()
            .setInitialDelay(sp.getInt("PROXY_LIMIT_TIME", 120).toLong(), TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(app.applicationContext).enqueueUniqueWork(
            "UNIQUE_DISCONNECT_WORK_NAME",
            ExistingWorkPolicy.KEEP,
            workRequest
        )
    }

    suspend fun stopProxy(showInterstitialAd: Boolean) {
        proxyInstance.stop()
    }

    /**
     * The assignment and both registrations run on the IO dispatcher; this must complete before
     * startProxy is called.
     */
    suspend fun initCore(proxyInstance: UniteProxyInstance) {
        withContext(Dispatchers.IO) {
            this@HomeVModel.proxyInstance = proxyInstance
            UniteProxyManager.addStateListener(this@HomeVModel)
            UniteProxyManager.addByteCountListener(this@HomeVModel)
        }
    }

    /** Home is gone for good: it stops following the state and the byte counts. */
    override fun onCleared() {
        UniteProxyManager.removeStateListener(this)
        UniteProxyManager.removeByteCountListener(this)
    }

    suspend fun startProxy() {
        withContext(Dispatchers.IO) {
            val server = serverHolder.value ?: return@withContext

            // Each source becomes one ConnectTask, and the tasks keep the order of the sources.
            val sources = D101ConfigManager.connectProfiles()

            val serverPortMap = parsePortMap(server.oports)
            val singPorts = parseUdpPorts(server.tports)

            val connectTasks = sources.map { source ->
                val coreInstance = if (source.type == 1) {
                    OpenVpnImpl.provider
                } else {
                    Ikev2Impl.provider
                }
                val endpoints = ArrayList<ConnectEndpoint>()
                // map is used here only for its side effects on endpoints; a null profile leaves
                // the task with no endpoints.
                source.profile?.map { p ->
                    if (p.protocol == 1) {
                        // A TCP profile keeps its own port only if the server lists it; otherwise
                        // a random listed TCP port is used, or 8080 when none is listed.
                        val port = if (serverPortMap["tcp"]?.contains(p.port.toString()) == true) {
                            p.port.toString()
                        } else {
                            serverPortMap["tcp"]?.randomOrNull() ?: "8080"
                        }
                        // TCP endpoints are built with isJuicityCore set to false.
                        endpoints.add(
                            ConnectEndpoint(
                                server.alisa_name,
                                server.host,
                                port = port,
                                isJuicityCore = false,
                                timeout = p.timeout
                            )
                        )
                    } else {
                        // OpenVPN sources take UDP ports from oports, all others from tports; with
                        // none listed, 800.
                        val port = when (source.type) {
                            1 -> {
                                if (serverPortMap["udp"]?.contains(p.port.toString()) == true) {
                                    p.port.toString()
                                } else {
                                    serverPortMap["udp"]?.randomOrNull() ?: "800"
                                }
                            }
                            else -> {
                                // Example: if tports is "udp:500,udp:4500" and the profile asks
                                // for 53, one of 500 or 4500 is picked at random.
                                if (singPorts.contains(p.port.toString())) {
                                    p.port.toString()
                                } else {
                                    singPorts.randomOrNull() ?: "800"
                                }
                            }
                        }
                        // Every endpoint that is not TCP is built with isJuicityCore set to true,
                        // whichever provider the source uses.
                        endpoints.add(
                            ConnectEndpoint(
                                server.alisa_name,
                                server.host,
                                port = port,
                                isJuicityCore = true,
                                timeout = p.timeout
                            )
                        )
                    }
                }
                return@map ConnectTask(
                    coreInstance,
                    endpoints
                )
            }

            AdLogger.log("connectTasks -> $connectTasks")
            // Runs after every source has been mapped, so proxyInstance receives the full list in
            // a single call.
            proxyInstance.start(connectTasks)
        }
    }
}
