/*
 * Shows details for one installed app, named by intent extras, with buttons to open its Play Store
 * page or system settings page, launch it, list its granted permissions, or uninstall it. onCreate
 * does all the wiring: it reads the extras into the static package_name, fills the views from
 * PackageManager, starts VersionCheckerClass and registers every click listener. The interstitial
 * ad unit id comes from a Firebase value that fireInt watches until onDestroy, and onBackPress
 * shows that ad if one has loaded. Uninstall requests go through uninstallLauncher, which onCreate
 * registers before any click can reach uninstallAPK.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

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

public class AppInfoActivity extends AdsBaseClass {
    TextView txt_appName;
    TextView txt_packageName;
    TextView txt_versionName;
    TextView txt_app_launch;
    TextView txt_app_setting_details;
    TextView txt_permissions;
    TextView txt_app_update;
    TextView txt_uninstall_app;
    ImageView imageView_appIcon;
    /**
     * These views and the package fields below are public and static, so every instance shares
     * them, and each onCreate overwrites them with its own views and values.
     */
    public static ImageView image_update;
    public static TextView btn_update_app,txt_newVersionChecker;
    /**
     * Collects granted permission names, one per line, for the permissions view. It is never
     * cleared, so appended text stays for the life of the activity.
     */
    StringBuffer appNameAndPermissions = new StringBuffer();
    public static String package_name, currentVersion, currentVersionName;
    ActivityResultLauncher<Intent> uninstallLauncher;
    InterstitialAd interstitialAd;
    String interstitialAdId;
    Firebase ref;
    ValueEventListener valueEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(this, R.color.colorPrimaryDark, R.color.colorPrimaryDark);

        setContentView(R.layout.activity_app_info);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The Firebase value arrives asynchronously. Until then, the unconfigured interstitial
        // made on the next line is the object onBackPress queries.
        fireInt("https://updates-db.example/intersad");
        interstitialAd = new InterstitialAd(this);

        new Native_ads().loadNativeAds(this, this, findViewById(R.id.google_nativelay));
        //get Intent
        Intent intent = getIntent();

        // A missing extra yields null here; App_TargetSdk is only logged.
        String App_Name = intent.getStringExtra("App_Name");
        package_name = intent.getStringExtra("App_Package");
        String App_TargetSdk = intent.getStringExtra("App_TargetSdk");

        imageView_appIcon = findViewById(R.id.imageView_appIcon);

        txt_appName = findViewById(R.id.txt_appName);
        txt_packageName = findViewById(R.id.txt_packageName);
        txt_versionName = findViewById(R.id.txt_versionName);
        txt_newVersionChecker = findViewById(R.id.txt_newVersionChecker);
        image_update = findViewById(R.id.image_update);
        btn_update_app = findViewById(R.id.btn_update_app);

        txt_permissions = findViewById(R.id.txt_permissions);
        txt_app_setting_details = findViewById(R.id.txt_app_setting_details);
        txt_app_launch = findViewById(R.id.txt_app_launch);
        txt_app_update = findViewById(R.id.txt_app_update);
        txt_uninstall_app = findViewById(R.id.txt_uninstall_app);


        new VersionCheckerClass().execute();
        txt_newVersionChecker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txt_newVersionChecker.isEnabled()){
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(AppInfoActivity.this, anfe.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(AppInfoActivity.this, "Update is not Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        try {
            // The name is set inside the same try, after the icon, so a package that is not
            // installed leaves both icon and name unset and only prints the stack trace.
            imageView_appIcon.setImageDrawable(getPackageManager().getApplicationIcon(package_name));
            txt_appName.setText(App_Name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // GET_ACTIVITIES also fills the activity list, which is not read here; only
            // packageName, versionCode and versionName are used.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);

            txt_packageName.setText(packageInfo.packageName);

            //get installed version...........
            currentVersion = String.valueOf(packageInfo.versionCode);
            // String.valueOf turns a null versionName into the text "null", so the label reads
            // "Current Version: null" instead of throwing. A versionCode of 42 becomes "42".
            currentVersionName = String.valueOf(packageInfo.versionName);
            txt_versionName.setText("Current Version: " + currentVersionName);

            Log.d("App_PackageName = ", packageInfo.packageName);
            Log.d("App_TargetSdk = ", String.valueOf(App_TargetSdk));
            Log.d("App_VersionCode = ", currentVersion);
            Log.d("App_VersionName = ", currentVersionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Opens the same store page as the other two store buttons, without the enabled check.
        btn_update_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(AppInfoActivity.this, anfe.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        txt_permissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Re-queried on each click with GET_PERMISSIONS. The requested names and flags
                    // arrays are parallel, and an entry is appended only if its flags include
                    // REQUESTED_PERMISSION_GRANTED. An app that requests nothing gives a null
                    // array, and the resulting NullPointerException lands in the catch below.
                    PackageInfo info = getPackageManager().getPackageInfo(package_name, PackageManager.GET_PERMISSIONS);
                    for (int c = 0; c < info.requestedPermissions.length; c++) {
                        if ((info.requestedPermissionsFlags[c] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                            appNameAndPermissions.append(info.requestedPermissions[c] + "\n");
                            txt_permissions.setText("Granted Permissions:" + "\n" + "\n" + appNameAndPermissions);
                            // A disabled view no longer passes clicks to this listener, so after
                            // the first granted entry the buffer is filled by this one pass only.
                            // An app with no granted permissions stays clickable.
                            txt_permissions.setEnabled(false);
                            Log.d("App_Permissions:\n ", String.valueOf(appNameAndPermissions));
                        }
                    }
                } catch (Exception e) {
                    Log.d("Exception", String.valueOf(e));
                }
            }
        });

        txt_app_setting_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package: URI names the app whose system details page opens.
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.parse("package:" + package_name));
                startActivity(i);
            }
        });

        txt_app_launch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the package has no launcher entry point, which the toast reports.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(package_name);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    Toast.makeText(AppInfoActivity.this, package_name + " Error, Please Try Again...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        txt_app_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(AppInfoActivity.this, anfe.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        txt_uninstall_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallAPK(package_name);
            }
        });


        // Registered during onCreate because result launchers must be registered before the
        // activity reaches STARTED; registering later throws.
        uninstallLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                        }
                    }
                });
    }

    /**
     * EXTRA_RETURN_RESULT asks the uninstaller to send back a result code, which arrives in
     * uninstallLauncher's callback.
     */
    public void uninstallAPK(String packageData) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        // The URI is built from the static package_name, not the packageData argument; the
        // uninstall button passes package_name, so both hold the same value there.
        intent.setData(Uri.parse("package:" + package_name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        uninstallLauncher.launch(intent);
    }

    public void onBackPress(View view) {
        // isLoaded is false for the placeholder made in onCreate and for an ad still loading;
        // either way the screen closes with no ad.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ref and valueEventListener are set by fireInt in onCreate. Removing the listener stops
        // later value changes from creating ads for a destroyed activity.
        ref.removeEventListener(valueEventListener);
    }

    /**
     * Listens to the value at url until onDestroy. Every change loads a new interstitial with that
     * ad unit id, since one takes its unit id only once, so isLoaded() stays false until the first
     * value arrives.
     */
    public void fireInt(String url) {
        // setAndroidContext has to run before a Firebase reference is created.
        Firebase.setAndroidContext(this);
        ref = new Firebase(url);
        valueEventListener = ref.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {

                interstitialAdId = dataSnapshot.getValue(String.class);
                // The field is swapped on each change, so onBackPress always queries the newest
                // object, which may still be loading.
                interstitialAd = new InterstitialAd(AppInfoActivity.this);
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }
}
