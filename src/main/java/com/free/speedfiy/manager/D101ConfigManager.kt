package com.free.speedfiy.manager

import ad.AdConfig
import ad.AdStatus
import com.free.d101ads.AdManager
import com.free.d101base.expand.sp
import com.free.d101base.utils.GsonUtils
import com.free.d101net.api.fetchConfig
import com.free.d101net.bean.ConfigBean
import com.free.d101net.bean.ConnectProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import log.AdLogger
import result.Result

/**
 * 远程配置管理: fetches ConfigBean, keeps the last one (in memory and as JSON in sp, so the next
 * start has it before the network answers) and stores the values the app reads from sp.
 */
object D101ConfigManager {

    private const val KEY_CONFIG_JSON = "CONFIG_JSON"

    /** The last config, from the backend or from sp. */
    private val config = MutableStateFlow<ConfigBean?>(null)

    /** When the last successful fetch ended (ms); 0 before the first one. */
    @Volatile
    private var fetchedAt = 0L

    private val requestMutex = Mutex()

    /** Fetches the config; on success keeps it, stores its values and hands the ad places to AdManager. */
    suspend fun requestConfig(): Result<ConfigBean> = withContext(Dispatchers.IO) {
        requestMutex.withLock { fetch() }
    }

    /** Requests again unless a fetch ended within the current config's interval. */
    suspend fun refreshConfig() = withContext(Dispatchers.IO) {
        requestMutex.withLock {
            val interval = (config.value?.configData?.configInterval ?: 0) * 1000L
            if (fetchedAt == 0L || System.currentTimeMillis() - fetchedAt >= interval) fetch()
        }
    }

    private suspend fun fetch(): Result<ConfigBean> {
        val result = fetchConfig()
        when (result) {
            is Result.Success -> {
                val bean = result.data
                AdLogger.log("config: $bean")
                saveConfig(bean)
                fetchedAt = System.currentTimeMillis()
                config.value = bean
                applyAdConfig(bean)
            }

            is Result.Error -> AdLogger.log("request config fail, code: ${result.code}, msg: ${result.msg}")
        }
        return result
    }

    /**
     * Requests the config every ConfigData.configInterval seconds of the current config. A new
     * config restarts the wait with its interval; an interval <= 0 stops refreshing until a config
     * with a positive one arrives.
     */
    fun startConfigJob(scope: CoroutineScope): Job = scope.launch(Dispatchers.IO) {
        config.filterNotNull().collectLatest { bean ->
            val interval = bean.configData?.configInterval ?: 0
            if (interval <= 0) return@collectLatest
            while (true) {
                delay(interval * 1000L)
                requestConfig()
            }
        }
    }

    /** The last config (memory, else the one stored in sp); re-applies its ad places to AdManager. */
    suspend fun loadConfig(): ConfigBean? = withContext(Dispatchers.IO) {
        val bean = currentConfig()
        if (bean != null) applyAdConfig(bean)
        bean
    }

    /** Connect profiles of the current config; empty when there is none. */
    fun connectProfiles(): List<ConnectProfile> = currentConfig()?.connectProfile ?: emptyList()

    private fun currentConfig(): ConfigBean? {
        config.value?.let { return it }
        val json = sp.getString(KEY_CONFIG_JSON, null) ?: return null
        return try {
            GsonUtils.gson.fromJson(json, ConfigBean::class.java)?.also { config.compareAndSet(null, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun saveConfig(bean: ConfigBean) {
        sp.edit().apply {
            putString(KEY_CONFIG_JSON, GsonUtils.gson.toJson(bean))
            putString("USER_LEVEL", bean.alias)
            bean.configData?.let {
                putInt("AD_SHOW_TIME", it.adShowTime)
                putBoolean("EXTRA_SHOW_AD", it.showExtra)
                putBoolean("IS_BLOCK_SELF", it.isBlockSelf)
                putString("PRIORITY_COUNTRY", it.region)
                putInt("START_ANIM_LIMIT", it.startLimit)
                putInt("PROXY_LIMIT", it.vpnDailyFlow)
                putInt("PROXY_LIMIT_TIME", it.vpnLimitTime)
            }
            bean.updateData?.let {
                putInt("UPDATE_VER", it.version)
                putInt("UPDATE_TYPE", it.isForce)
                putString("UPDATE_MESSAGE", it.message)
                putString("UPDATE_PKG", it.pkgName)
            }
            apply()
        }
    }

    /** Ad places of the config -> AdManager: place name -> its state and ad units. */
    private suspend fun applyAdConfig(bean: ConfigBean) {
        val data = bean.configData ?: return
        val places = data.adConfig.orEmpty().associate { cfg ->
            cfg.adPlace to AdStatus(
                cfg.adState,
                cfg.adInfo.orEmpty().map { AdConfig(cfg.adPlace, it.adType, it.adID, it.platform, it.weight) }
            )
        }
        AdManager.init(data.nativeClickLimit, places)
    }
}
