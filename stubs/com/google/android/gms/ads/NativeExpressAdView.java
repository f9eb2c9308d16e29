package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ads SDK's NativeExpressAdView: a plain box where an ad would be.
 */
public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the request, unlike the ads SDK, which loads an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
