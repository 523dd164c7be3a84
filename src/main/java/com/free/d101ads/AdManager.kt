/*
 * Loads ads for named placements through an ordered fallback chain and hands loaded ads out for
 * display. load starts a coroutine in adScope that skips subscribed devices, decides from a daily
 * show count whether admob interstitial and open ads may load, then starts each placement in
 * parallel. loadImpl turns a placement's configs into a queue, and executeLoad takes one config at
 * a time and passes it to a type-specific loader. A failure callback calls executeLoad again with
 * the rest of the queue, while a success callback stores the ad and adds it to the pool. show and
 * queryExtra read from that pool, and loadStatus is the per-place in-progress flag shared by all
 * these coroutines.
 */
package com.free.d101ads

import log.AdLogger
import util.ShowTimeHelper
import com.free.d101ads.base.BaseAdManager
import com.free.d101ads.common.adScope
import com.free.d101base.expand.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ad.AdConfig
import callback.AdLoadCallback
import admob.AdmobBannerAd
import admob.AdmobInterAd
import admob.AdmobNativeAd
import admob.AdmobOpenAd
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

object AdManager : BaseAdManager() {

    /**
     * When true for user level "C" or "Organic", show returns null for AD_START and AD_CONNECT,
     * and queryExtra returns null; other places are still served.
     */
    var vpnConnecting = false
    /**
     * Recomputed on every load call; when false, loadImpl drops admob "int" and "open" configs,
     * and all other types still load.
     */
    private var showAll: Boolean = true

    /**
     * A place is true while its fallback chain runs, and becomes false on any loader success or
     * when the queue runs out; a missing key counts as not loading.
     */
    private val loadStatus: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()

    /**
     * True both when placeConfigs is null and when it holds no places.
     */
    fun isAdMapEmpty(): Boolean {
        return BaseAdManager.placeConfigs?.isEmpty() ?: true
    }

    override fun load(vararg adPlaces: String): Job {
        return adScope.launch {
            // A subscribed device loads nothing, and loadStatus is left untouched.
            if (sp.getBoolean("PROXY_SUBS_PRO", false)) {
                AdLogger.d("this device subscribed,do not load any ad")
                return@launch
            }

            // A missing level defaults to "C", so such users fall under the daily cap.
            val level = sp.getString("USER_LEVEL", "C")
            if(level == "Organic" || level == "C"){
                // The default of the current time makes a missing record count as today, so the
                // counter is not reset on first run.
                val lastTime = sp.getLong("LAST_SHOW_AD_TIME", System.currentTimeMillis())// 上一次展示广告时间
                val adShowTimes = sp.getInt("AD_SHOW_TIME", 99)// 每日广告展示次数
                var adShowedTimes = sp.getInt("AD_SHOWED_TIMES", 0)// 今日已展示过广告次数
                // 如果上一次展示不是今天
                if (!ShowTimeHelper.isToday(lastTime)) {
                    sp.edit().putInt("AD_SHOWED_TIMES", 0).apply() // 重置
                    sp.edit().putLong("LAST_SHOW_AD_TIME", System.currentTimeMillis()).apply()
                    adShowedTimes = 0
                }
                // The cap is inclusive: with AD_SHOW_TIME 5, five shows still give true and only a
                // sixth gives false; the default cap is 99.
                showAll = adShowedTimes <= adShowTimes
            }else{
                showAll = true
            }

            AdLogger.d("isShowAll=$showAll true means show all type ad, false means just show nav or ban")
            // Each place loads in its own async; awaitAll returns once every chain has issued its
            // current request or run out, not when the ads arrive, because results come later
            // through callbacks.
            adPlaces.map {
                async {
                    // A place whose chain is already running (true) is skipped, and so is a place
                    // whose pool already holds an ad.
                    if (loadStatus[it] == false || loadStatus[it] == null) {
                        // 如果放置的 ad 不为空: 说明不需要去 load 广告了
                        if (checkPlaceHaveAdInPool(it) == null) {
                            loadImpl(it)
                        }
                    }
                }
            }.awaitAll()
        }
    }

    /**
     * Banner step of the chain: adConfigs is the same queue executeLoad polls, so a retry after a
     * null placeId or a failure goes on with the next config. Success stores the ad on adConfig,
     * clears the place's flag and pools the ad in a new coroutine, because the callback cannot
     * suspend.
     */
    private suspend fun loadAdmobBannerImpl(adConfig: AdConfig, adConfigs: LinkedList<AdConfig>, adPlace: String) {
        withContext(Dispatchers.IO){
            if (adConfig.getPlaceId() == null) {
                AdLogger.d("AdManager >>> loadAdmobBannerImpl() ---> Admob banner ad placeId is null")
                executeLoad(adConfigs, adPlace)
                return@withContext
            }

            val ad = AdmobBannerAd(object : AdLoadCallback {
                override fun onSuccess(t: Any) {
                    adConfig.setAd(t)
                    loadStatus[adPlace] = false
                    AdLogger.d("AdManager >>> loadAdmobNavImpl() ---> $adPlace :Admob banner load success!!!")
                    adScope.launch {
                        addAdToPool(adPlace, adConfig)
                    }
                }

                override fun onFail(code: Int?, msg: String?) {
                    AdLogger.d("AdManager >>> loadAdmobNavImpl() ---> $adPlace :Admob nav load fail, error code= $code, error message= $msg!!!")
                    adScope.launch {
                        executeLoad(adConfigs, adPlace)
                    }
                }

                override fun onClick() {

                }
            })

            // ad.load is called on the main thread; immediate skips a re-dispatch when the caller
            // is already on it.
            withContext(Dispatchers.Main.immediate) {
                ad.load(adConfig.getPlaceId())
                AdLogger.d("AdManager >>> loadAdmobBannerImpl() ---> start load $adPlace ad and ad type is ${adConfig.getAdType()}")
            }
        }

    }

    /**
     * Interstitial step, reached only if showAll was true when loadImpl built the queue; on
     * failure it continues the chain like the banner step.
     */
    private suspend fun loadAdmobInterImpl(adConfig: AdConfig, adConfigs: LinkedList<AdConfig>,adPlace: String) {
        withContext(Dispatchers.IO){
            if (adConfig.getPlaceId() == null) {
                AdLogger.d("AdManager >>> loadAdmobInterImpl() ---> Admob inter ad placeId is null")
                executeLoad(adConfigs, adPlace)
                return@withContext
            }

            val ad = AdmobInterAd(object : AdLoadCallback {
                override fun onSuccess(t: Any) {
                    adConfig.setAd(t)
                    loadStatus[adPlace] = false
                    AdLogger.d("AdManager >>> loadAdmobInterImpl() ---> $adPlace :Admob inter load success!!!")
                    adScope.launch {
                        addAdToPool(adPlace, adConfig)
                    }
                }

                override fun onFail(code: Int?, msg: String?) {
                    AdLogger.d("AdManager >>> loadAdmobInterImpl() ---> $adPlace :Admob inter load fail, error code= $code, error message= $msg!!!")
                    adScope.launch {
                        executeLoad(adConfigs, adPlace)
                    }
                }

                override fun onClick() {

                }
            })

            withContext(Dispatchers.Main.immediate) {
                ad.load(adConfig.getPlaceId())
                AdLogger.d("AdManager >>> loadAdmobInterImpl() ---> start load $adPlace ad and ad type is ${adConfig.getAdType()}")
            }
        }
    }

    /**
     * Native step; besides a null placeId, it also skips to the next config when
     * BaseAdManager.navAllowed is false.
     */
    private suspend fun loadAdmobNavImpl(adConfig: AdConfig, adConfigs: LinkedList<AdConfig>,adPlace: String) {
        withContext(Dispatchers.IO){
            // Checked before placeId, so a blocked nav config is skipped even if its id is set.
            if (!BaseAdManager.navAllowed) {
                AdLogger.d("AdManager >>> loadAdmobNavImpl() ---> Admob nav click num more than limit!")
                executeLoad(adConfigs, adPlace)
                return@withContext
            }
            if (adConfig.getPlaceId() == null) {
                AdLogger.d("AdManager >>> loadAdmobNavImpl() ---> Admob nav ad placeId is null")
                executeLoad(adConfigs, adPlace)
                return@withContext
            }

            val ad = AdmobNativeAd(object : AdLoadCallback {
                override fun onSuccess(t: Any) {
                    adConfig.setAd(t)
                    loadStatus[adPlace] = false
                    AdLogger.d("AdManager >>> loadAdmobNavImpl() ---> $adPlace :Admob nav load success!!!")
                    adScope.launch {
                        addAdToPool(adPlace, adConfig)
                    }
                }

                override fun onFail(code: Int?, msg: String?) {
                    AdLogger.d("AdManager >>> loadAdmobNavImpl() ---> $adPlace :Admob nav load fail, error code= $code, error message= $msg!!!")
                    adScope.launch {
                        executeLoad(adConfigs, adPlace)
                    }
                }

                // Clicks are passed to noteNavClick in a new coroutine, since this callback is not
                // suspending.
                override fun onClick() {
                    AdLogger.d("AdManager >>> loadAdmobNavImpl() ---> Admob nav ad click")
                    adScope.launch {
                        noteNavClick()
                    }
                }
            })

            withContext(Dispatchers.Main.immediate) {
                ad.load(adConfig.getPlaceId())
                AdLogger.d("AdManager >>> loadAdmobNavImpl() ---> start load $adPlace ad and ad type is ${adConfig.getAdType()}")
            }
        }

    }

    /**
     * Open-ad step, reached only when showAll allowed admob "open" configs; it follows the same
     * success and failure handling as the other steps.
     */
    private suspend fun loadAdmobOpenImpl(adConfig: AdConfig, adConfigs: LinkedList<AdConfig>, adPlace: String) {
        withContext(Dispatchers.IO){
            if (adConfig.getPlaceId() == null) {
                AdLogger.d("AdManager >>> loadAdmobOpenImpl() ---> Admob open ad placeId is null")
                executeLoad(adConfigs, adPlace)
                return@withContext
            }

            val ad = AdmobOpenAd(object : AdLoadCallback {
                override fun onSuccess(t: Any) {
                    adConfig.setAd(t)
                    loadStatus[adPlace] = false
                    AdLogger.d("AdManager >>> loadAdmobOpenImpl() ---> $adPlace :Admob open load success!!!")
                    adScope.launch {
                        addAdToPool(adPlace, adConfig)
                    }
                }

                override fun onFail(code: Int?, msg: String?) {
                    AdLogger.d("AdManager >>> loadAdmobOpenImpl() ---> $adPlace :Admob open load fail, error code= $code, error message= $msg!!!")
                    adScope.launch {
                        executeLoad(adConfigs, adPlace)
                    }
                }

                override fun onClick() {

                }
            })

            withContext(Dispatchers.Main.immediate) {
                ad.load(adConfig.getPlaceId())
                AdLogger.d("AdManager >>> loadAdmobOpenImpl() ---> start load $adPlace ad and ad type is ${adConfig.getAdType()}")
            }
        }

    }

    /**
     * A place with no config returns without touching loadStatus, and so does a place whose config
     * is not loadable.
     */
    private suspend fun loadImpl(adPlace: String) {
        withContext(Dispatchers.IO) {
            // 根据放置位的配置, 去遍历请求每一个广告
            placeConfigs?.get(adPlace)?.let { adPlaceConfig ->
                if (!adPlaceConfig.isLoadable()) {
                    AdLogger.d("AdManager >>> loadImpl() ---> adPlace= $adPlace No need to load ads，adStatus= ${adPlaceConfig.isLoadable()}")
                    return@withContext
                }

                adPlaceConfig.getAdConfigs()?.let { adConfigs ->
                    LinkedList<AdConfig>().apply {
                        val tempAdConfigs = mutableListOf<AdConfig>()
                        adConfigs.forEach {
                            // 不展示全部类型时, 跳过 admob 的插屏和开屏
                            if (showAll || it.getPlatform() != "admob"
                                || it.getAdType() != "int" && it.getAdType() != "open") {
                                tempAdConfigs.add(it)
                            }
                        }
                        addAll(tempAdConfigs)
                        executeLoad(this,adPlace)
                    }
                }

            }
        }
    }

    /**
     * Runs one step of the chain; the loaders and their fail callbacks call it again until a load
     * succeeds or the queue is empty.
     */
    private suspend fun executeLoad(adConfigs: LinkedList<AdConfig>, adPlace: String) {
        withContext(Dispatchers.IO){
            if (adConfigs.isEmpty()) {
                AdLogger.d("AdManager >>> executeLoad() ---> $adPlace's all ad load fail !!!")
                // An exhausted queue clears the flag, so a later load call can start a new chain
                // for the place.
                loadStatus[adPlace] = false
                return@withContext
            }

            // Set before polling, so a concurrent load call sees the chain as running.
            loadStatus[adPlace] = true
            // poll removes the head, so configs are tried in the order getAdConfigs returned them,
            // each at most once per chain.
            val adConfig = adConfigs.poll()
            if (adConfig?.getPlatform() == "admob") {
                when (adConfig.getAdType()) {
                    "ban" -> {
                        loadAdmobBannerImpl(adConfig, adConfigs, adPlace)
                    }

                    "int" -> {
                        loadAdmobInterImpl(adConfig, adConfigs, adPlace)
                    }

                    "nav" -> {
                        loadAdmobNavImpl(adConfig, adConfigs, adPlace)
                    }

                    "open" -> {
                        loadAdmobOpenImpl(adConfig, adConfigs, adPlace)
                    }

                    // An unknown type is skipped, so the chain goes on with the next config.
                    else -> executeLoad(adConfigs, adPlace)
                }
            } else if (adConfig?.getPlatform()   == "facebook") {
                // No facebook loader here: the chain goes on with the next config.
                executeLoad(adConfigs, adPlace)
            }
        }

    }

    /**
     * Returns the pooled AD_CONNECT ad only if it is enabled and holds a loaded ad; unlike show,
     * it starts no reload.
     */
    override suspend fun queryExtra(): AdConfig?{
        val userLevel = sp.getString("USER_LEVEL", "C")
        if(vpnConnecting && (userLevel == "C" || userLevel == "Organic")){
            AdLogger.d("A or C userLevel no show Ad with Vpn connecting")
            return null
        }

        if (hasAdsForPlace("AD_CONNECT")) {
            val adConfig = getAdFromPool("AD_CONNECT")
            if (adConfig != null && adConfig.isEnabled() && adConfig.getAd()!=null) {
                return adConfig
            }
        }
        return null
    }

    /**
     * An empty pool starts a load and returns null; otherwise the place is reloaded and the config
     * is returned only when it is enabled and has an ad.
     */
    override suspend fun show(adPlace: String): AdConfig? {
        var result: AdConfig? = null
        val userLevel = sp.getString("USER_LEVEL", "C")
        if(vpnConnecting && (userLevel == "C" || userLevel == "Organic")){
            AdLogger.d("A or C userLevel no show Ad with Vpn connecting")
            if (adPlace == "AD_START" || adPlace == "AD_CONNECT") {
                return null
            }
        }
        val adConfig = this.getAdFromPool(adPlace)
        //全部广告显示完毕后重新加载
        if(adConfig == null){
            // load returns a Job that is not joined, so loading runs in the background and this
            // call returns at once.
            AdManager.load(adPlace)
            return null
        }
        if (adConfig.isEnabled() && adConfig.getAd() != null) {
            // The reload uses the config's own place, which replenishes the pool after this ad is
            // taken.
            AdManager.load(adConfig.getPlace())
            result = adConfig
        } else {
            AdManager.load(adConfig.getPlace())
        }
        return result
    }
}
