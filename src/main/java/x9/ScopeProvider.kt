/*
 * Hands out one process-wide coroutine scope on the Default dispatcher.
 */
package x9

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The proxy core's own scope: it lives as long as the process, and a failed child does not end it.
 */
object ScopeProvider {
    /**
     * Built on the first call to scope(); the lazy delegate is synchronized, so concurrent first
     * callers all get the same scope.
     */
    private val scope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Default) }

    fun scope(): CoroutineScope = scope
}
