/*
 * Fetches the VPN server list, pings every server, and builds country-grouped node trees for the
 * free and pro tiers, which it publishes through LiveData. requestVps tries the network, then an
 * encrypted local cache, then a bundled asset, and hands any success to dealVpsData. dealVpsData
 * pings both tiers in parallel and starts the certificate check and the ping upload. It then
 * builds each tier under its own mutex and finally posts pingFinishedLive. The lateinit node lists
 * and the fast indexes are written only by the two produce functions, so the lists cannot be read
 * before the first successful build.
 */
package com.free.speedfiy.manager

import android.content.Context
import log.AdLogger
import com.core.ikev2.provide.Ikev2CertHelper
import com.core.openvpn.provide.OpenCertHelper
import com.crypt.D101CryptUtils
import com.free.d101base.expand.app
import com.free.d101base.expand.globalScope
import com.free.d101base.expand.sp
import com.free.d101base.utils.GsonUtils
import com.free.d101net.api.requestCommonString
import com.free.d101net.api.requestProxyDataAsync
import com.free.d101net.api.uploadPingData
import com.free.d101net.bean.BaseServer
import com.free.d101net.bean.ProxyDataBean
import com.free.d101net.bean.UploadPingBean
import com.free.speedfiy.entity.FirstNode
import com.free.speedfiy.entity.SecondNode
import com.free.speedfiy.ui.vm.ProxyVModel
import utils.CertParser
import utils.PingUtils
import result.Result
import proxystatus.ProxyStatus
import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Locale
import kotlinx.coroutines.*
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import androidx.lifecycle.MutableLiveData

object D101ProxyManager {

    /**
     * Assigned only in produceProVpsList, so reading it before a pro list has been built throws
     * UninitializedPropertyAccessException.
     */
    lateinit var proProxyNodeList: MutableList<FirstNode>
    val proNodesLive = MutableLiveData<List<FirstNode>>()
    /**
     * produceProVpsList resets this to 0 on every build.
     */
    var proFastIndex = 0
    val proFastServerLive = MutableLiveData<BaseServer>()

    lateinit var freeProxyNodeList: MutableList<FirstNode>
    val freeNodesLive = MutableLiveData<List<FirstNode>>()
    /**
     * Index of the country group that holds the selected free server. It keeps its earlier value
     * when a build selects no server.
     */
    var freeFastIndex = 0
    var refreshEnabled = true
    val freeFastServerLive = MutableLiveData<BaseServer>()

    /**
     * One lock per tier lets a free build and a pro build run at the same time, while two builds
     * of the same tier run one after the other.
     */
    private val freeMutex = Mutex()

    private val proMutex = Mutex()

    /**
     * Set to false at the start of each requestVps and to true only after both tier builds have
     * been joined.
     */
    var pingFinishedLive = MutableLiveData<Boolean>().apply { postValue(false) }
        private set

    /**
     * Tries the sources with arguments 1, 2 and 3 in that order, each only after the previous one
     * returned Result.Error. If the local fallback also fails, nothing is published and
     * pingFinishedLive stays false.
     */
    suspend fun requestVps() = withContext(Dispatchers.IO) {
        pingFinishedLive.postValue(false)
        var firstResult = requestProxyDataAsync(this, 1).await()
        if (firstResult is Result.Error) {
            firstResult = requestProxyDataAsync(this, 2).await()
        }
        if (firstResult is Result.Error) {
            firstResult = requestProxyDataAsync(this, 3).await()
        }
        // Remembers whether the data came from the fallback, so the cache is not written back with
        // its own contents.
        val isLocalData = if (firstResult is Result.Error) {
            firstResult = parseLocalVpsDataAsync(this).await()
            true
        } else {
            false
        }

        when (firstResult) {
            is Result.Success -> {
                val serverList = firstResult.data
                AdLogger.log("vps data: $serverList")
                dealVpsData(serverList)

                if (!isLocalData) saveDataToLocal(serverList)
            }

            else -> {}
        }
    }

    /**Save the ProxyData obtained from the API locally*/
    private suspend fun saveDataToLocal(serverList: ProxyDataBean) =
        withContext(Dispatchers.IO) {
            // If the file cannot be opened, the error is only printed and no data is written.
            var fos: FileOutputStream? = null
            try {
                fos = app.openFileOutput("LOCAL_PROXY_FILE_NAME", Context.MODE_PRIVATE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (fos != null) {
                fos.use {
                    val jsonString = GsonUtils.gsonCreator.toJson(serverList)
                    val jsonBytes = jsonString.encodeToByteArray()
                    // The file is encrypted, so parseLocalVpsDataAsync must decryptData it before
                    // parsing the JSON.
                    it.write(D101CryptUtils.encryptData(jsonBytes))
                    it.flush()
                }
            }
        }

    /**Reported vps ping related information*/
    private suspend fun uploadServersPing(
        freeList: List<BaseServer>?,
        proList: List<BaseServer>?
    ) = withContext(Dispatchers.IO) {
        // Free servers come first, then pro servers, and both are sent in one upload.
        val resultServerList = arrayListOf<BaseServer>()
        if (!freeList.isNullOrEmpty()) {
            resultServerList.addAll(freeList)
        }
        if (!proList.isNullOrEmpty()) {
            resultServerList.addAll(proList)
        }
        val uploadData = resultServerList.map {
            UploadPingBean(
                it.host,
                it.ping,
                it.load.toInt(),
                it.country,
                it.alisa_name
            )
        }

        // The outcome is only logged. A failed upload has no effect on the node lists.
        val response = uploadPingData(uploadData)
        if (response is Result.Success) {
            AdLogger.log("Upload success with info of ping")
        } else if (response is Result.Error) {
            AdLogger.log("Upload Fail, error code: ${response.code}, error msg: ${response.msg}")
        }
    }

    /**
     * Skips everything when the stored CERT_VER is at least ver. For example, a stored 3 and a
     * server value of 3 does nothing, while a server value of 4 downloads the certificate.
     */
    private suspend fun checkCert(ver: Int, url: String) = withContext(Dispatchers.IO) {
        val currentVer = sp.getInt("CERT_VER", 0)
        if (currentVer >= ver) {
            return@withContext
        }
        val responseCertFile = requestCommonString(url)
        if (responseCertFile !is Result.Success) {
            return@withContext
        }
        val certFile = responseCertFile.data
        OpenCertHelper.saveCert(CertParser.parseOpenVpnCert(certFile))
        Ikev2CertHelper.let {
            val ikev2Auth = CertParser.parseIkev2Auth(certFile)
            it.savePassword(ikev2Auth.password)
            it.saveServerAddress(ikev2Auth.serverAddress)
            it.saveUsername(ikev2Auth.username)
            it.saveRegion(ikev2Auth.region)
        }
        // The version is stored before the file is written, so a failed file open still counts
        // this version as done and it is not fetched again.
        sp.edit().putInt("CERT_VER", ver).apply()
        val fos: FileOutputStream? = try {
            app.openFileOutput("Local_Cert_File", Context.MODE_PRIVATE)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        fos?.use { it.write(D101CryptUtils.encryptData(certFile.encodeToByteArray())); it.flush() }
    }


    private suspend fun dealVpsData(serverList: ProxyDataBean?) = withContext(Dispatchers.IO) {
        serverList ?: return@withContext

        // Both tiers are pinged concurrently. Each result is null when the matching server list is
        // null.
        val freePingResult = async { executePing(serverList.servers) }
        val proPingResult = async { executePing(serverList.pro_servers) }

        //check cert file
        launch { checkCert(serverList.cert_ver, serverList.cert_url) }.start()

        val freeList = freePingResult.await()
        val proList = proPingResult.await()

        // Runs alongside the list building, and like the certificate check it must finish before
        // dealVpsData returns.
        launch { uploadServersPing(freeList, proList) }.start()

        // A null ping result skips that tier's build, which leaves its lateinit list and LiveData
        // unchanged.
        val freeVpsListJob = launch { freeList?.let { produceFreeVpsList(freeList) } }
        val proVpsListJob = launch { proList?.let { produceProVpsList(proList.toMutableList()) } }
        freeVpsListJob.join()
        proVpsListJob.join()

        // Both jobs are already complete after join, so this branch runs whenever both builds
        // returned.
        if (freeVpsListJob.isCompleted && proVpsListJob.isCompleted) {
            pingFinishedLive.postValue(true)
            ProxyVModel.lastFreeIndex = freeFastIndex
            ProxyVModel.lastProIndex = -1
        }
    }

    /**
     * Starts one async ping per server so all hosts are pinged in parallel. It writes ping onto
     * the same server objects and keeps their input order.
     */
    private suspend fun executePing(servers: List<BaseServer>?) =
        withContext(Dispatchers.IO) {
            servers?.map { server ->
                async {
                    server.ping = PingUtils.ping(server.host)
                    server
                }
            }?.map { it.await() }?.toMutableList()
        }


    /**Handling free servers*/
    private suspend fun produceFreeVpsList(serverList: List<BaseServer>) = freeMutex.withLock {
        if (serverList.isNotEmpty()) {
            val priorityList = ArrayList<BaseServer>()
            // PRIORITY_COUNTRY is a comma-separated list, default "us", compared with the
            // lowercased country. Entries are not trimmed, so "us, gb" yields " gb", which matches
            // nothing.
            val priorityCountry = sp.getString("PRIORITY_COUNTRY", "us")!!.split(",")
            priorityCountry.map { country ->
                serverList.map {
                    // A server whose country is null throws here.
                    if (it.country!!.lowercase(Locale.ENGLISH) == country) {
                        priorityList.add(it)
                    }
                }
            }
            // With no server in a priority country, every server competes for the best slot.
            if (priorityList.isEmpty()) {
                priorityList.addAll(serverList)
            }
            if (priorityList.size > 1) priorityList.sortWith { server1, server2 ->
                compareValues(server1.ping, server2.ping)
            }
            // With a fastest ping of 100 the cutoff is 120, so pings of 100 and 115 stay and 130
            // is dropped. A lowest ping of 0 leaves no server strictly below 0, so nothing is
            // selected.
            val serverCriticalPing = priorityList[0].ping * 1.2

            val priorityListUnderCriticalPing = ArrayList<BaseServer>()
            priorityList.map {
                if (it.ping < serverCriticalPing) priorityListUnderCriticalPing.add(it)
            }
            // Among servers near the best ping, the lowest osType wins. sortWith is stable, so
            // ties keep their ping order.
            if (priorityListUnderCriticalPing.size > 1)
                priorityListUnderCriticalPing.sortWith { server1, server2 ->
                    compareValues(server1.osType, server2.osType)
                }
            val bestServer = priorityListUnderCriticalPing.getOrNull(0)?.apply { //选最优服务器
                isSelect = true
            }
            //country group by key, server subgroup by key
            val mapList = mutableMapOf<String?, MutableList<BaseServer>>()
            // mutableMapOf keeps insertion order, so a group's index is the order in which its
            // group_name first appears in serverList.
            serverList.map { server ->
                if (mapList.containsKey(server.group_name)) {
                    mapList[server.group_name]?.add(server)
                    //内部排序
                    mapList[server.group_name]?.apply {
                        // Re-sorting after each insert leaves every group ordered by ping.
                        if (this.size > 1) this.sortWith { server1, server2 ->
                            compareValues(server1.ping, server2.ping)
                        }
                    }
                } else mapList[server.group_name] = mutableListOf(server)
                if (server.isSelect) { //record the fast country group
                    mapList.entries.forEachIndexed { index, (_, groupList) ->
                        if (groupList.contains(server)) {
                            AdLogger.log("fast server index is $index")
                            freeFastIndex = index
                        }
                    }
                }
            }

            freeProxyNodeList = mutableListOf()
            mapList.toList().forEachIndexed { index, (_, sameCountryServers) ->
                val secondNodes = mutableListOf<BaseNode>()
                sameCountryServers.forEach {
                    // Each child node carries its group index. Only the selected server is flagged
                    // as selected and fast.
                    val node = SecondNode(it.isSelect, it, index)
                    if (it.isSelect) node.fast = true
                    secondNodes.add(node)
                }
                // Only the group at freeFastIndex is created with true as its first argument.
                val firstNode = if (index == freeFastIndex) FirstNode(
                    true,
                    secondNodes,
                    sameCountryServers[0].country
                ) else FirstNode(
                    false,
                    secondNodes,
                    sameCountryServers[0].country
                )
                firstNode.expanded = false
                freeProxyNodeList.add(firstNode)
            }
            freeNodesLive.postValue(freeProxyNodeList)
            // Nothing is posted when no best server was chosen, so observers keep the previous
            // value.
            bestServer?.let { freeFastServerLive.postValue(it) }
            AdLogger.log("finally free node list：${freeProxyNodeList}")

        }
    }

    /**Handling Pro servers*/
    private suspend fun produceProVpsList(serverList: MutableList<BaseServer>) = proMutex.withLock {
        if (serverList.isNotEmpty()) {
            // This sorts the given list (a copy: the ping upload reads the pinged list meanwhile)
            // in place. Because of that order, each pro group is already ordered by ping without
            // its own sort.
            if (serverList.size > 1) serverList.sortWith { server1, server2 ->
                compareValues(server1.ping, server2.ping)
            }
            // The pro best server is simply the lowest ping overall, with no country priority or
            // osType step.
            val bestServer = serverList[0]
            proFastIndex = 0
            val mapList = mutableMapOf<String?, MutableList<BaseServer>>()
            serverList.map { server ->
                if (mapList.containsKey(server.group_name)) mapList[server.group_name]?.add(
                    server
                )
                else mapList[server.group_name] = mutableListOf(server)
            }
            proProxyNodeList = mutableListOf()
            mapList.toList().forEachIndexed { index, (_, sameCountryServers) ->
                val secondNodes = mutableListOf<BaseNode>()
                sameCountryServers.forEach {
                    val node = SecondNode(it.isSelect, it, index)
                    // Uses BaseServer equality to flag the fastest server inside its group.
                    if (bestServer == it) node.fast = true
                    secondNodes.add(node)
                }
                // No pro group is created with true as its first argument.
                val firstNode = FirstNode(
                    false,
                    secondNodes,
                    sameCountryServers[0].country
                )
                firstNode.expanded = false
                proProxyNodeList.add(firstNode)
            }
            proNodesLive.postValue(proProxyNodeList)
            proFastServerLive.postValue(bestServer)
            AdLogger.log("finally pro node list：${proProxyNodeList}")
        }
    }

    /**
     * Reads the encrypted cache first. Any exception there falls through to the bundled asset, but
     * only FileNotFoundException is logged.
     */
    private fun parseLocalVpsDataAsync(scope: CoroutineScope) = scope.async {
        try {
            val inputStream = app.openFileInput("LOCAL_PROXY_FILE_NAME")
            inputStream.use {
                val jsonBytes = D101CryptUtils.decryptData(it.readBytes())
                val jsonString = jsonBytes.decodeToString()
                AdLogger.log("Locally - Use the ProxyData saved locally")
                return@async Result.Success(
                    GsonUtils.gsonCreator.fromJson<ProxyDataBean>(
                        jsonString,
                        GsonUtils.getParameterizedType(ProxyDataBean::class.java)
                    )
                )
            }
        } catch (e: Exception) {
            if (e is FileNotFoundException) AdLogger.log("Local Proxy data is null")
        }

        AdLogger.log("Built-in - No files locally, use the built-in ProxyData of the application")
        try {
            val inputStream = app.assets.open("ProxyData")
            inputStream.use {
                val jsonBytes = D101CryptUtils.decryptData(it.readBytes())
                val jsonString = jsonBytes.decodeToString()
                return@async Result.Success(
                    GsonUtils.gsonCreator.fromJson<ProxyDataBean>(
                        jsonString,
                        GsonUtils.getParameterizedType(ProxyDataBean::class.java)
                    )
                )
            }
        } catch (e: Exception) {
        }
        // Reached when the bundled asset cannot be opened, decrypted or parsed, since that
        // exception is swallowed.
        AdLogger.log("Built-in Proxy data is null")
        Result.Error(0, "open built-in proxy file fail!")
    }

    /** Request the server list again in the background*/
    fun refreshServer() = globalScope.launch(Dispatchers.IO) {
        requestVps()
    }

    /** Refresh the servers only while the VPN is idle*/
    fun refreshWhenIdle() {
        // When the VPN is not idle this does nothing, and refreshEnabled stays unchanged.
        val isIdle = ProxyStatus.isIdle()
        if (isIdle) {
            refreshEnabled = false
            refreshServer()
        }
    }
}
