package admob

import callback.AdLoadCallback
import com.free.d101base.expand.app
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/** Loads one admob banner and hands the AdView to the callback. */
class AdmobBannerAd(private val callback: AdLoadCallback) {

    fun load(placeId: String?) {
        if (placeId == null) return callback.onFail(null, "placeId is null")
        val adView = AdView(app)
        adView.setAdUnitId(placeId)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                callback.onSuccess(adView)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                callback.onFail(error.code, error.message)
            }

            override fun onAdClicked() {
                callback.onClick()
            }
        })
        adView.loadAd(AdRequest.Builder().build())
    }
}
