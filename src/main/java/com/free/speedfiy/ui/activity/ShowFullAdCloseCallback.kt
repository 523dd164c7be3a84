/*
 * Starts the proxy once a full-screen ad closes, in a coroutine bound to the activity lifecycle.
 */
package com.free.speedfiy.ui.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

// 显示全屏广告-回调
class ShowFullAdCloseCallback(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch { activity.viewModel.startProxy() }
    }
}
