/*
 * Holds five nullable strings (dcity, dip, dregion, dcountry, dlocation), any of which may be
 * absent.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class IpDataBean(
    val dcity: String?,
    val dip: String?,
    val dregion: String?,
    val dcountry: String?,
    val dlocation: String?
)
