/*
 * Carries three integer subscription settings: daily count, interval and plan.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class SubsData(
    val subsDailyNum: Int,
    val subsInterval: Int,
    val subsPlan: Int,
)
