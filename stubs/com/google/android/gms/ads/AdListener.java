// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): never fills.
package com.google.android.gms.ads;

/** Events of a banner or native ad load. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }
}
