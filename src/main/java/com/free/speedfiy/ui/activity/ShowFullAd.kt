/*
 * Shows a full-screen ad on the home screen, then starts the proxy either when the ad closes or
 * immediately.
 */
package com.free.speedfiy.ui.activity

import log.AdLogger
import ad.AdConfig
import callback.FullScreenCallbackAdapter
import com.google.android.gms.ads.interstitial.InterstitialAd

// 显示大广告
suspend fun showFullAdThenStartProxy(adConfig: AdConfig, activity: HomeActivity): Any? {
    AdLogger.log("HomeActivity >>> showFullAd() ---> location：${adConfig.location}, type：${adConfig.type}，id: ${adConfig.id}, priority：${adConfig.priority}")
    // "int" returns the interstitial and leaves the proxy start to the close callback, while other
    // types start it now.
    return when (adConfig.type) {
        "int" -> {
            (adConfig.ad as InterstitialAd).also { interstitialAd ->
                interstitialAd.show(activity)
                interstitialAd.fullScreenContentCallback =
                    FullScreenCallbackAdapter(ShowFullAdCloseCallback(activity))
            }
        }

        else -> {
            activity.viewModel.startProxy()
        }
    }
}
