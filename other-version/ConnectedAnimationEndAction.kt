/*
 * When run, hands the held activity to HomeActivity.openResultFor.
 */
package com.free.speedfiy.ui.activity

class ConnectedAnimationEndAction(
    private val activity: HomeActivity
) {
    fun run() {
        HomeActivity.openResultFor(activity)
    }
}
