/*
 * Carries integer limits and intervals, two flags and a region string, plus a nullable list of
 * AdCfg placement settings.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class ConfigData(
    val adConfig: List<AdCfg>?,
    val configInterval: Int,
    val nativeClickLimit: Int,
    val region: String,
    val showExtra: Boolean,
    val isBlockSelf: Boolean,
    val adShowTime: Int,
    val startLimit: Int,
    val vpnDailyFlow: Int,
    val vpnLimitTime: Int
)
