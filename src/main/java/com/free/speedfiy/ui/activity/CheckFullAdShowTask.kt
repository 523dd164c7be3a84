/*
 * Returns null when AdManager has no ad for the AD_CONNECT place, otherwise whatever
 * AdManager.show returns for that place.
 */
package com.free.speedfiy.ui.activity

import ad.AdConfig
import com.free.d101ads.AdManager

class CheckFullAdShowTask {
    suspend fun run(): AdConfig? {
        return if (!AdManager.hasAdsForPlace("AD_CONNECT")) null
        else {
            AdManager.show("AD_CONNECT")
        }
    }
}
