package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's InterstitialAd: an ad loads at once, and showing it reports it
 * closed at once, so the app's own listener runs.
 */
public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The SDK loads over the network and calls onAdLoaded later, not inside loadAd.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null)
            listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null)
            listener.onAdClosed();
    }
}
