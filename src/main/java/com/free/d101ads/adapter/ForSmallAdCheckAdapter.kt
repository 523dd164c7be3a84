/*
 * Polls once a second for a small ad for one place and passes the ad that AdManager shows, or
 * null, to dealShow. Creating the adapter registers it as a lifecycle observer. ON_RESUME starts a
 * polling run and ON_STOP cancels it. ON_DESTROY unregisters the adapter. The adShowing flag and
 * checkJob are shared between the polling coroutine and the stop path.
 */
package com.free.d101ads.adapter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.OnLifecycleEvent
import log.AdLogger
import com.free.d101ads.AdManager
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lifecycle.LifecycleListener
import ad.AdConfig

// While the lifecycle is resumed, polls the ad pool for a small ad of the place and hands the result to dealShow
class ForSmallAdCheckAdapter(
    private val lifecycle: Lifecycle,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val placeId: String, // 展⽰點位
    private val dealShow: suspend (AdConfig?) -> Unit
) : LifecycleListener {

    // 判斷是否在展⽰廣告
    @Volatile
    private var adShowing: Boolean = false
    /**
     * Holds only the latest polling job, because each checkSmallAdShow call overwrites it, so
     * stopSmallAdCheck cancels that one alone.
     */
    @Volatile
    private var checkJob: Deferred<AdConfig?>? = null

    init {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        AdLogger.log("ForAdCheckAdapter >>> destroy() ---> ")
        lifecycle.removeObserver(this)
    }

    suspend fun checkSmallAdShow() {
        withContext(Dispatchers.Main) {
            checkJob = async(Dispatchers.Main) {
                // Returns null at once while an earlier shown ad has not been cleared by
                // stopSmallAdCheck, so dealShow then receives null.
                if(adShowing) return@async null
                delay(1000) // Check once a second
                while (true) {
                    AdLogger.log("ForAdCheckAdapter >>> checkSmallAdShow() ---> Loop check pool have small ad?")
                    if(AdManager.hasAdsForPlace(placeId)) {
                        AdLogger.log("ForAdCheckAdapter >>> checkSmallAdShow() ---> There is a small ad")
                        // Set before show, so later resumes skip polling until the stop path
                        // resets it.
                        adShowing = true
                        return@async AdManager.show(placeId)
                    }
                    if(adShowing) return@async null // An ad is already being shown

                    delay(1000)
                }
                @Suppress("UNREACHABLE_CODE")
                null // The loop ends only through a return; this gives the lambda its result type.
            }
            // If the job is cancelled first, await throws CancellationException and dealShow is
            // never reached.
            val result = checkJob?.await()
            dealShow(result)
        }
    }

    suspend fun stopSmallAdCheck() {
        withContext(Dispatchers.IO) {
            checkJob?.cancel()
            // Clearing the flag lets the next ON_RESUME poll again.
            adShowing = false
            checkJob = null
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        lifecycleScope.launch {
            AdLogger.log("ForAdCheckAdapter >>> resume() ---> ")
            checkSmallAdShow()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        lifecycleScope.launch {
            AdLogger.log("ForAdCheckAdapter >>> stop() ---> ")
            stopSmallAdCheck()
        }
    }
}
