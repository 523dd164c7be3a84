/*
 * Carries one server's ping report: IP, float ping time, usage, country and alias.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class UploadPingBean(
    val serverIp: String,
    val pingTime: Float,
    val usage: Int,
    val serverCountry: String,
    val serverAlias: String,
)
