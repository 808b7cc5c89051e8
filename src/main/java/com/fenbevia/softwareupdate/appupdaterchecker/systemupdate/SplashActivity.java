/*
 * Shows a full-screen splash, then after a delay opens SecondScreenSplash, showing an interstitial
 * first if one has loaded. While the splash is up, one Firebase listener stores an app-open ad id
 * in Globs.appopen_id and another builds the interstitial. onDestroy cancels the pending
 * navigation and removes the interstitial listener.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.AdsBaseClass;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.Globs;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.SharedPrefrenceManager;

public class SplashActivity extends AdsBaseClass {
    String interstitialAdId;

    private Runnable runnable;
    private Handler handler;
    private boolean isAdLeftApp = false;
    private SharedPrefrenceManager myPreferences;

    //Admob interstitial
    InterstitialAd interstitialAd;
    Firebase firebaseIn;
    ValueEventListener intListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. makeFullScreen repeats this
        // request, also before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The timer starts here, before the ad ids are requested, so the interstitial is shown
        // only if it loads within the delay.
        makeFullScreen();
        setStatusBar(SplashActivity.this, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_splash);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The app-open id goes into a static field in Globs, so other code can read the latest
        // value.
        fireopen("https://update-checker.firebaseio.example/apopnad");
        fireInt("https://update-checker.firebaseio.example/intersad");

        // This placeholder lets the delayed runnable call isLoaded even if Firebase has not
        // delivered an id in time.
        interstitialAd = new InterstitialAd(SplashActivity.this);



        myPreferences = new SharedPrefrenceManager(this);

    }


    /**
     * Besides setting full screen, this schedules the 4000 ms (4 s) move to the next screen, which
     * onDestroy cancels. Calling it twice would start two navigations.
     */
    public void makeFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new Handler();
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, SecondScreenSplash.class);
                // Order: start the next screen, show the interstitial if it is loaded, then finish
                // so back does not return to the splash.
                startActivity(intent);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                finish();
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing the same runnable cancels a navigation that is still pending if the splash is
        // destroyed early.
        handler.removeCallbacks(runnable);
        firebaseIn.removeEventListener(intListener);
    }

    public void fireopen(String link) {

        Firebase.setAndroidContext(this);
        // The reference is local and the listener is not stored, so onDestroy does not remove this
        // one.
        Firebase firebaseBanner = new Firebase(link);
        firebaseBanner.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The value is read as a String and replaces whatever id was stored before.
                Globs.appopen_id = snapshot.getValue(String.class);

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });


    }

    //Admob
    public void fireInt(String link) {

        Firebase.setAndroidContext(this);
        firebaseIn = new Firebase(link);
        // Each change loads a new interstitial, since one takes its unit id only once.
        intListener = firebaseIn.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                interstitialAdId = snapshot.getValue(String.class);
                // The field is replaced with a new, configured ad, and the delayed runnable reads
                // whichever one is current.
                interstitialAd = new InterstitialAd(SplashActivity.this);
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.loadAd(new AdRequest.Builder().build());



            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

    }


}
