/*
 * Holds proxy configuration: certificate URL and version, invite and trial settings, three
 * nullable server lists, TCP ports and a tip interval; only the first four fields have defaults.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep //proguard 保持类中字段名/方法名等不被混淆
data class ProxyDataBean(
    val cert_url: String = "",
    val cert_ver: Int = 0,
    val invite_ui: Int = 2,
    val max_trials: Int = 10,
    val pro_servers: List<BaseServer>?,
    val servers: List<BaseServer>?,
    val vip_servers: MutableList<BaseServer>?,
    val tcp_port: MutableList<Int>,
    val tip_intervals: Int,
)
