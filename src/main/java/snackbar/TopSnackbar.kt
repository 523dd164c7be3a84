/*
 * Builder-style message holder: each setter returns the same instance through apply, and show
 * reads the collected fields once to display a Toast.
 */
package snackbar

import android.view.View
import android.widget.Toast

/**
 * A short message for the user, built on a view: make(view).setMessage(..).setDuration(..).show().
 * It is shown as a Toast; duration 0 is short, anything else long.
 */
class TopSnackbar private constructor(private val view: View) {
    private var message: String = ""
    private var duration: Int = 0
    private var actionText: String? = null
    private var action: View.OnClickListener? = null

    fun setMessage(message: String) = apply { this.message = message }

    fun setDuration(duration: Int) = apply { this.duration = duration }

    /**
     * A Toast cannot be clicked, so the action text is appended to the message and the listener is
     * kept only for callers that pass one.
     */
    fun setAction(text: String, listener: View.OnClickListener?) = apply {
        actionText = text
        action = listener
    }

    fun show() {
        // A null or empty action text shows the message alone; otherwise two spaces join the two,
        // e.g. "Saved" and "Undo" give "Saved  Undo".
        val text = if (actionText.isNullOrEmpty()) message else "$message  $actionText"
        // The Toast takes the view's application context, so the view is used only to reach a
        // context.
        Toast.makeText(
            view.context.applicationContext,
            text,
            if (duration == 0) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
        ).show()
    }

    companion object {
        fun make(view: View) = TopSnackbar(view)
    }
}
