// Stand-in for com.core.ikev2.provide.Ikev2CertHelper (the maker's IKEv2 engine library): keeps the
// IKEv2 credentials it is given.
package com.core.ikev2.provide

object Ikev2CertHelper {
    @Volatile
    var password: String? = null
        private set

    @Volatile
    var serverAddress: String? = null
        private set

    @Volatile
    var username: String? = null
        private set

    @Volatile
    var region: String = ""
        private set

    fun savePassword(password: String?) {
        this.password = password
    }

    fun saveServerAddress(serverAddress: String?) {
        this.serverAddress = serverAddress
    }

    fun saveUsername(username: String?) {
        this.username = username
    }

    fun saveRegion(region: String) {
        this.region = region
    }
}
