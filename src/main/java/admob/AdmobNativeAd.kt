package admob

import callback.AdLoadCallback
import com.free.d101base.expand.app
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

/** Loads one admob native ad and hands the NativeAd to the callback; clicks are reported too. */
class AdmobNativeAd(private val callback: AdLoadCallback) {

    fun load(placeId: String?) {
        if (placeId == null) return callback.onFail(null, "placeId is null")
        AdLoader.Builder(app, placeId)
            .forNativeAd { nativeAd -> callback.onSuccess(nativeAd) }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    callback.onFail(error.code, error.message)
                }

                override fun onAdClicked() {
                    callback.onClick()
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
