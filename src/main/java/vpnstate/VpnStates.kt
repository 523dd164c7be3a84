/*
 * Turns a numeric VPN state into a log label that keeps the number, so unexpected codes still
 * show.
 */
package vpnstate

/**
 * Names the VPN state codes for logs, e.g. 100 -> "CONNECTED(100)".
 */
object VpnStates {
    fun describe(state: Int): String {
        // Codes outside 99..103 are not rejected: 5 gives "UNKNOWN(5)".
        val name = when (state) {
            99 -> "IDLE"
            100 -> "CONNECTED"
            101 -> "CONNECTING"
            102 -> "DISCONNECTING"
            103 -> "FAILED"
            else -> "UNKNOWN"
        }
        return "$name($state)"
    }
}
