/*
 * Lists the apps that are not flagged as system packages, with a banner ad and an interstitial ad
 * whose unit ids come from Firebase. onCreate binds the views, registers one Firebase listener for
 * each ad, and then calls getInstalledApps. That method scans the packages on a worker thread and
 * gives the filled list to AppsListAdapter on the UI thread. Each listener rebuilds its ad every
 * time its Firebase value changes, and onDestroy removes both listeners. onBackPress shows the
 * interstitial if one has finished loading, then closes the screen.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Adapters.AppsListAdapter;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model.AppsModelClass;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.AdsBaseClass;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsListActivity extends AdsBaseClass {


    /**
     * The worker thread in getInstalledApps clears this list and refills it, then the list is
     * handed to the adapter.
     */
    ArrayList<AppsModelClass> appsModelClassArrayList = new ArrayList<>();
    RecyclerView systemApps_recyclerView;
    AppsListAdapter appsListAdapter;
    /**
     * appName, app_TargetSdk and icon are scratch fields that the scan loop overwrites for each
     * package. Each AppsModelClass is built from the values they hold at that moment.
     */
    String appName;
    String app_TargetSdk;
    Drawable icon;
    ProgressBar progressbar;
    String bannerAdId;

    //Admob interstitial
    InterstitialAd interstitialAd;

    /**
     * Holds the banner AdView. Every fireAds callback empties it and adds a fresh AdView.
     */
    FrameLayout banner;
    String interstitialAdId;
    /**
     * These references are kept so onDestroy can remove exactly the listeners that fireAds and
     * fireInt registered.
     */
    Firebase firebaseAds, firebaseInt;
    ValueEventListener adsListener, intListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(InstalledAppsListActivity.this, R.color.colorPrimaryDark, R.color.colorPrimaryDark);

        setContentView(R.layout.activity_apps_list);

        // The completion callback is empty, so ads are requested without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        //Admob Initialization
        fireInt("https://update-checker.firebaseio.example/intersad");
        // This placeholder has no unit id, so onBackPress can call isLoaded before Firebase has
        // answered. It reports not loaded until the fireInt callback replaces it with a configured
        // ad.
        interstitialAd = new InterstitialAd(this);

        // Looked up before fireAds registers its listener, because that listener's callback adds
        // the AdView to this container.
        banner = findViewById(R.id.bannerBottom);

        fireAds("https://update-checker.firebaseio.example/bannerad");


        progressbar = findViewById(R.id.progressbar);
        systemApps_recyclerView = findViewById(R.id.systemApps_recyclerView);

        // Runs after progressbar and the RecyclerView are assigned, because the worker's UI step
        // uses both.
        getInstalledApps();


    }

    /**
     * Returns the list object as soon as the thread starts, while it may still be empty. onCreate
     * ignores the return value; the results reach the screen through the runOnUiThread block.
     */
    private ArrayList<AppsModelClass> getInstalledApps() {
        progressbar.setVisibility(View.VISIBLE);
        // Scanning packages and loading labels and icons can be slow, so this work runs off the
        // main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                appsModelClassArrayList.clear();

                // Passing 0 as flags asks for basic PackageInfo, which includes the
                // applicationInfo used below.
                List<PackageInfo> packageInfoList = getPackageManager().getInstalledPackages(0);


                for (int i = 0; i < packageInfoList.size(); i++) {
                    PackageInfo packageInfo = packageInfoList.get(i);

                    // Check if app is not system app
                    if (!InstalledAppsListActivity.this.isSystemPackage(packageInfo)) {

                        appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                        icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                        String appPackageName = packageInfo.applicationInfo.packageName;
                        app_TargetSdk = String.valueOf(packageInfo.applicationInfo.targetSdkVersion);

                        appsModelClassArrayList.add(new AppsModelClass(appName, icon, appPackageName, app_TargetSdk));

                    }

                }

                // Views may only be touched on the UI thread, so the progress bar, the adapter and
                // the count are set from here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);

                        systemApps_recyclerView.setHasFixedSize(true);
                        systemApps_recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        appsListAdapter = new AppsListAdapter(InstalledAppsListActivity.this, appsModelClassArrayList);
                        systemApps_recyclerView.setAdapter(appsListAdapter);
                        TextView countApps = findViewById(R.id.countApps);
                        // The count is read from the static appsModelClassList on AppsListAdapter,
                        // not from appsModelClassArrayList.
                        countApps.setText("Total Installed Apps: " + AppsListAdapter.appsModelClassList.size());

                    }
                });
            }
        });

        thread.start();
        return appsModelClassArrayList;
    }


    /**
     * Tests a single bit. If flags has FLAG_SYSTEM (value 1) set, the AND is 1 and the method
     * returns true; otherwise it is 0 and returns false.
     */
    private boolean isSystemPackage(PackageInfo packageInfo) {
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Takes a View so it can serve as a click handler. The screen finishes whether or not an ad
     * was shown.
     */
    public void onBackPress(View view) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listeners stops callbacks from building ads for a destroyed activity.
        firebaseAds.removeEventListener(adsListener);
        firebaseInt.removeEventListener(intListener);
    }





    public void fireAds(String link) {

        // The Firebase client needs an Android context set before a Firebase reference is created.
        Firebase.setAndroidContext(this);
        firebaseAds = new Firebase(link);
        // Runs on every value change at the link until onDestroy. Each run puts a new AdView in
        // banner in place of the last.
        adsListener = firebaseAds.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The stored string is used as the banner's ad unit id.
                bannerAdId = snapshot.getValue(String.class);
                AdView mAdView = new AdView(InstalledAppsListActivity.this);
                mAdView.setAdUnitId(bannerAdId);
                banner.removeAllViews();
                banner.addView(mAdView);
                // SMART_BANNER sizes the ad to the screen width.
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }
    public void fireInt(String link)
    {

        Firebase.setAndroidContext(this);
        firebaseInt = new Firebase(link);
        // Each value change loads a new interstitial, since one takes its unit id only once.
        intListener = firebaseInt.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The value is kept as a string and used as the interstitial unit id.
                interstitialAdId = snapshot.getValue(String.class);


                // This replaces the field, so onBackPress always checks the most recently
                // configured interstitial.
                interstitialAd = new InterstitialAd(InstalledAppsListActivity.this);
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.loadAd(new AdRequest.Builder().build());


            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

}
