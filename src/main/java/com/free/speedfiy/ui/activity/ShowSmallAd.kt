/*
 * Places a small ad on the home screen in one of two containers and keeps only the container in
 * use visible.
 */
package com.free.speedfiy.ui.activity

import android.view.View
import androidx.core.view.isVisible
import log.AdLogger
import com.free.d101ads.adapter.NavViewAdapter
import com.google.android.gms.ads.AdView
import ad.AdConfig

suspend fun showSmallAd(adConfig: AdConfig, activity: HomeActivity) {
    AdLogger.log("HomeActivity >>> showSmallAd() ---> location：${adConfig.location}, type：${adConfig.type}，id: ${adConfig.id}, priority：${adConfig.priority}")
    // Types other than "nav" and "ban" are ignored, so neither container changes.
    when (adConfig.type) {
        "nav" -> {
            // Hiding the banner container keeps the native and banner slots mutually exclusive.
            activity.binding.smallAdContainer.visibility = View.VISIBLE
            if (activity.binding.bannerAdContainer.isVisible) {
                activity.binding.bannerAdContainer.visibility = View.GONE
            }
            NavViewAdapter.Builder.create()
                .setStyle(99)
                .setDelay(500)
                .show(adConfig, activity.binding.smallAdContainer)
        }

        "ban" -> {
            try {
                // The cast comes first, so a non-AdView ad throws before any visibility changes
                // and the catch below only prints it.
                val adView = adConfig.ad as AdView
                activity.binding.bannerAdContainer.visibility = View.VISIBLE
                if (activity.binding.smallAdContainer.isVisible) {
                    activity.binding.smallAdContainer.visibility = View.GONE
                }
                activity.binding.bannerAdContainer.addView(adView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
