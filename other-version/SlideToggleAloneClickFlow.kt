/*
 * Takes clicked slide toggles from an actor channel one by one; a connectable toggle gets the
 * connecting status text and the proxy is started through HomeActivity.runToStartProxy.
 */
package com.free.speedfiy.ui.activity

import com.free.speedfiy.widget.SlideToggleView
import com.speedfiymax.app.R
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.delay

class SlideToggleAloneClickFlow(
    private val activity: HomeActivity
) {
    suspend fun run(scope: ActorScope<SlideToggleView>) {
        for (view in scope.channel) {
            // 连通
            if (view.isConnectable()) {
                val text = activity.getString(R.string.p_connecting)
                view.setStatusText(text)
                HomeActivity.runToStartProxy(activity)
            }
            // The one-second wait follows every item, connectable or not.
            delay(1000L)
        }
    }
}
