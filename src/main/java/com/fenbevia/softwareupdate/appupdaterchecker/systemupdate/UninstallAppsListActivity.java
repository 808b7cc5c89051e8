/*
 * Lists the user-installed apps on the device and shows banner and interstitial ads whose unit ids
 * come from two Firebase Realtime Database values. onCreate sets up the ads, then getInstalledApps
 * scans packages on a worker thread, drops those flagged as system apps, builds one AppsModelClass
 * per package and hands the list to UninstallListAdapter on the UI thread. The listeners
 * registered by fireAds and fireInt swap in a new ad each time their value changes and stay
 * registered until onDestroy removes them, so onDestroy relies on both having been called in
 * onCreate.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Adapters.UninstallListAdapter;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model.AppsModelClass;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.AdsBaseClass;

import java.util.ArrayList;
import java.util.List;

public class UninstallAppsListActivity extends AppCompatActivity {

    /**
     * Filled by the worker thread in getInstalledApps and given as the same object to the adapter;
     * it is cleared at the start of each scan so a rescan does not duplicate entries.
     */
    ArrayList<AppsModelClass> appsModelClassArrayList = new ArrayList<>();
    RecyclerView systemApps_recyclerView;
    UninstallListAdapter appsListAdapter;
    ProgressBar progressbar;
    String appName;
    Drawable icon;
    String app_TargetSdk;
    String bannerAdId, interstitialAdId;
    FrameLayout banner;
    InterstitialAd interstitialAd;
    Firebase firebaseAds, firebaseInt;
    ValueEventListener adsListener, intListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsBaseClass.setStatusBar(this, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_uninstall_apps_list);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Firebase delivers the value later on the main thread, so the placeholder made on the
        // next line is what onBackPress sees until onDataChange replaces it; an ad that never
        // loaded reports isLoaded false and is not shown.
        fireInt("https://sample-rtdb.example/intersad");
        interstitialAd = new InterstitialAd(this);

        banner = findViewById(R.id.bannerBottom);
        fireAds("https://sample-rtdb.example/bannerad");

        progressbar = findViewById(R.id.progressbar);
        systemApps_recyclerView = findViewById(R.id.systemApps_recyclerView);

        getInstalledApps();

    }

    /**
     * Shows the spinner, then scans packages on a new thread because querying the package manager
     * and loading every label and icon is slow; views are touched only inside runOnUiThread. The
     * list object is returned at once, while it is still being filled.
     */
    private ArrayList<AppsModelClass> getInstalledApps() {

        progressbar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                appsModelClassArrayList.clear();

                List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packs.size(); i++) {
                    PackageInfo p = packs.get(i);
                    // The else covers only the label line; the lines after it still run for each
                    // non-system package, because a system package has already left through
                    // continue.
                    if (isSystemPackage(p)) {
                        continue; // skip system apps
                    } else
                        appName = p.applicationInfo.loadLabel(getPackageManager()).toString();

                    icon = p.applicationInfo.loadIcon(getPackageManager());
                    String app_Package = p.applicationInfo.packageName;
                    app_TargetSdk = String.valueOf( p.applicationInfo.targetSdkVersion);

                    appsModelClassArrayList.add(new AppsModelClass(appName, icon, app_Package , app_TargetSdk));
                }
                // Runs on the main thread only after the whole scan, so the spinner stays until
                // every package is loaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressbar.setVisibility(View.GONE);

                        systemApps_recyclerView.setHasFixedSize(true);
                        systemApps_recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        appsListAdapter = new UninstallListAdapter(UninstallAppsListActivity.this, appsModelClassArrayList);
                        systemApps_recyclerView.setAdapter(appsListAdapter);

                        TextView countApps_count = findViewById(R.id.countApps);
                        // The count is read from the adapter's static list, not from
                        // appsModelClassArrayList.
                        countApps_count.setText("Total Installed Apps: "+ UninstallListAdapter.appsModelClassList.size());
                    }
                });
            }
        }).start();
        return appsModelClassArrayList;
    }

    /**
     * True when the FLAG_SYSTEM bit is set in the application flags, e.g. for an app preinstalled
     * in the system image; other bits in flags do not affect the test.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Takes a View so it can serve as a click handler. Opens HomeMenuActivity, shows the
     * interstitial over it if one has finished loading, and finishes this screen either way.
     */
    public void onBackPress(View view) {
        startActivity(new Intent(UninstallAppsListActivity.this, HomeMenuActivity.class));
        if(interstitialAd.isLoaded()){
            interstitialAd.show();

        }finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, both listeners would keep firing after the screen is gone and keep
        // building ads for it.
        firebaseAds.removeEventListener(adsListener);
        firebaseInt.removeEventListener(intListener);
    }


    /**
     * The listener stays registered until onDestroy, so every change of the value at url builds
     * another AdView and puts it in banner in place of the last. The unit id is set before loadAd.
     */
    public void fireAds(String url){
        Firebase.setAndroidContext(this);
        firebaseAds = new Firebase(url);
        adsListener = firebaseAds.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                bannerAdId = snapshot.getValue(String.class);
                AdView mAdView = new AdView(UninstallAppsListActivity.this);
                mAdView.setAdUnitId(bannerAdId);
                // Clearing first keeps a single banner in the frame when the value changes again.
                banner.removeAllViews();
                banner.addView(mAdView);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onCancelled(@NonNull FirebaseError firebaseError) {

            }
        });

    }

    /**
     * Loads an interstitial with the unit id stored at url, a new one on each change, since one
     * takes its unit id only once. It is shown only from onBackPress.
     */
    public void fireInt(String url){
        Firebase.setAndroidContext(this);
        firebaseInt = new Firebase(url);
        intListener = firebaseInt.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                interstitialAdId = snapshot.getValue(String.class);
                interstitialAd = new InterstitialAd(UninstallAppsListActivity.this);
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onCancelled(@NonNull FirebaseError firebaseError) {

            }
        });

    }
}
