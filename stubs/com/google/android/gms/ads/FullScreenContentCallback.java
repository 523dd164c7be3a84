// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): never fills.
package com.google.android.gms.ads;

/** Events of a shown interstitial or app-open ad. */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
