package com.free.d101net.bean

import androidx.annotation.Keep

/**
 * One VPN server of ProxyDataBean. Every field has a default, so Gson (through the no-arg
 * constructor) keeps the defaults for keys missing from the JSON. ping and isSelect are set by the app.
 */
@Keep
data class BaseServer(
    val host: String = "",
    var ping: Float = 0f,
    val load: Float = 0f,
    val country: String = "",
    val alisa_name: String = "",
    val osType: Int = 0,
    var isSelect: Boolean = false,
    val group_name: String? = null,
    val country_name: String = "",
    val oports: String = "",
    val tports: String = "",
)
