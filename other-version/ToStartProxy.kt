/*
 * Starts the proxy by delegating to the home activity's view model.
 */
package com.free.speedfiy.ui.activity

suspend fun toStartProxy(activity: HomeActivity) = activity.vm.startProxy()
