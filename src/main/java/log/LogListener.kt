/*
 * Allows every message by default; subclasses override isLoggable to filter.
 */
package log

/**
 * Asked by AdLogger before each message; a false answer keeps the message out of the log.
 */
open class LogListener {
    open fun isLoggable(priority: Int, message: String): Boolean = true
}
