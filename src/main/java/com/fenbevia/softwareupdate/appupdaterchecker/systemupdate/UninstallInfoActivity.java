/*
 * Shows details for one installed package named by the App_Package extra, checks it against its
 * store listing and lets the user update or uninstall it. onCreate writes the package name,
 * version and the check's views into AppInfoActivity's static fields, then starts
 * VersionCheckerClass, which reads and changes those fields when its web lookup finishes. The
 * update text and button open the package's market: page; the uninstall text launches the system
 * uninstaller through uninstallLauncher. Going back opens the uninstall list again and may show an
 * interstitial whose unit id comes from a Firebase value, refreshed until onDestroy.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import static com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.AppInfoActivity.btn_update_app;
import static com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.AppInfoActivity.currentVersion;
import static com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.AppInfoActivity.currentVersionName;
import static com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.AppInfoActivity.image_update;
import static com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.AppInfoActivity.package_name;
import static com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.AppInfoActivity.txt_newVersionChecker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.Native_ads;

public class UninstallInfoActivity extends AppCompatActivity {

    StringBuffer appNameAndPermissions = new StringBuffer();
    ImageView imageView_appIcon;
    TextView txt_packageName, txt_uninstall_app, txt_appName, txt_versionName;
    ActivityResultLauncher<Intent> uninstallLauncher;
    /*
     * package_name, currentVersion, currentVersionName, image_update, txt_newVersionChecker and
     * btn_update_app are AppInfoActivity's static fields, which VersionCheckerClass reads and sets,
     * so the check works on this screen's package and views. They hold the most recently opened
     * package.
     */
    String interstitialAdId;
    InterstitialAd interstitialAd;
    Firebase firebase;
    ValueEventListener intListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsBaseClass.setStatusBar(this, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_app_uninstall);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The value arrives later on the main thread; until then the next line's ad, with no unit
        // id and never loaded, keeps onBackPress from meeting a null field.
        fireInt("https://sample-rtdb.example/intersad");
        interstitialAd = new InterstitialAd(this);

        new Native_ads().loadNativeAds(UninstallInfoActivity.this, this, findViewById(R.id.google_nativelay));

        Intent intent = getIntent();
        String App_Name = intent.getStringExtra("App_Name");
        package_name = intent.getStringExtra("App_Package");
        String app_TargetSdk = intent.getStringExtra("App_TargetSdk");

        imageView_appIcon = findViewById(R.id.imageView_appIcon);

        txt_appName = findViewById(R.id.txt_appName);
        txt_packageName = findViewById(R.id.txt_packageName);
        txt_versionName = findViewById(R.id.txt_versionName);
        txt_newVersionChecker = findViewById(R.id.txt_newVersionChecker);
        image_update = findViewById(R.id.image_update);
        btn_update_app = findViewById(R.id.btn_update_app);
        txt_uninstall_app = findViewById(R.id.txt_uninstall_app);

        // Started before currentVersionName is set below, which is enough: doInBackground needs
        // only package_name, set above, and onPostExecute runs on the main thread, so not before
        // onCreate has returned.
        new VersionCheckerClass().execute();

        txt_newVersionChecker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enabled only by VersionCheckerClass when the store version differs from the
                // installed one, and disabled when they match; before the check ends, or if it
                // finds nothing, the state is the layout's.
                if(txt_newVersionChecker.isEnabled()){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Needs an installed app that handles market: links, otherwise startActivity
                    // throws ActivityNotFoundException, which is shown as a toast.
                    intent.setData(Uri.parse("market://details?id=" + package_name));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(UninstallInfoActivity.this, anfe.toString(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                Toast.makeText(UninstallInfoActivity.this, "Update is not Available", Toast.LENGTH_SHORT).show();
            }
        });

        try {
            // Throws NameNotFoundException when the package is not installed, e.g. removed since
            // the list was built; the name then stays unset too, as it is inside the same try.
            imageView_appIcon.setImageDrawable(getPackageManager().getApplicationIcon(package_name));
            txt_appName.setText(App_Name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {

            PackageInfo packageInfo = getPackageManager().getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);

            String App_PackageName = packageInfo.packageName;
            txt_packageName.setText(App_PackageName);

            // versionCode is an int, so 42 becomes "42".
            currentVersion = String.valueOf(packageInfo.versionCode);

            // String.valueOf turns a null versionName into the text "null", so currentVersionName
            // is never null here and the null check in VersionCheckerClass passes; the store
            // version is then compared with "null".
            currentVersionName = String.valueOf(packageInfo.versionName);
            txt_versionName.setText("Current Version: " + currentVersionName);

            Log.d("App_PackageName = ", App_PackageName);
            Log.d("App_TargetSdk = ", String.valueOf(app_TargetSdk));
            Log.d("App_VersionCode = ", currentVersion);
            Log.d("App_VersionName = ", String.valueOf(packageInfo.versionName));


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Shown only when VersionCheckerClass finds a different store version; opens the same
        // market: page as the text above, with the same fallback toast.
        btn_update_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(UninstallInfoActivity.this, anfe.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        txt_uninstall_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallAPK(package_name);
            }
        });

        // Registered in onCreate because the activity result API requires registration before the
        // activity is started; uninstallAPK launches through this launcher.
        uninstallLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // With EXTRA_RETURN_RESULT set, the uninstaller reports its outcome here;
                        // RESULT_OK means the package was removed.
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                        }
                    }

                });
    }

    /**
     * Asks the system uninstaller to remove the package, which shows its own confirmation to the
     * user.
     */
    public void uninstallAPK(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        // A package: URI, e.g. package:com.example.notes, names the app to remove.
        intent.setData(Uri.parse("package:" + package_name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        uninstallLauncher.launch(intent);
    }

    /**
     * Starting a new list screen runs its package scan again, so an app removed here no longer
     * appears there. Any loaded interstitial is shown over it before this screen finishes.
     */
    public void onBackPress(View view) {
        startActivity(new Intent(UninstallInfoActivity.this, UninstallAppsListActivity.class));
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ad-id listener so later value changes no longer build interstitials for a
        // destroyed screen.
        firebase.removeEventListener(intListener);
    }

    /**
     * Loads an interstitial with the unit id from the value at url, and a new one on each change
     * until onDestroy, since one takes its unit id only once.
     */
    public void fireInt(String url){
        Firebase.setAndroidContext(this);
        firebase = new Firebase(url);
        intListener = firebase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                interstitialAdId = snapshot.getValue(String.class);
                interstitialAd = new InterstitialAd(UninstallInfoActivity.this);
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onCancelled(@NonNull FirebaseError firebaseError) {

            }
        });

    }
}
