/*
 * Stand-in for the Google Mobile Ads AdListener (com.google.android.gms.ads), not the real
 * library: callbacks of AdView.loadAd, empty unless overridden.
 */
package com.google.android.gms.ads;

/**
 * No onAdOpened or onAdClosed callbacks here.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
