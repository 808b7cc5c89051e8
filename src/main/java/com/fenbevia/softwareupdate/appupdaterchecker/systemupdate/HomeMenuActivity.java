/*
 * Runs the home menu. It counts installed apps that lack the system flag on a background thread
 * and shows the count, and its buttons open device info settings or the app's other screens. Two
 * Firebase values, watched from onCreate until onDestroy, give the interstitial and banner ad unit
 * ids: fireInt swaps in a new interstitial for each value, and fireAds rebuilds the banner. Each
 * button that starts another of the app's screens shows the interstitial only if it has loaded,
 * and back opens an exit dialog instead of closing.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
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
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.AppUsage.AppUsageActivity;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model.AllAppsModel;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.ScanApps.ScanAppsActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuActivity extends AppCompatActivity {
    RelativeLayout btn_phone_details, btn_appsList, btn_SystemAppsList, btn_uninstall;
    LottieAnimationView animation;
    TextView totalApps;
    ArrayList<AllAppsModel> totalappsList = new ArrayList<>();
    String packages;
    String VersionName;
    ImageView btnLang;
    InterstitialAd interstitialAd;
    RelativeLayout banner;
    String interstitialAdId;
    String bannerAdId;
    Firebase firebaseAds, firebaseInt;
    ValueEventListener adsListener, intListener;
    FrameLayout bannerLayout;
    /**
     * Colors the status and navigation bars from color resource ids, and does nothing below
     * Lollipop, where these Window setters do not exist. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
     * required for the window to paint the colors it is given.
     */
    public static void setStatusBar(Activity activity, int statusBarColor, int navigationBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(statusBarColor));
            window.setNavigationBarColor(activity.getResources().getColor(navigationBarColor));
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(this, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_main);


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // fireInt's value arrives asynchronously, so the unconfigured interstitial made next is
        // what the buttons query until then.
        fireInt("https://updates-db.example/intersad");
        interstitialAd = new InterstitialAd(this);
        // banner is looked up before fireAds registers its listener, whose callback adds views to
        // it.
        banner = findViewById(R.id.adView);
        fireAds("https://updates-db.example/bannerad");

        btnLang = findViewById(R.id.btn_lang);
        btnLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this one also finishes the home screen after starting
                // the usage screen. The ad, if shown, comes after the new screen has been started.
                startActivity(new Intent(HomeMenuActivity.this, AppUsageActivity.class));
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                finish();
            }
        });


        btn_phone_details = findViewById(R.id.btn_phone_details);
        btn_appsList = findViewById(R.id.btn_appsList);
        btn_SystemAppsList = findViewById(R.id.btn_SystemAppsList);
        btn_uninstall = findViewById(R.id.btn_uninstall);
        animation = findViewById(R.id.animation);
        totalApps = findViewById(R.id.totalApps);

        btn_phone_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                // resolveActivity returns null when no app handles the device info settings
                // action, and the click then does nothing instead of throwing
                // ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        btn_appsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeMenuActivity.this, InstalledAppsListActivity.class));
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        btn_SystemAppsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeMenuActivity.this, SystemAppsListActivity.class));
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        // The returned list is not used; the count view is filled later by the thread that getApps
        // starts.
        getApps();

        btn_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeMenuActivity.this, UninstallAppsListActivity.class));
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        animation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeMenuActivity.this, ScanAppsActivity.class));
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });


    }





    /**
     * Returns totalappsList at once, while it is still being filled on a new thread. The thread
     * walks every installed package, appends the non-system ones, then posts the final size to the
     * UI thread, where views may be touched. For example, 150 packages of which 38 lack
     * FLAG_SYSTEM show 38. Each call appends without clearing, and onCreate calls it once per
     * instance.
     */
    private ArrayList<AllAppsModel> getApps() {
        new Thread(new Runnable() {
            public void run() {
                List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packageInfos.size(); i++) {
                    PackageInfo p = packageInfos.get(i);

                    // A package without FLAG_SYSTEM counts as a user app and goes into the list.
                    if (isSystemPackage(p)) {
//System Apps

                    } else {
//User Apps
                        packages = p.applicationInfo.packageName;
                        // String.valueOf stores a null versionName as the text "null".
                        VersionName = String.valueOf(p.versionName);

                        totalappsList.add(new AllAppsModel(packages, VersionName));
                        Log.d("List os packages", packages);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Prefixing an empty string turns the int size into text; passing the int
                        // directly would be read as a string resource id.
                        totalApps.setText("" + totalappsList.size());
                    }
                });
            }
        }).start();
        return totalappsList;
    }

    // true when the package has the system flag
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }




    @Override
    public void onBackPressed() {
        // super is not called, so pressing back never closes this screen by itself. Touching
        // outside the dialog or pressing back again dismisses it like "no", and "yes" opens
        // ThanksActivity without finishing this one.
        final Dialog dialog = new Dialog(HomeMenuActivity.this);
        dialog.setContentView(R.layout.exit_dialog);
        // Sizes the dialog window to its content and clears the default background, so only the
        // layout's own views are drawn.
        dialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        TextView no = dialog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView yes = dialog.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent a = new Intent(HomeMenuActivity.this, ThanksActivity.class);
                startActivity(a);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners were added by fireAds and fireInt in onCreate. Removing them stops value
        // changes from building ads for a destroyed activity.
        firebaseAds.removeEventListener(adsListener);
        firebaseInt.removeEventListener(intListener);
    }

    /**
     * Until onDestroy, every new value creates an AdView and puts it in banner in place of the
     * last. The unit id and size must both be set before loadAd is called.
     */
    public void fireAds(String url) {
        Firebase.setAndroidContext(this);
        firebaseAds = new Firebase(url);
        adsListener = firebaseAds.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {

                bannerAdId = dataSnapshot.getValue(String.class);
                AdView adView = new AdView(HomeMenuActivity.this);
                adView.setAdUnitId(bannerAdId);
                banner.removeAllViews();
                banner.addView(adView);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.loadAd(new AdRequest.Builder().build());

            }

            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * Until onDestroy, every change to the value loads a new interstitial with that unit id, since
     * one takes its unit id only once. Until the first value arrives, isLoaded() is false and the
     * buttons skip the ad.
     */
    public void fireInt(String url) {
        // setAndroidContext has to be called before the reference is created.
        Firebase.setAndroidContext(this);
        firebaseInt = new Firebase(url);
        intListener = firebaseInt.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {

                interstitialAdId = dataSnapshot.getValue(String.class);
                // Replacing the field drops any ad already loaded for an older id, and the buttons
                // then query the newest object, which may still be loading.
                interstitialAd = new InterstitialAd(HomeMenuActivity.this);
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

}
