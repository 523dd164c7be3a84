/*
 * Receives four byte counts per call: two rates, then two running totals.
 */
package listener

/**
 * Gets the tunnel's traffic once a second: the speeds (bytes per second over the last interval)
 * and the totals since the connection was made.
 */
interface ByteCountListener {
    fun onByteCountChange(speedIn: Long, speedOut: Long, totalIn: Long, totalOut: Long)
}
