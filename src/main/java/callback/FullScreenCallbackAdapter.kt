package callback

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/** Runs onDismiss once a full-screen ad is closed, or when it could not be shown at all. */
class FullScreenCallbackAdapter(private val onDismiss: () -> Unit) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        onDismiss()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        onDismiss()
    }
}
