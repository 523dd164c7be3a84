/*
 * Wires only the dismiss paths of the confirm dialog; since it is cancelable, Back or a tap
 * outside also dismisses it.
 */
package dialogs

import android.content.Context
import base.BaseDialog
import ui.binding.AskDisconnectDialogBinding

/**
 * Asks before disconnecting. The caller sets the confirm (sureImg) listener; both close views
 * only dismiss.
 */
class AskDisconnectDialog(context: Context) : BaseDialog<AskDisconnectDialogBinding>(context) {
    override fun setupViews() {
        setCancelable(true)
        binding.close.setOnClickListener { dismiss() }
        binding.closeImg.setOnClickListener { dismiss() }
    }
}
