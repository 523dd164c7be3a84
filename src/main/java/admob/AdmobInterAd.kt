package admob

import callback.AdLoadCallback
import com.free.d101base.expand.app
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** Loads one admob interstitial and hands the InterstitialAd to the callback. */
class AdmobInterAd(private val callback: AdLoadCallback) {

    fun load(placeId: String?) {
        if (placeId == null) return callback.onFail(null, "placeId is null")
        InterstitialAd.load(app, placeId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                callback.onSuccess(interstitialAd)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                callback.onFail(error.code, error.message)
            }
        })
    }
}
