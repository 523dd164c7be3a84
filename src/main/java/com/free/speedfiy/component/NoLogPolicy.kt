/*
 * Log listener that rejects every message, whatever its priority.
 */
package com.free.speedfiy.component

import log.LogListener

class NoLogPolicy: LogListener() {

    override fun isLoggable(priority: Int, message: String): Boolean {
        return false
    }

}
