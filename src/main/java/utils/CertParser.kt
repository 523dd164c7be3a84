/*
 * Turns the cert text into the OpenVPN config and the IKEv2 credentials; each has its own entry
 * point, and both can be called on the same text. Blocks are found with non-greedy regexes. The
 * credential lines are read only after every recognised block has been removed, so a matching line
 * inside a block is not taken for a setting.
 */
package utils

import com.free.d101base.utils.ProxyCertSet

/**
 * Parses the cert text. Format: the OpenVPN parts as tag blocks
 * `<ca>..</ca>`, `<cert>..</cert>`, `<key>..</key>`, `<tls-auth>..</tls-auth>` (the block body,
 * trimmed; `#` comment lines in tls-auth are dropped, buildConfig writes its own), and the IKEv2
 * credentials as lines outside the blocks: `ikev2_server=`, `ikev2_user=`, `ikev2_pass=`,
 * `ikev2_region=` (the value is the rest of the line, trimmed). A missing part stays null ("" for
 * region).
 */
object CertParser {

    fun parseOpenVpnCert(text: String): ProxyCertSet.OpenVpnConfig {
        return ProxyCertSet.OpenVpnConfig().apply {
            setCa(block(text, "ca"))
            setCert(block(text, "cert"))
            setKey(block(text, "key"))
            // Lines whose first non-blank character is # are dropped, and the rest are rejoined
            // with \n and trimmed. A missing block stays null through the safe calls.
            setTlsAuth(block(text, "tls-auth")?.lines()
                ?.filterNot { it.trimStart().startsWith("#") }
                ?.joinToString("\n")
                ?.trim())
        }
    }

    fun parseIkev2Auth(text: String): ProxyCertSet.ProxyAuth {
        val outside = BLOCK.replace(text, "")
        return ProxyCertSet.ProxyAuth().apply {
            serverAddress = value(outside, "ikev2_server")
            username = value(outside, "ikev2_user")
            password = value(outside, "ikev2_pass")
            region = value(outside, "ikev2_region") ?: ""
        }
    }

    /**
     * The backreference makes a block end at a closing tag of its own kind, and the lazy .*? makes
     * it end at the first such tag.
     */
    private val BLOCK = Regex("<(ca|cert|key|tls-auth)>.*?</\\1>", RegexOption.DOT_MATCHES_ALL)

    private fun block(text: String, tag: String): String? =
        Regex("<$tag>(.*?)</$tag>", RegexOption.DOT_MATCHES_ALL).find(text)
            ?.groupValues?.get(1)?.trim()

    /**
     * The first matching line wins, and only the first = splits it. For example, ikev2_pass=a=b
     * gives a=b, and ikev2_pass= gives an empty string, not null.
     */
    private fun value(text: String, name: String): String? =
        text.lineSequence()
            .map { it.trim() }
            .firstOrNull { it.startsWith("$name=") }
            ?.substringAfter('=')
            ?.trim()
}
