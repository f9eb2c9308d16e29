package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdRequest (the ad service can't be had here); only the members
 * that the app calls.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
