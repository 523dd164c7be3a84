package admob

import callback.AdLoadCallback
import com.free.d101base.expand.app
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/** Loads one admob app-open ad and hands the AppOpenAd to the callback. */
class AdmobOpenAd(private val callback: AdLoadCallback) {

    fun load(placeId: String?) {
        if (placeId == null) return callback.onFail(null, "placeId is null")
        AppOpenAd.load(app, placeId, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                callback.onSuccess(appOpenAd)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                callback.onFail(error.code, error.message)
            }
        })
    }
}
