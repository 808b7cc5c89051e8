/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: ads never fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean adUnitIdSet;

    public InterstitialAd(Context context) {
    }

    /** Like the SDK's, an interstitial takes its ad unit id once; a second call throws. */
    public void setAdUnitId(String adUnitId) {
        if (adUnitIdSet) {
            throw new IllegalStateException("The ad unit id is already set on this InterstitialAd");
        }
        adUnitIdSet = true;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
