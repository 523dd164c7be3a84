/*
 * A single callback that takes one Int state code per change.
 */
package listener

/**
 * Gets every change of the VPN state (99 idle, 100 connected, 101 connecting, 102 disconnecting,
 * 103 failed).
 */
interface VpnStateListener {
    fun onStateChange(state: Int)
}
