/*
 * Lets Back, an outside tap or the close view dismiss the failure dialog without retrying.
 */
package dialogs

import android.content.Context
import base.BaseDialog
import ui.binding.ConnectFailDialogBinding

/**
 * Shown when connecting fails. The caller sets the retry (tryAgain) listener; close only dismisses.
 */
class ConnectFailDialog(context: Context) : BaseDialog<ConnectFailDialogBinding>(context) {
    override fun setupViews() {
        setCancelable(true)
        binding.close.setOnClickListener { dismiss() }
    }
}
