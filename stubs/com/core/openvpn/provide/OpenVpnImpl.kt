// Stand-in for com.core.openvpn.provide.OpenVpnImpl (the maker's OpenVPN engine library): its provider
// "connects" by opening a TCP connection to the endpoint (com.core.provide.ProxyTunnel).
package com.core.openvpn.provide

import com.core.provide.ProxyProvider

object OpenVpnImpl {
    val provider: ProxyProvider = object : ProxyProvider("openvpn") {}
}
