/*
 * Serves as the second launch screen. It starts an in-app update dialog, shows banner, native and
 * interstitial ads, opens HomeMenuActivity from a card, and goes to ThanksActivity on back. Two
 * Firebase listeners feed ad unit ids into the banner and interstitialAd fields, and onDestroy
 * detaches them. Both the card click and the back press show the interstitial only if it has
 * already loaded.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.Native_ads;

public class SecondScreenSplash extends AppCompatActivity {
    /**
     * The card that opens HomeMenuActivity. It is bound in the no-argument setContentView.
     */
    public CardView addtorrents;
    LinearLayout banner;
    String bannerAdId;
    //Admob interstitial
    InterstitialAd interstitialAd;
    String interstitialAdId;
    Firebase firebaseAds, firebaseInt;
    ValueEventListener adsListener, intListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secand);
        // The update dialog cannot be cancelled, and null is passed for the do-not-show-again and
        // dismiss buttons.
        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.setTitleOnUpdateAvailable("New Update Available")
                .setContentOnUpdateAvailable("Check out the latest version available to get the latest features")
                .setCancelable(false)
                .setButtonDoNotShowAgain(null)
                .setButtonUpdate("Update Now")
                .setButtonDismiss(null)
                .start();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        //Admob Initialization
        fireInt("https://update-checker.firebaseio.example/intersad");
        // This placeholder keeps the isLoaded checks in the click handler and onBackPressed
        // working before the fireInt callback supplies a configured ad.
        interstitialAd = new InterstitialAd(this);
        // Must be assigned before fireAds, because that listener's callback adds the AdView to
        // this container.
        banner = findViewById(R.id.banner_container);
        fireAds("https://update-checker.firebaseio.example/bannerad");


        //native ads
        new Native_ads().loadNativeAds(this, this, findViewById(R.id.google_nativelay));

        // Calls the private no-argument overload, not the framework method. It only binds the
        // card, so it has to run after the layout is set by the call to setContentView with the
        // layout.
        setContentView();

    }

    //Main Features buttons
    private void setContentView() {
        addtorrents = findViewById(R.id.addtorrents);
        // Starts HomeMenuActivity first and then shows the interstitial over it if loaded. This
        // screen is not finished, so it stays in the back stack.
        addtorrents.setOnClickListener(v -> {

            Intent intent = new Intent(SecondScreenSplash.this, HomeMenuActivity.class);
            startActivity(intent);

            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

        });

    }

    @Override
    public void onBackPressed() {
        // With FLAG_ACTIVITY_CLEAR_TOP, if ThanksActivity is already in the task, the activities
        // above it are cleared instead of a second copy being stacked.
        Intent intent = new Intent(SecondScreenSplash.this, ThanksActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        startActivity(intent);
        // finish removes this screen, so going back from ThanksActivity does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listeners stops ad callbacks after the activity is gone.
        firebaseAds.removeEventListener(adsListener);
        firebaseInt.removeEventListener(intListener);
    }

    public void fireAds(String link) {

        Firebase.setAndroidContext(this);
        firebaseAds = new Firebase(link);
        // Runs on every value change until onDestroy, and each run puts a new AdView in banner in
        // place of the last.
        adsListener = firebaseAds.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                bannerAdId = snapshot.getValue(String.class);
                AdView mAdView = new AdView(SecondScreenSplash.this);
                mAdView.setAdUnitId(bannerAdId);
                banner.removeAllViews();
                banner.addView(mAdView);
                // Uses the fixed BANNER size, where the list screens use SMART_BANNER.
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    public void fireInt(String link) {

        Firebase.setAndroidContext(this);

        firebaseInt = new Firebase(link);
        // Each change loads a new interstitial, since one takes its unit id only once.
        intListener = firebaseInt.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                interstitialAdId = snapshot.getValue(String.class);
                // A new InterstitialAd is built for each id change, and the field points to the
                // latest one.
                interstitialAd = new InterstitialAd(SecondScreenSplash.this);
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.loadAd(new AdRequest.Builder().build());


            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });


    }
}
