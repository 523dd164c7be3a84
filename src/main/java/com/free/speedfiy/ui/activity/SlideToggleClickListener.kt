/*
 * Forwards clicks on SlideToggleView instances into a send channel through non-suspending trySend;
 * other views are ignored, and a click the channel cannot take is dropped.
 */
package com.free.speedfiy.ui.activity

import android.view.View
import com.free.speedfiy.widget.SlideToggleView
import kotlinx.coroutines.channels.SendChannel

class SlideToggleClickListener(
    private val channel: SendChannel<SlideToggleView>,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (view is SlideToggleView) {
            channel.trySend(view)
        }
    }
}
