/*
 * Holds the Analytics instance that logEvent sends to; events logged before setFirebaseAnalytics
 * are dropped, since the field is still null.
 */
package helper

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends named events to Firebase Analytics once App has handed over its instance.
 */
object AnalyticsHelper {
    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun setFirebaseAnalytics(analytics: FirebaseAnalytics) {
        firebaseAnalytics = analytics
    }

    fun logEvent(name: String) {
        firebaseAnalytics?.logEvent(name, null)
    }
}
