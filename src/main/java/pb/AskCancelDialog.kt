/*
 * Confirmation dialog built on BaseDialog: setupViews wires the dismiss button, then the caller
 * picks the question with setCountries or showSlowTip before showing it, and whichever of the two
 * runs last decides the text.
 */
package pb

import android.content.Context
import java.util.Locale
import base.BaseDialog
import ui.binding.AskCancelDialogBinding

/**
 * Asks before switching servers: while connected (setCountries) or when the chosen server is slow
 * (showSlowTip). leftTxt only dismisses; the caller sets the rightTxt (confirm) listener.
 */
class AskCancelDialog(context: Context) : BaseDialog<AskCancelDialogBinding>(context) {

    override fun setupViews() {
        // The back key also closes the dialog, and it does not run the confirm listener on
        // rightTxt.
        setCancelable(true)
        binding.leftTxt.setOnClickListener { dismiss() }
    }

    /** [from] and [to] are the servers' country codes; the question names the countries. */
    fun setCountries(from: String, to: String) {
        binding.desc.text = "Disconnect from ${countryName(from)} and connect to ${countryName(to)}?"
    }

    /**
     * An empty language with the code as region gives the country's name in the default locale,
     * e.g. "JP" becomes "Japan" under English; ifEmpty keeps the raw code when no name comes back.
     */
    private fun countryName(code: String) = Locale("", code).displayCountry.ifEmpty { code }

    fun showSlowTip() {
        binding.desc.text = "This server is slow at the moment, so the connection may be poor. Switch to it anyway?"
    }
}
