/*
 * Takes clicked FasterServerView items from an actor channel one by one, opens ProxyActivity for
 * each, then waits one second before the next.
 */
package com.free.speedfiy.ui.activity

import android.content.Intent
import com.free.speedfiy.widget.FasterServerView
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.delay

class FasterServerAloneClickFlow(
    private val activity: HomeActivity
) {
    suspend fun run(scope: ActorScope<FasterServerView>) {
        for (view in scope.channel) {
            activity.startActivity(Intent(activity, ProxyActivity::class.java))
            delay(1000L)
        }
    }
}
