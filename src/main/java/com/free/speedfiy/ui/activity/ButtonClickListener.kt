/*
 * Passes clicks on Button views into a send channel with trySend, which never suspends; other
 * views are ignored and a click is dropped if the channel is not ready.
 */
package com.free.speedfiy.ui.activity

import android.view.View
import android.widget.Button
import kotlinx.coroutines.channels.SendChannel

class ButtonClickListener(
    private val channel: SendChannel<Button>,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (view is Button) {
            channel.trySend(view)
        }
    }
}
