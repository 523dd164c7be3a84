/*
 * Holds the VPN state for the whole process; @Volatile makes each write visible to readers on
 * other threads, and every check below only compares against it.
 */
package proxystatus

/**
 * The current VPN state, written by UniteProxyHelper.notifyStatusSetChanged.
 * 99 idle, 100 connected, 101 connecting, 102 disconnecting, 103 failed.
 */
object ProxyStatus {
    @Volatile
    var status = 99

    fun getState(): Int = status

    fun isConnected(): Boolean = status == 100

    /**
     * A failed attempt (103) counts as idle here.
     */
    fun isIdle(): Boolean = status == 99 || status == 103

    fun isNotConnected(): Boolean = status == 99 || status == 103

    fun isDisconnecting(): Boolean = status == 102
}
