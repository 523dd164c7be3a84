/*
 * Routes four log levels through write, which consults every registered listener before printing.
 */
package log

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's logger: writes to android.util.Log under one tag unless a listener says the message
 * is not loggable.
 */
object AdLogger {
    private const val TAG = "AdLogger"
    /**
     * Copy-on-write, so a listener added while a message is being checked does not disturb that
     * check.
     */
    private val listeners = CopyOnWriteArrayList<LogListener>()

    fun addListener(listener: LogListener) {
        listeners.add(listener)
    }

    fun log(message: String) = write(Log.DEBUG, message)

    fun d(message: String) = write(Log.DEBUG, message)

    fun logInfo(message: String) = write(Log.INFO, message)

    fun logError(message: String) = write(Log.ERROR, message)

    private fun write(priority: Int, message: String) {
        // A false answer from any one listener suppresses the message; with no listeners,
        // everything is logged.
        if (listeners.any { !it.isLoggable(priority, message) }) return
        Log.println(priority, TAG, message)
    }
}
