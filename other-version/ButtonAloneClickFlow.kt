/*
 * Takes button clicks from an actor channel one by one, clicks the connect button for each, then
 * waits one second before taking the next.
 */
package com.free.speedfiy.ui.activity

import android.widget.Button
import ui.binding.ActivityHomeBinding
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.delay

class ButtonAloneClickFlow(
    private val binding: ActivityHomeBinding
) {
    suspend fun run(scope: ActorScope<Button>) {
        for (button in scope.channel) {
            // 最后走connect的按钮
            binding.connectButton.performClick()
            delay(1000L)
        }
    }
}
