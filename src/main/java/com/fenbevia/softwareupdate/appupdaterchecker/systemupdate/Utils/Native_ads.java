package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads a native ad and shows it in the given layout once it has loaded.
 */
public class Native_ads {

    public void loadNativeAds(Activity activity, Context context, LinearLayout layout) {
        AdLoader adLoader = new AdLoader.Builder(context, Globs.native_id)
                .forNativeAd(nativeAd -> {
                    // The screen may be gone by the time the ad arrives.
                    if (activity.isFinishing()) {
                        return;
                    }
                    NativeAdView adView = new NativeAdView(context);
                    adView.setNativeAd(nativeAd);
                    layout.removeAllViews();
                    layout.addView(adView);
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
