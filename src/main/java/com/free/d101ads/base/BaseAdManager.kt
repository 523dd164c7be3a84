/*
 * Keeps loaded ads in three shared queues chosen by ad place and enforces a daily cap on
 * navigation clicks. Subclasses store ads with addAdToPool and read them back by peeking
 * (checkPlaceHaveAdInPool) or removing (getAdFromPool). Pools, place settings and click counters
 * live in the companion, so all managers share them, while each instance has its own mutex.
 */
package com.free.d101ads.base

import ad.AdConfig
import ad.AdStatus
import com.free.d101base.expand.sp
import com.free.d101base.expand.getTodayStartMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import log.AdLogger
import java.util.LinkedList

abstract class BaseAdManager {

    companion object {

        /**
         * False while the cap passed to init is zero or less; noteNavClick then neither counts nor
         * blocks.
         */
        private var navLimitActive: Boolean = false

        /**
         * Held only in memory; just the last click time is persisted, so the count restarts at
         * zero with the process.
         */
        private var navClicks = 0
        private var navLimit = 10
        /**
         * Set to false once navClicks reaches navLimit; only resetStatus sets it back to true.
         */
        var navAllowed = true


        /**
         * Each element maps place names to ads, kept sorted by the priority of its first entry,
         * highest first.
         */
        val otherAdPool: LinkedList<HashMap<String, AdConfig>> = LinkedList<HashMap<String, AdConfig>>()
        val connectAdPool: LinkedList<HashMap<String, AdConfig>> = LinkedList<HashMap<String, AdConfig>>()
        val openAdPool: LinkedList<HashMap<String, AdConfig>> = LinkedList<HashMap<String, AdConfig>>()

        /** 放置广告状态  */
        var placeConfigs: Map<String, AdStatus>? = null
            private set

        /** Interstitials are shown at AD_CONNECT, so they sit in the connect pool. */
        fun interstitialList(): LinkedList<HashMap<String, AdConfig>>? = connectAdPool

        /** No place holds reward ads. */
        fun rewardList(): LinkedList<HashMap<String, AdConfig>>? = null

    }

    abstract fun load(vararg adPlaces: String): Job
    abstract suspend fun queryExtra(): AdConfig?
    abstract suspend fun show(adPlace: String): AdConfig?

    private val mutex by lazy {
        Mutex()
    }

    /**
     * Reuses the last map holding this place, so a newer ad replaces the older one. The map is
     * then moved to the tail before the stable sort, so among equal priorities the latest update
     * ends up last.
     */
    suspend fun addAdToPool(
        place: String,
        ad: AdConfig
    ) {
        mutex.withLock {
            val pool = getPoolList(placeToPoolKind(place))

            val placeMaps = pool.filter { it.containsKey(place) }
            val map = if (placeMaps.isEmpty()) {
                // 如果需要，添加一个新的映射
                HashMap<String, AdConfig>()
            } else {
                placeMaps.last()
            }
            map[place] = ad
            if (pool.indexOf(map) == -1) {
                pool.add(map)
            } else {
                // 如果已经存在，移除再重新添加，效果等同于刷新顺序
                pool.remove(map)
                pool.add(map)
            }
            // 根据优先级对集合进行降序排序
            pool.sortByDescending { it.entries.iterator().next().value?.priority }
        }
    }

    /**
     * Unavailable ads also yield null and stay in the pool.
     */
    suspend fun checkPlaceHaveAdInPool(place: String): AdConfig? = withContext(Dispatchers.IO) {
        mutex.withLock {
            val pool = getPoolList(placeToPoolKind(place))
            if (pool.isEmpty()) return@withContext null
            val filtered = pool.filter { it.containsKey(place) }
            AdLogger.log("BaseAdManager >>> checkPlaceHaveAdInPool() ---> filter size is ${filtered.size}")
            if (filtered.isNotEmpty()) {
                // This reads under the mutex, so no add re-sorts the pool meanwhile, and leaves the ad
                // in the pool.
                val current = filtered.last()
                val ad = current[place] ?: return@withContext null
                return@withContext if (ad.isAvailable()) {
                    ad
                } else {
                    // 如果广告不可用，可能需要清理缓存池
                    return@withContext null
                }
            }
            return@withContext null
        }
    }


    /**
     * Skips the mutex and only checks whether the place's pool is non-empty, so AD_HOME reports
     * true when only an AD_REPORT ad is queued.
     */
    fun hasAdsForPlace(place: String): Boolean {
        val pool = getPoolList(placeToPoolKind(place))
        return pool.isNotEmpty()
    }


    /**
     * 获取广告时，从队列头部开始轮询，加锁保证多线程安全
     */
    suspend fun getAdFromPool(place: String): AdConfig? {
        mutex.withLock {
            val pool = getPoolList(placeToPoolKind(place))
            if (pool.isNotEmpty()) {
                while (pool.isNotEmpty()) {
                    // Each polled map leaves the pool for good and only its first entry is read,
                    // whatever its key. The result may therefore be an ad stored for another place
                    // in the same pool, and any other entries in that map are dropped.
                    val sourceHashMap = pool.pollFirst() ?: continue
                    // 只取每个映射的第一项
                    val iterator = sourceHashMap.entries.iterator()
                    if (!iterator.hasNext()) continue
                    val value = iterator.next().value
                    if (value != null) {
                        AdLogger.log("BaseAdManager >>> getAdFromPool() ---> $value")
                        return value
                    }
                }
            }
            return null
        }
    }


    private fun placeToPoolKind(place: String): Int {
        return when (place) {
            // 1: ad_connect 位置
            "AD_CONNECT" -> 1
            // 3: ad_open 位置
            "AD_OPEN", "AD_START" -> 3
            // 2: ad_home、AD_REPORT 等其他位置
            "AD_HOME", "AD_REPORT" -> 2
            else -> 2
        }
    }

    private fun getPoolList(i: Int): LinkedList<HashMap<String, AdConfig>> {
        return when (i) {
            1 -> connectAdPool
            3 -> openAdPool
            else -> otherAdPool
        }
    }

    /**
     * Until this runs, limiting stays off and placeConfigs is null.
     */
    suspend fun init(numPerDay: Int, loadConfig: Map<String, AdStatus>) {
        resetStatus()
        setNavLimit(numPerDay)
        placeConfigs = loadConfig
    }

    private suspend fun resetStatus() {
        withContext(Dispatchers.IO) {
            val lastSaved = sp.getLong("AD_LAST_CLICK_TIME", -1L)
            // A last click at 23:00 yesterday gives a positive difference and resets; a click this
            // morning gives a negative one and keeps the count. No saved time (-1) always resets.
            if (getTodayStartMillis() - lastSaved >= 0) {
                //  按latest click到今天零点的相差时间来判断是否需要reset
                navClicks = 0
                navAllowed = true
            }
        }
    }

    private suspend fun setNavLimit(limit: Int) {
        withContext(Dispatchers.IO) {
            // Leaves the previous navLimit in place.
            if (limit <= 0) {
                navLimitActive = false
                return@withContext
            }
            navLimitActive = true
            navLimit = limit
        }
    }

    suspend fun noteNavClick() {
        withContext(Dispatchers.IO) {
            // 导航点击
            if (!navLimitActive) return@withContext
            if (navLimit <= 0) return@withContext
            // With a limit of 3, the first two calls count up, and the third reaches 3 and blocks
            // navigation. Later calls keep it blocked without counting or saving a time.
            if (navClicks >= navLimit) {
                navAllowed = false
                return@withContext
            }
            navClicks++
            sp.edit().putLong("AD_LAST_CLICK_TIME", System.currentTimeMillis()).apply()
            if (navClicks == navLimit) navAllowed = false
        }
    }


}
