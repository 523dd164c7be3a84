package bb

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.LinkedList

/**
 * Keeps the live activities in creation order and tells the callbacks when the app goes to the
 * background (its last started activity stops) and when it comes back. The very first start is
 * not a return, so it reports nothing; a configuration change is neither.
 */
object LifecycleManager : Application.ActivityLifecycleCallbacks {

    val callbacks = mutableListOf<ActivityCallbacks>()

    /**
     * Added in onActivityCreated, removed in onActivityDestroyed; the newest is last.
     */
    val activities = LinkedList<Activity>()

    private var startedCount = 0
    private var inBackground = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1 && inBackground) {
            inBackground = false
            callbacks.toList().forEach { it.onForeground(activity) }
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
        if (startedCount == 0 && !activity.isChangingConfigurations) {
            inBackground = true
            callbacks.toList().forEach { it.onBackground(activity) }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }
}
