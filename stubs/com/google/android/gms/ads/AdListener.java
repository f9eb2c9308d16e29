package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdListener: the callbacks that the app overrides.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
