/*
 * Shows an update prompt whose text, target package and mode come from shared preferences: ok
 * opens the store page and dismisses, while close either dismisses or, when the stored type is
 * non-zero, ends the process.
 */
package com.free.speedfiy.ui.dialog

import android.content.Context
import base.BaseDialog
import ui.binding.UpdateDialogBinding
import com.free.d101base.expand.pkgName
import com.free.d101base.expand.sp
import com.speedfiymax.app.R
import util.ExternalIntents
import kotlin.system.exitProcess

class UpdateDialog(context: Context) : BaseDialog<UpdateDialogBinding>(context) {

    /**
     * Read once, on first use; 0 marks an optional update and any other value a forced one.
     */
    private val updateType: Int by lazy {
        sp.getInt("UPDATE_TYPE", 0)
    }

    override fun setupViews() {
        setCancelable(false)
        if (updateType == 0) {//非强制更新
            // Only optional prompts record when they were shown.
            sp.edit().putLong("UPDATE_NO_FORCE_SHOW_TIME", System.currentTimeMillis()).apply()
        }

        binding.close.setOnClickListener { cancelUpdate() }
        // Falls back to the bundled string when no message is stored.
        binding.desc.text = sp.getString("UPDATE_MESSAGE", context.getString(R.string.a_new_version_has_been_detected))
        binding.ok.setOnClickListener { openStore() }
    }

    fun cancelUpdate() {
        if (updateType != 0)
            exitProcess(0)
        else
            dismiss()
    }

    fun openStore() {
        ExternalIntents.openUrl(
            context,
            "https://play.google.com/store/apps/details?id=${sp.getString("UPDATE_PKG", pkgName)}"
        )
        dismiss()
    }
}
