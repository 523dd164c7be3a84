// Stand-in for the VPN engines' common provider type (com.core.openvpn.provide / com.core.ikev2.provide,
// the maker's engine libraries). A tunnel needs a device, so an engine here only opens a TCP
// connection to the endpoint (see ProxyTunnel).
package com.core.provide

/**
 * One VPN engine. key names it (the app compares providers by key).
 */
abstract class ProxyProvider(val key: String) {

    /**
     * A new, not yet connected tunnel of this engine. Made before connecting, so another thread can
     * close it (and end a connect in progress).
     */
    fun newTunnel(): ProxyTunnel = ProxyTunnel(key)

    override fun toString(): String = "ProxyProvider($key)"
}
