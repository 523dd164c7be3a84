/*
 * Shows the activity's update dialog, first dismissing it if it is already showing so it is shown
 * again afresh.
 */
package com.free.speedfiy.ui.activity

class UpdateDialogTask(
    private val activity: HomeActivity
) {
    fun run() {
        val updateDialog = HomeActivity.getUpdateDialogFor(activity)
        if (updateDialog.isShowing) {
            updateDialog.dismiss()
        }
        updateDialog.show()
    }
}
