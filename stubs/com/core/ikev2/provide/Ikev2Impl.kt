// Stand-in for com.core.ikev2.provide.Ikev2Impl (the maker's IKEv2 engine library): its provider
// "connects" by opening a TCP connection to the endpoint (com.core.provide.ProxyTunnel).
package com.core.ikev2.provide

import com.core.provide.ProxyProvider

object Ikev2Impl {
    val provider: ProxyProvider = object : ProxyProvider("ikev2") {}
}
