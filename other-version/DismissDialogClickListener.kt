/*
 * Click listener that launches onCloseBeforeTask in the activity's lifecycle scope and then
 * dismisses the dialog; the launched coroutine is cancelled if the activity is destroyed.
 */
package com.free.speedfiy.ui.activity

import android.app.Dialog
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class DismissDialogClickListener(
    private val dialog: Dialog,
    private val activity: HomeActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.lifecycleScope.launch {
            onCloseBeforeTask(activity)
        }
        dialog.dismiss()
    }
}
