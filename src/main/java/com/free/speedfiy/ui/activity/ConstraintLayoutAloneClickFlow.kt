/*
 * Takes clicked ConstraintLayout views from an actor channel one by one, opens NetPerformActivity
 * for each, then waits one second before taking the next.
 */
package com.free.speedfiy.ui.activity

import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.delay

class ConstraintLayoutAloneClickFlow(
    private val activity: HomeActivity
) {
    suspend fun run(scope: ActorScope<ConstraintLayout>) {
        for (layout in scope.channel) {
            activity.startActivity(Intent(activity, NetPerformActivity::class.java))
            delay(1000L)
        }
    }
}
