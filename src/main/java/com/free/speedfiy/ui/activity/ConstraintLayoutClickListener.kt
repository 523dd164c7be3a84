/*
 * Forwards clicks on ConstraintLayout views into a send channel via trySend, which does not
 * suspend the UI thread; other views are ignored and a click the channel cannot take is dropped.
 */
package com.free.speedfiy.ui.activity

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.channels.SendChannel

class ConstraintLayoutClickListener(
    private val channel: SendChannel<ConstraintLayout>,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (view is ConstraintLayout) {
            channel.trySend(view)
        }
    }
}
