/*
 * Exposes an activity's view-model store as a function object, reading it from the activity on
 * each call.
 */
package com.free.speedfiy.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
