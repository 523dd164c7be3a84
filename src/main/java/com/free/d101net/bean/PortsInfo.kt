/*
 * Records a port with an integer type and state and a Long connectTime.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class PortsInfo(
    val port: Int,
    val type: Int,
    val connectTime: Long,
    val state: Int
)
