/*
 * Shared lazy IO coroutine scope; its SupervisorJob keeps one failing child from cancelling the
 * others.
 */
package com.free.d101ads.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val adScope:CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
