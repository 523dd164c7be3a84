/*
 * Forwards clicks on LottieAnimationView instances into a send channel through non-suspending
 * trySend; other views are ignored, and a click the channel cannot take is dropped.
 */
package com.free.speedfiy.ui.activity

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.channels.SendChannel

class LottieClickListener(
    private val channel: SendChannel<LottieAnimationView>,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (view is LottieAnimationView) {
            channel.trySend(view)
        }
    }
}
