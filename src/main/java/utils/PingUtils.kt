/*
 * Measures how long a TCP connect to port 443 of a host takes, returned in milliseconds as a
 * Float. It runs on the IO dispatcher because the connect blocks for up to the timeout.
 */
package utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * A TCP round trip to the host: the time a connect to PORT takes. A refused connect is an answer
 * from the host too (its reset comes back), so it counts; a timeout, an unknown host or no route
 * gives UNREACHABLE.
 */
object PingUtils {
    private const val PORT = 443
    private const val TIMEOUT_MS = 2000
    /**
     * Set far above TIMEOUT_MS.
     */
    const val UNREACHABLE = 9999f

    suspend fun ping(host: String): Float = withContext(Dispatchers.IO) {
        val begin = System.nanoTime()
        try {
            Socket().use { it.connect(InetSocketAddress(host, PORT), TIMEOUT_MS) }
            elapsed(begin)
        } catch (e: ConnectException) {
            // A refusal is recognised only by its message text; a ConnectException with no
            // message, or with other wording, counts as unreachable.
            if (e.message?.contains("refused", true) == true) elapsed(begin) else UNREACHABLE
        } catch (e: Exception) {
            UNREACHABLE
        }
    }

    /**
     * Converts nanoseconds to milliseconds: 12_500_000 ns gives 12.5.
     */
    private fun elapsed(begin: Long): Float = (System.nanoTime() - begin) / 1_000_000f
}
