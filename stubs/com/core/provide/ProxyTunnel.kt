// Stand-in for a VPN engine's tunnel (com.core.openvpn / com.core.ikev2 engines, the maker's
// libraries): a plain TCP connection to the endpoint's host:port, whose real traffic is counted.
package com.core.provide

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

/**
 * One connection of an engine. connect() is blocking; call it off the main thread.
 */
class ProxyTunnel internal constructor(val key: String) {

    /** What a connect attempt gave: success or not, and the time it took in milliseconds. */
    data class ConnectReport(val success: Boolean, val costTime: Long, val error: String?)

    private val socket = Socket()

    /** Bytes read from and written to the socket since the connection was made. */
    @Volatile
    var bytesIn = 0L
        private set

    @Volatile
    var bytesOut = 0L
        private set

    private val probe = ByteArray(PROBE_SIZE) { it.toByte() }
    private val buffer = ByteArray(4096)

    /**
     * Opens a TCP connection to host:port within timeoutSeconds (at least one second).
     */
    fun connect(host: String, port: Int, timeoutSeconds: Int): ConnectReport {
        val begin = System.nanoTime()
        return try {
            if (port !in 1..65535) throw IOException("bad port $port")
            socket.connect(InetSocketAddress(host, port), timeoutSeconds.coerceAtLeast(1) * 1000)
            socket.tcpNoDelay = true
            socket.soTimeout = READ_TIMEOUT_MS
            ConnectReport(true, elapsed(begin), null)
        } catch (e: Exception) {
            close()
            ConnectReport(false, elapsed(begin), e.toString())
        }
    }

    /**
     * Keep-alive: writes a small probe and reads what the peer sends back (its echo), counting every
     * byte that really moves. Returns false when the connection is gone (closed by either side or
     * broken); a peer that sends nothing back within the read timeout still counts as alive.
     */
    fun exchange(): Boolean {
        if (!socket.isConnected || socket.isClosed) return false
        return try {
            socket.getOutputStream().apply {
                write(probe)
                flush()
            }
            bytesOut += probe.size
            var got = 0
            while (got < probe.size) {
                val n = try {
                    socket.getInputStream().read(buffer)
                } catch (e: SocketTimeoutException) {
                    break
                }
                if (n < 0) return false
                got += n
                bytesIn += n
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    /** Closes the connection; a connect in progress on another thread ends with a failure. */
    fun close() {
        try {
            socket.close()
        } catch (e: IOException) {
        }
    }

    private fun elapsed(begin: Long) = (System.nanoTime() - begin) / 1_000_000

    companion object {
        private const val PROBE_SIZE = 32
        private const val READ_TIMEOUT_MS = 500
    }
}
