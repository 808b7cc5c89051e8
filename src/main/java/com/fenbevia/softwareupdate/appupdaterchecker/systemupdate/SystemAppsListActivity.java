/*
 * Lists the packages flagged as system apps, with a banner ad and an interstitial ad whose unit
 * ids come from Firebase. onCreate binds the views, registers the two ad listeners, and calls
 * getSystemApps. That method filters the packages on a worker thread and gives the results to
 * AppsListAdapter on the UI thread. Each listener rebuilds its ad on every Firebase value change
 * until onDestroy removes it. onBackPress shows a loaded interstitial before closing.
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

public class SystemAppsListActivity extends AdsBaseClass {


    /**
     * The worker thread clears and refills this list, then passes it to the adapter from the UI
     * thread.
     */
    ArrayList<AppsModelClass> appsModelClassArrayList = new ArrayList<>();
    RecyclerView systemApps_recyclerView;
    AppsListAdapter appsListAdapter;
    /**
     * appName, app_TargetSdk and icon are overwritten for each matching package. Each
     * AppsModelClass takes the values current at its construction.
     */
    String appName;
    String app_TargetSdk;
    Drawable icon;
    ProgressBar progressbar;
    String bannerAdId;

    String interstitialAdId;
    //Admob interstitial
    InterstitialAd interstitialAd;

    /**
     * Holds the banner AdView. fireAds empties it and adds a new AdView on each value change.
     */
    FrameLayout banner;
    /**
     * These references are kept so onDestroy can remove the listeners registered by fireAds and
     * fireInt.
     */
    Firebase firebaseAds, firebaseInt;
    ValueEventListener adsListener, intListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(SystemAppsListActivity.this, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_system_apps_list);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        //Admob Initialization
        fireInt("https://update-checker.firebaseio.example/intersad");
        // This placeholder without a unit id makes onBackPress's isLoaded check report false until
        // fireInt's callback swaps in a configured ad.
        interstitialAd = new InterstitialAd(this);

        // Looked up before fireAds registers its listener, since that callback writes into the
        // container.
        banner = findViewById(R.id.bannerBottom);

        fireAds("https://update-checker.firebaseio.example/bannerad");

        progressbar = findViewById(R.id.progressbar);
        systemApps_recyclerView = findViewById(R.id.systemApps_recyclerView);

        // Must run after progressbar and the RecyclerView are assigned, because the worker's UI
        // step uses them.
        getSystemApps();

    }


    /**
     * Returns the list right after starting the thread, possibly still empty. onCreate ignores it,
     * and the screen is filled by the runOnUiThread block.
     */
    private ArrayList<AppsModelClass> getSystemApps() {

        progressbar.setVisibility(View.VISIBLE);
        // Reading all packages and loading their icons runs off the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                appsModelClassArrayList.clear();

                // Flags 0 returns basic PackageInfo, and the applicationInfo it carries is all
                // this loop reads.
                List<PackageInfo> packageInfoList = getPackageManager().getInstalledPackages(0);


                for (int i = 0; i < packageInfoList.size(); i++) {
                    PackageInfo packageInfo = packageInfoList.get(i);

                    // Check if app is system app
                    if (SystemAppsListActivity.this.isSystemPackage(packageInfo)) {

                        appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                        icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                        String appPackageName = packageInfo.applicationInfo.packageName;
                        app_TargetSdk = String.valueOf(packageInfo.applicationInfo.targetSdkVersion);

                        appsModelClassArrayList.add(new AppsModelClass(appName, icon, appPackageName, app_TargetSdk));

                    }

                }

                // Views can only be changed on the UI thread, so the list and count are shown from
                // here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);

                        systemApps_recyclerView.setHasFixedSize(true);
                        systemApps_recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        appsListAdapter = new AppsListAdapter(SystemAppsListActivity.this, appsModelClassArrayList);
                        systemApps_recyclerView.setAdapter(appsListAdapter);
                        TextView countApps = findViewById(R.id.countApps);
                        // The count comes from the static appsModelClassList on AppsListAdapter,
                        // not from the local list.
                        countApps.setText("Total System Apps: " + AppsListAdapter.appsModelClassList.size());

                    }
                });
            }
        });

        thread.start();
        return appsModelClassArrayList;
    }


    /**
     * For example, flags with FLAG_SYSTEM (value 1) set give an AND of 1, which returns true; a
     * clear bit gives 0, which returns false.
     */
    private boolean isSystemPackage(PackageInfo packageInfo) {
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }


    /**
     * Takes a View so it can act as a click handler. The activity finishes whether or not an ad
     * appears.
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

        // The Firebase client needs an Android context before any reference is created.
        Firebase.setAndroidContext(this);
        firebaseAds = new Firebase(link);
        // Fires on every value change until onDestroy, putting a new AdView in place of the last.
        adsListener = firebaseAds.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                bannerAdId = snapshot.getValue(String.class);
                AdView mAdView = new AdView(SystemAppsListActivity.this);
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
        // Each change loads a new interstitial, since one takes its unit id only once.
        intListener = firebaseInt.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The string value becomes the interstitial unit id.
                interstitialAdId = snapshot.getValue(String.class);
                // Replaces the field, so onBackPress uses the latest configured interstitial.
                interstitialAd = new InterstitialAd(SystemAppsListActivity.this);
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.loadAd(new AdRequest.Builder().build());


            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

}
