/*
 * Describes one proxy server's status: protocol, ping, host, country, alias and its list of ports.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class ProxyStatusBean(
    val protocol: Int,
    val ping: Int,
    val host: String,
    val portList: List<PortsInfo>,
    val country: String,
    val alias: String,
)
