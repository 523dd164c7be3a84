/*
 * Describes one ad entry by adID, adType, platform, weight and closeSize.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class AdInfo(
    val adID: String,
    val adType: String,
    val closeSize: Int,
    val platform: String,
    val weight: Int
)
