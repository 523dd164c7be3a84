package com.core.uniteproxy.obj

import com.core.provide.ProxyProvider

/**
 * One connect attempt: the endpoint tried, with which engine, how long it took (ms) and whether
 * it failed.
 */
data class ConnectResult(
    val host: String,
    val port: String,
    val provider: ProxyProvider,
    val isJuicityCore: Boolean,
    val costTime: Long,
    val isFailed: Boolean
)
