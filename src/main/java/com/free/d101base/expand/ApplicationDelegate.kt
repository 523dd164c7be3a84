/*
 * Process-wide globals: app must be assigned before sp or anything else that reads it. Listeners
 * added here go into LifecycleManager.callbacks.
 */
package com.free.d101base.expand

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import bb.ActivityCallbacks
import bb.LifecycleManager

lateinit var app: Application
val sp:SharedPreferences by lazy { app.getSharedPreferences("${app.packageName}-SharePreferences", Context.MODE_PRIVATE) }

val activityLifecycleCallbacks by lazy { LifecycleManager }
fun addLifecycleListener(listener: ActivityCallbacks) = LifecycleManager.callbacks.add(listener)

/**
 * The live activities, newest last (LifecycleManager.activities).
 */
val activityStack get() = LifecycleManager
