/*
 * Holds proxy login details and the pieces of an OpenVPN client profile, each object created
 * lazily on first access and then reused. Callers fill OpenVpnConfig through its setters and then
 * call buildConfig to get the full profile text.
 */
package com.free.d101base.utils

class ProxyCertSet {
    class ProxyAuth {
        /**
         * 服务器地址
         * */
        var serverAddress: String? = null

        /**
         * 用户名
         * */
        var username: String? = null

        /**
         * 密码
         * */
        var password: String? = null
        var region = ""
    }

    class OpenVpnConfig {
        /**
         * CA证书
         * */
        private var ca: String? = null

        /**
         * 客户端证书
         * */
        private var cert: String? = null

        /**
         * 客户端私钥
         * */
        private var key: String? = null

        /**
         * tls-auth 静态密钥
         * */
        private var tlsAuth: String? = null

        fun buildConfig(): String {
            // Appends inline ca, cert, key and tls-auth blocks after TEMPLATE; Kotlin string
            // concatenation renders any field left null as the literal text null.
            return TEMPLATE + "<ca>\n" + ca + "\n</ca>\n" +
                    "<cert>\n" + cert + "\n</cert>\n" +
                    "<key>\n" + key + "\n</key>\n" +
                    "key-direction 1" + "\n" +
                    "<tls-auth>\n#\n" + "# 2048 bit OpenVPN static key\n" + "#\n" + tlsAuth + "\n</tls-auth>\n"
        }

        fun setCa(ca: String?) {
            this.ca = ca
        }

        fun setCert(cert: String?) {
            this.cert = cert
        }

        fun setKey(key: String?) {
            this.key = key
        }

        fun setTlsAuth(tlsAuth: String?) {
            this.tlsAuth = tlsAuth
        }

        companion object {
            /**
             * Fixed client options: a single connect retry, a tun device, SHA256 auth, AES-128-CBC
             * and TLS 1.2 as the minimum.
             */
            const val TEMPLATE: String =
                "client\n\nconnect-retry 1\nconnect-retry-max 1\nresolv-retry 60\n\ndev tun\nnobind\npersist-tun\n" +
                        "remote-cert-tls server\nauth SHA256\ncipher AES-128-CBC\ntls-client\ntls-version-min 1.2\n" +
                        "tls-cipher TLS-DHE-RSA-WITH-AES-128-GCM-SHA256\nsetenv opt block-outside-dns\nverb 4\n"
        }
    }

    private val authLazy = lazy { ProxyAuth() }
    val auth: ProxyAuth by authLazy

    private val vpnLazy = lazy { OpenVpnConfig() }
    val vpnConfig: OpenVpnConfig by vpnLazy
}
