/*
 * Starts other apps through implicit intents, either for a URL or for a mail address. Both entry
 * points share one start routine, which sets flags to suit the caller's context and absorbs the
 * case where no app can take the intent.
 */
package util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens other apps: a browser or store page, or a mail client.
 */
object ExternalIntents {
    fun openUrl(context: Context, url: String) {
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun sendEmail(context: Context, address: String) {
        start(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")))
    }

    private fun start(context: Context, intent: Intent) {
        // A non-Activity context can only start an activity in a new task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // If no app can handle the intent, the trace is printed and the call returns normally, so
        // callers get no signal.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
