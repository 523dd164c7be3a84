package com.free.d101ads.adapter

import ad.AdConfig
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd

/** Renders a loaded native ad into a container. */
object NavViewAdapter {

    class Builder {
        private var style = 0
        private var delay = 0

        /** Minimum height of the rendered ad, in dp. */
        fun setStyle(style: Int) = apply { this.style = style }

        /** Milliseconds to wait before the ad is put into the container. */
        fun setDelay(delay: Int) = apply { this.delay = delay }

        /** Replaces the container's views with the ad's headline; does nothing without a native ad. */
        fun show(adConfig: AdConfig, container: ViewGroup) {
            val nativeAd = adConfig.ad as? NativeAd ?: return
            val view = TextView(container.context).apply {
                text = nativeAd.headline
                minHeight = (style * resources.displayMetrics.density).toInt()
            }
            container.postDelayed({
                container.removeAllViews()
                container.addView(view)
            }, delay.toLong())
        }

        companion object {
            fun create() = Builder()
        }
    }
}
