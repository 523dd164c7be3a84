/*
 * Runs one shared seconds counter as a coroutine that ticks once a second and publishes the
 * formatSeconds text for it through a StateFlow. startTimer cancels any earlier job, resets the
 * count and launches the loop in the caller's scope. It then suspends its caller until that caller
 * is cancelled, which also stops the loop. cancelTimer stops the current job from the main
 * dispatcher. timerCount is written by the loop, by cancelTimer and by the exception handler, and
 * each of these may reset it to zero.
 */
package com.free.speedfiy.utils

import log.AdLogger
import com.free.d101base.expand.formatSeconds
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * @desc    : 计时工具类
 */
object TimingUtils {

    private var timerJob: Job? = null
    private var timerCount: Int = 0
    /**
     * Starts with the text for zero seconds. Collectors get the latest value, and cancelTimer
     * leaves it at the last tick.
     */
    private val timerText = MutableStateFlow(formatSeconds(0))

    private val exceptionHandler = TimingExceptionHandler()
    private class TimingExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AdLogger.logError("TimingJob throw CancellationException, exception: $exception")
            timerCount = 0
        }
    }

    fun getTimerText() = timerText

    suspend fun cancelTimer() = withContext(Dispatchers.Main) {
        timerJob?.also {
            it.cancel()
            timerCount = 0
        }
    }

    // Suspends until the caller is cancelled; the timer job is cancelled with it
    suspend fun startTimer(scope: CoroutineScope) = suspendCancellableCoroutine<Unit> {
        timerJob?.cancel()
        timerCount = 0
        timerJob = scope.launch(exceptionHandler) {
            while (isActive) {
                ensureActive()
                // The count rises before the first delay, so the text shows one second at once.
                // After about 2.5 seconds the count has reached 3.
                timerCount++
                timerText.value = formatSeconds(timerCount)

                //每秒更新计时
                delay(1000)
            }
        }
        timerJob?.apply {
            start()
        }

        // The continuation is never resumed, so this call returns only by cancellation, which also
        // stops the timer this call started (not a newer one).
        val job = timerJob
        it.invokeOnCancellation {
            job?.cancel()
            AdLogger.logInfo("TimingJob finally cancel")
        }
    }
}
