/*
 * Shows per-app usage figures for a duration picked in a spinner, with a banner and an
 * interstitial ad whose unit ids are read from two Firebase locations. onCreate starts the ad
 * setup and asks for READ_PHONE_STATE; onResume then either asks Monitor for usage access or
 * fetches the first duration and builds the list through init. Each spinner choice passes its
 * index to fetchFor, and each list delivered to getUsageData replaces the data in AppAdapter. The
 * Firebase listeners live until onDestroy, and going back returns to HomeMenuActivity and also
 * shows the interstitial if it has loaded.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.AppUsage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bot.box.appusage.contract.UsageContracts;
import bot.box.appusage.handler.Monitor;
import bot.box.appusage.model.AppData;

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
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Adapters.AppAdapter;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.HomeMenuActivity;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.R;

import java.util.List;

public class AppUsageActivity extends AppCompatActivity implements UsageContracts.View, AdapterView.OnItemSelectedListener {
    String bannerAdId, interstitialAdId;
    RelativeLayout banner;

    InterstitialAd interstitialAd;
    Firebase firebaseAds, firebaseInt;
    ValueEventListener adsListener, intListener;

    private AppAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage);

        // The completion callback is empty, so ads are requested from the Firebase listeners
        // without waiting for initialization to finish.
        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
        fireInt("https://sample-project.example/intersad");
        // Gives interstitialAd an object before any Firebase value arrives, so onBackPressed can
        // call isLoaded on it; this one has no unit id and is never loaded, so nothing shows until
        // fireInt's listener replaces it.
        interstitialAd = new InterstitialAd(this);

        banner = findViewById(R.id.adView);
        fireAds("https://sample-project.example/bannerad");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_details);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.angle_up);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Asked only if not already granted; 100 is the request code that the permission result
        // for this request will carry.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    100);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so once the user grants usage access elsewhere and comes back,
        // the list is built then.
        if (Monitor.hasUsagePermission()) {
            // Index 0 is the first entry of R.array.duration, which is also the spinner's initial
            // selection.
            Monitor.scan().getAppLists(this).fetchFor(0);
            init();
        } else {
            Monitor.requestUsagePermission();
        }
    }

    private void init() {
        RecyclerView recyclerView = findViewById(R.id.recycler);
        // init runs on each resume that has access, so a new AppAdapter and spinner adapter
        // replace the old ones every time.
        mAdapter = new AppAdapter(this);

        Spinner spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);

        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.duration)));
        spinner.setOnItemSelectedListener(this);

        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes R.array.duration, so the fetch matches the duration shown in the
        // spinner.
        Monitor.scan().getAppLists(this).fetchFor(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void getUsageData(List<AppData> usageData, long time, int position) {
        // Each delivered list replaces the adapter's data; time and position are not used here.
        mAdapter.updateData(usageData);
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP finishes any activities above an existing HomeMenuActivity in the task before
        // it is shown.
        Intent intent = new Intent(AppUsageActivity.this, HomeMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both references and listeners exist here because onCreate always calls fireAds and
        // fireInt; removing them stops callbacks that would touch this finished activity's views.
        firebaseAds.removeEventListener(adsListener);
        firebaseInt.removeEventListener(intListener);
    }

    public void fireAds(String ads) {
        // The Firebase client needs an Android context set before a Firebase reference is created.
        Firebase.setAndroidContext(this);
        firebaseAds = new Firebase(ads);
        // The listener stays registered until onDestroy, so every change of the value puts another
        // AdView in banner in place of the last.
        adsListener = firebaseAds.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                bannerAdId = dataSnapshot.getValue(String.class);
                AdView adView = new AdView(AppUsageActivity.this);
                adView.setAdUnitId(bannerAdId);
                banner.removeAllViews();
                banner.addView(adView);
                // Size and unit id both go on the AdView before loadAd, which needs them;
                // SMART_BANNER sizes the ad to the screen width.
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    public void fireInt(String ads) {
        Firebase.setAndroidContext(this);
        firebaseInt = new Firebase(ads);
        intListener = firebaseInt.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Every change of the value loads a new interstitial with the new unit id, since one
                // takes its unit id only once.
                interstitialAdId = dataSnapshot.getValue(String.class);
                interstitialAd = new InterstitialAd(AppUsageActivity.this);
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }
}
