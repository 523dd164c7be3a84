package task

import com.core.provide.ProxyProvider

/**
 * The endpoints to try, in order, with one engine.
 */
data class ConnectTask(
    val provider: ProxyProvider,
    val endpoints: List<ConnectEndpoint>
)
