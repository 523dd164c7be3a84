/*
 * Makes the region notice cancelable by Back or an outside tap, as well as by its ok button.
 */
package dialogs

import android.content.Context
import base.BaseDialog
import ui.binding.AttentionDialogBinding

/**
 * Tells the user the VPN cannot connect in this region. The caller sets the ok listener.
 */
class AttentionDialog(context: Context) : BaseDialog<AttentionDialogBinding>(context) {
    override fun setupViews() {
        setCancelable(true)
        binding.ok.setOnClickListener { dismiss() }
    }
}
