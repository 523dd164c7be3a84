package bb

import android.app.Activity

/**
 * Told when the app's activities all leave the screen and when one comes back.
 */
interface ActivityCallbacks {
    fun onBackground(activity: Activity)
    fun onForeground(activity: Activity)
}
