/*
 * Detail screen for one app picked from a list passed in the intent extras. It shows the app's
 * icon, name, package and current version. Its buttons either launch the app or check and open its
 * store listing through BaseClass. It also shows a native ad and an interstitial, whose ad unit id
 * comes from a database listener registered in onCreate and removed in onDestroy.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.apps;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bot.box.appusage.utils.UsageUtils;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model.SoftwareModel;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.R;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.BaseClass;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.Native_ads;

import java.util.ArrayList;

public class AppDetailActivity extends AppCompatActivity {
    Drawable appIcon;
    String appDate, appName, newVersion, currentVersion, packageName;
    ProgressDialog progressDialog;

    InterstitialAd interstitialAd;
    String interstitialAdId;
    Firebase firebaseInt;
    ValueEventListener intListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                });
        fireInt("https://app-database.example/intersad");
        // A placeholder with no unit id, so onBackPress has a non-null ad to query before the
        // listener first fires; isLoaded stays false until then.
        interstitialAd = new InterstitialAd(AppDetailActivity.this);



        new Native_ads().loadNativeAds(this,AppDetailActivity.this,findViewById(R.id.unified_ad));


        // Passed to BaseClass.openApp by the open and update handlers.
        progressDialog = new ProgressDialog(this);
        // Must run before setData, which reads the fields getBundle fills.
        getBundle();
        setData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Only the toolbar home item is handled here, by closing the screen.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
            finish();
        return true;
    }

    /**
     * Picks the entry at extra "position" (default 0) from the "list" extra; for example, position
     * 2 selects the third SoftwareModel. Position must be below the list size. With no extras or
     * no list the fields stay null and the views show empty.
     */
    private void getBundle() {
        Bundle bundle = getIntent().getExtras();

        ArrayList<SoftwareModel> list = null;
        if (bundle != null)
            list = bundle.getParcelableArrayList("list");
        int pos = getIntent().getIntExtra("position", 0);
        if (list != null) {
            appName = list.get(pos).getName();
            appIcon = UsageUtils.parsePackageIcon(list.get(pos).getPkgName(), R.mipmap.ic_launcher);
            currentVersion = list.get(pos).getCurrVersion();
            newVersion = list.get(pos).getNewVersion();
            appDate = list.get(pos).getInstDate();
            packageName = list.get(pos).getPkgName();
        }
    }

    private void setData() {
        ImageView appIconView = findViewById(R.id.app_icon);
        TextView appNameView = findViewById(R.id.app_name);
        TextView packNameView = findViewById(R.id.pkg_name);
        TextView currentVersionView = findViewById(R.id.current_version);



        appIconView.setImageDrawable(appIcon);
        appNameView.setText(appName);
        packNameView.setText(packageName);
        currentVersionView.setText(currentVersion);
    }

    /**
     * onLaunchNext does the same.
     */
    public void onLaunchCard(View view) {
        BaseClass.launchApp(AppDetailActivity.this, packageName);
    }

    /**
     * onOpenNext and onUpdateBtn behave identically: check the listing on the network, then open
     * it or show a toast.
     */
    public void onOpenCard(View view) {
        BaseClass.openApp(AppDetailActivity.this, packageName, progressDialog);
    }

    public void onLaunchNext(View view) {
        BaseClass.launchApp(AppDetailActivity.this, packageName);
    }

    public void onOpenNext(View view) {
        BaseClass.openApp(AppDetailActivity.this, packageName, progressDialog);
    }

    public void onUpdateBtn(View view) {
        BaseClass.openApp(AppDetailActivity.this, packageName, progressDialog);
    }

    /**
     * finish runs whether or not an ad was loaded, so the button always closes the screen.
     */
    public void onBackPress(View view) {
        if (interstitialAd.isLoaded()){
            interstitialAd.show();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further value events, so no new interstitial is created after the activity is
        // gone. firebaseInt was set in onCreate, so it is non-null here.
        firebaseInt.removeEventListener(intListener);
    }



    // Reads the interstitial ad unit id from the database and loads the ad with it
    public void fireInt(String url) {
        // Initialize Firebase
        Firebase.setAndroidContext(this);
        // Firebase.setAndroidContext has to come before any Firebase reference is created.
        firebaseInt = new Firebase(url);
        // Fires once with the current stored value and again on every later change until
        // onDestroy, each time loading a new interstitial, since one takes its unit ID only once.
        intListener = firebaseInt.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The node's value is read as a String and used directly as the ad unit id.
                interstitialAdId = snapshot.getValue(String.class);
                interstitialAd = new InterstitialAd(AppDetailActivity.this);
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }


    }
