/*
 * Shows an exit screen with a native ad and a banner ad whose unit id comes from Firebase. One
 * card closes the app's task and the other opens this app's store listing through a view intent.
 * The banner listener registered in fireAds rebuilds the AdView on each value change until
 * onDestroy removes it.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.Native_ads;

public class ThanksActivity extends AppCompatActivity {
    /**
     * selection opens the store listing; selectionnew closes the task.
     */
    private CardView selection, selectionnew;

    LinearLayout banner;
    String bannerAdId;
    Firebase firebaseBanner;
    ValueEventListener adsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks);


        new Native_ads().loadNativeAds(this, this, findViewById(R.id.google_nativelay));

        //Admob Initialization
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        // Assigned before fireAds, because that listener's callback adds the AdView here.
        banner = findViewById(R.id.banner_container);
        fireAds("https://update-checker.firebaseio.example/bannerad");

        selection = findViewById(R.id.selection);
        selectionnew = findViewById(R.id.selectionnew);
        selectionnew.setOnClickListener((View view) -> {
            // finishAffinity finishes this activity and every activity below it in the task that
            // shares its affinity.
            finishAffinity();
        });

        selection.setOnClickListener((View view) -> {
            // A generic ACTION_VIEW intent on a web address, so any app that can handle the link
            // may open it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenbevia.softwareupdate.appupdaterchecker.systemupdate")));

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the banner listener so it stops building AdViews after the activity is
        // destroyed.
        firebaseBanner.removeEventListener(adsListener);
    }

    public void fireAds(String link) {

        Firebase.setAndroidContext(this);
        firebaseBanner = new Firebase(link);
        // Runs on every value change until onDestroy, and each run puts a new AdView in banner in
        // place of the last.
        adsListener = firebaseBanner.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The value is read as a String and used as the ad unit id of a new AdView.
                bannerAdId = snapshot.getValue(String.class);
                AdView mAdView = new AdView(ThanksActivity.this);
                mAdView.setAdUnitId(bannerAdId);

                // Empties the container before adding the new view, so only one AdView is ever
                // shown.
                banner.removeAllViews();
                banner.addView(mAdView);
                // Uses the fixed BANNER size.
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.loadAd(new AdRequest.Builder().build());

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }
}
