/*
 * Handles a back press by first trying to show an extra full-screen ad and then running
 * defaultDeal. backPressed reads the EXTRA_SHOW_AD preference and queries AdManager on the Default
 * dispatcher. If the flag is off or no ad is returned, it runs defaultDeal on the main thread.
 * Otherwise showExtraFullAd switches to main, and only an ad of type "int" is shown, as an
 * InterstitialAd.
 */
package com.free.d101ads.adapter

import android.app.Activity
import androidx.lifecycle.LifecycleCoroutineScope
import log.AdLogger
import com.free.d101ads.AdManager
import com.free.d101base.expand.sp
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ad.AdConfig
import callback.FullScreenCallbackAdapter

/**
 * 设置额外广告展示
 */
class ForExtraCheckAdapter(
    private val lifecycleScope : LifecycleCoroutineScope,
    private val showTarget : Activity, private val defaultDeal : () -> Unit) {

    fun backPressed() = lifecycleScope.launch(Dispatchers.Default) {
        // A missing key reads as true, so the extra ad is tried unless the flag is stored as
        // false.
        val isShowNet = sp.getBoolean("EXTRA_SHOW_AD", true)
        if (!isShowNet) {
            withContext(Dispatchers.Main.immediate) { defaultDeal() }
            return@launch
        }
        val ad = AdManager.queryExtra()
        if (ad == null) {
            withContext(Dispatchers.Main.immediate) { defaultDeal() }
            return@launch
        }
        showExtraFullAd(ad)
    }

    private suspend fun showExtraFullAd(ad: AdConfig) =
        withContext(Dispatchers.Main.immediate) {
            AdLogger.log(
                "ForExtraCheckAdapter >>> showExtraFullAd() ---> location：${ad.location}, type：${ad.type}，id: ${ad.id}, priority：${ad.priority}",
            )
            // Any other type skips showing and goes straight to defaultDeal.
            if (ad.type == "int") {
                (ad.adObject as InterstitialAd).apply {
                    show(showTarget)
                    // For a shown ad, defaultDeal is not called directly but is left to the lambda
                    // given to FullScreenCallbackAdapter.
                    fullScreenContentCallback = FullScreenCallbackAdapter {
                        defaultDeal()
                    }
                }
            } else {
                defaultDeal()
            }
        }

}
