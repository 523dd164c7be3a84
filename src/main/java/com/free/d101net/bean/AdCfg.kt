/*
 * Groups a placement name, an on/off flag and a nullable list of AdInfo entries.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class AdCfg(
    val adInfo: List<AdInfo>?,
    val adPlace: String,
    val adState: Boolean
)
