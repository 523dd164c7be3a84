package task

/**
 * One place to try: a server's host and port. timeout is in seconds (Profile.timeout).
 */
data class ConnectEndpoint(
    val alias: String,
    val host: String,
    val port: String,
    val isJuicityCore: Boolean,
    val timeout: Int
)
