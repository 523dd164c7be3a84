// Stand-in for com.core.openvpn.provide.OpenCertHelper (the maker's OpenVPN engine library): keeps the
// OpenVPN certificate set it is given.
package com.core.openvpn.provide

import com.free.d101base.utils.ProxyCertSet

object OpenCertHelper {
    @Volatile
    var config: ProxyCertSet.OpenVpnConfig? = null
        private set

    fun saveCert(config: ProxyCertSet.OpenVpnConfig) {
        this.config = config
    }
}
