/*
 * Moves the home screen to its next page by delegating to the activity.
 */
package com.free.speedfiy.ui.activity

// 打开下一页
suspend fun toNextPage(activity: HomeActivity) {
    activity.openResultFor()
}
