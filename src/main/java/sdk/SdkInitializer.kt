/*
 * Initialises WorkManager with a default Configuration, and initialize may be called more than
 * once because a repeat that throws IllegalStateException is swallowed.
 */
package sdk

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager

/**
 * Starts the libraries the app needs before its jobs run. WorkManager is initialised here because
 * its auto-initialising provider is not declared in the app's manifest.
 */
object SdkInitializer {
    fun initialize(application: Application) {
        try {
            WorkManager.initialize(application, Configuration.Builder().build())
        } catch (e: IllegalStateException) {
            // Already initialised.
        }
    }
}
