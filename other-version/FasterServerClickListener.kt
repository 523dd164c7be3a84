/*
 * Forwards clicks on FasterServerView instances into a send channel through trySend, which never
 * suspends, so a click is dropped if the channel cannot take it at once.
 */
package com.free.speedfiy.ui.activity

import android.view.View
import com.free.speedfiy.widget.FasterServerView
import kotlinx.coroutines.channels.SendChannel

class FasterServerClickListener(
    private val channel: SendChannel<FasterServerView>,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (view is FasterServerView) {
            channel.trySend(view)
        }
    }
}
