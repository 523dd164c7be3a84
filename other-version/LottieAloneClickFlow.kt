/*
 * Takes clicked Lottie animation views from an actor channel one by one, clicks the connect button
 * for each, then waits one second before taking the next.
 */
package com.free.speedfiy.ui.activity

import ui.binding.ActivityHomeBinding
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.delay

class LottieAloneClickFlow(
    private val binding: ActivityHomeBinding
) {
    suspend fun run(scope: ActorScope<LottieAnimationView>) {
        for (view in scope.channel) {
            // 最后走connect的按钮
            binding.connectButton.performClick()
            delay(1000L)
        }
    }
}
