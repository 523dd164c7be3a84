// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): never fills.
package com.google.android.gms.ads.nativead;

/** A loaded native ad; the stand-in never delivers one. */
public abstract class NativeAd {

    public abstract String getHeadline();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
