/*
 * Shared lazy coroutine scope on the Default dispatcher; its SupervisorJob keeps one child failure
 * from cancelling the others.
 */
package com.free.d101base.expand

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val globalScope:CoroutineScope by lazy { CoroutineScope(Dispatchers.Default + SupervisorJob()) }
