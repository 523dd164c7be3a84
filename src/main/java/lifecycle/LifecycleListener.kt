package lifecycle

import androidx.lifecycle.LifecycleObserver

/** A lifecycle observer whose callbacks are its @OnLifecycleEvent methods. */
interface LifecycleListener : LifecycleObserver
