/*
 * Finds the user-installed apps whose Play Store version is newer than the installed one and lists
 * them. onCreate either shows a finished list passed in the intent, or, when online, fills
 * appsList and starts ScanUpdateChecker. That task fetches each app's store page on a background
 * thread and posts each result to the main thread. There, scannedCount, updateableAppsList and the
 * progress text are updated, and isScanFinish swaps in the result adapter once every app is
 * counted. The cancelled flag from the stop dialog makes later results be dropped. scanFinish
 * decides whether Back asks first. A Firebase value listener supplies the banner ad unit id.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.ScanApps;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model.SoftwareModel;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.R;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.BaseClass;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.InternetConnectionUtils;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import pl.droidsonroids.gif.GifDrawable;

import soup.neumorphism.NeumorphButton;

public class ScanAppsActivity extends AppCompatActivity {
    /**
     * Apps to scan, filled on the main thread before the task starts; its size is the target that
     * scannedCount must reach.
     */
    private ArrayList<SoftwareModel> appsList;
    /**
     * Apps whose store version compares higher, built up on the main thread and shown when the
     * scan ends.
     */
    private ArrayList<SoftwareModel> updateableAppsList;
    /**
     * Only changed inside runnables posted to the main thread, so it needs no locking.
     */
    private int scannedCount = 0;
    RecyclerView recyclerView;
    ImageView scanGif;
    TextView scanningApps;
    ScanAppsAdapter scanAdapter;
    /**
     * cancelled is set by the dialog's stop button. scanFinish becomes true on any path where no
     * scan is running, and Back then closes without asking.
     */
    boolean cancelled = false, scanFinish = false;
    private int updateCounter = 0;
    RelativeLayout banner;
    String bannerAdId;
    Firebase firebase;
    ValueEventListener adsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);

        // Starts the ads SDK; the banner itself is built later in fireAds when the ad unit id
        // arrives.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        banner = findViewById(R.id.adView);
        // Sets firebase and adsListener, which onDestroy relies on to detach the listener.
        fireAds("https://ads-config.firebaseio.example/bannerad");

        scanningApps = findViewById(R.id.scanning_text);
        scanGif = findViewById(R.id.scan_gif);
        recyclerView = findViewById(R.id.scan_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        appsList = new ArrayList<SoftwareModel>();
        updateableAppsList = new ArrayList<SoftwareModel>();

        // The list was computed elsewhere and arrives in the extras, so no scan runs; the
        // animation is stopped and Back just closes.
        if (getIntent().getBooleanExtra("comingFromNotification", false)) {
            GifDrawable gifDrawable = (GifDrawable) scanGif.getDrawable();
            gifDrawable.stop();
            scanFinish = true;
            getBundle();
        } else {
            // The single task only posts work back to the main thread, so listing apps and
            // starting the AsyncTask both happen there. shutdown lets the executor's thread end
            // after that one task.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Offline at start: a toast, a stopped animation and scanFinish true,
                            // so Back closes without the dialog.
                            if (InternetConnectionUtils.checkConnection(getApplicationContext())) {
                                // Must finish before the task starts, because doInBackground
                                // iterates appsList; both run on the main thread in this order.
                                getAppsForScanning();
                                new ScanUpdateChecker(getApplicationContext()).execute();
                            } else {
                                Toast.makeText(getApplicationContext(), "Internet not available", Toast.LENGTH_SHORT).show();
                                GifDrawable gifDrawable = (GifDrawable) scanGif.getDrawable();
                                gifDrawable.stop();
                                scanFinish = true;
                            }

                        }
                    });
                }
            });
            executor.shutdown();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up button closes directly, skipping the confirm dialog that Back shows
        // mid-scan.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The adapter wraps the same list object that is then sorted in place by name, so the adapter
     * sees the sorted order. An exception while sorting is printed and the list stays in its
     * current order.
     */
    private void getBundle() {

        // No scan runs on this path, so the progress text is hidden.
        scanningApps.setVisibility(View.INVISIBLE);
        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            ArrayList<SoftwareModel> arrayList = extra.getParcelableArrayList("list");
            scanAdapter = new ScanAppsAdapter(arrayList, this);
            recyclerView.setAdapter(scanAdapter);
            scanAdapter.notifyDataSetChanged();


            if (arrayList != null) {
                try {
                    Collections.sort(arrayList, new Comparator<SoftwareModel>() {
                        @Override
                        public int compare(final SoftwareModel object1, final SoftwareModel object2) {
                            return object1.getName().compareTo(object2.getName());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With nothing stored under "list", recyclerView visibility is left as it was.
            if (arrayList == null) return;

            if (arrayList.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops value changes from building new AdViews for a destroyed activity.
        firebase.removeEventListener(adsListener);
    }

    @Override
    public void onBackPressed() {
        if (!scanFinish)
            showDialog();
        else
            finish();
    }

    /**
     * The dialog cannot be dismissed by Back or an outside touch, so one of its two buttons must
     * be pressed. Cancel keeps scanning. Stop sets cancelled, so later results are ignored, and
     * closes the screen.
     */
    public void showDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.scan_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        NeumorphButton cancel = dialog.findViewById(R.id.cancel_button);
        NeumorphButton stop = dialog.findViewById(R.id.stop_button);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                dialog.dismiss();
                finish();
            }
        });
    }


    /**
     * doInBackground runs off the main thread and only reads appsList; every change to shared
     * state goes through runOnUiThread.
     */
    class ScanUpdateChecker extends AsyncTask<Void, String, String> {
        private Context context;

        ScanUpdateChecker(Context context) {
            this.context = context;
        }

        @Override
        public String doInBackground(Void... voids) {
            // cancelled is read once here, before the loop; later results are filtered in
            // checkUpdate.
            if (!cancelled) {
                if (InternetConnectionUtils.checkConnection(context)) {
                    for (SoftwareModel softwareModel : appsList) {
                        // Connectivity is checked again for each app; if it is lost, that app
                        // posts finish() instead of a result and is never counted.
                        if (InternetConnectionUtils.checkConnection(context)) {
                            String latestVersion = null;
                            String pkgName = softwareModel.getPkgName();
                            String currentVersion = softwareModel.getCurrVersion();
                            String name = softwareModel.getName();
                            Drawable appIcon = softwareModel.getAppIcon();

                            // Only apps for which BaseClass.isAppLiveOnPlayStore returns true are
                            // fetched; the rest go on with a null version.
                            if (BaseClass.isAppLiveOnPlayStore(pkgName)) {

                                try {
                                    // Waits up to 40 seconds (40 * 1000 ms). With
                                    // ignoreHttpErrors, an error status still yields a parsed page
                                    // instead of an exception.
                                    Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + pkgName + "&hl=en")
                                            .timeout(40 * 1000)
                                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                                            .referrer("https://www.google.com")
                                            .ignoreHttpErrors(true)
                                            .get();

                                    // Takes the own text of the eighth element matching the
                                    // selector; with fewer matches get(7) throws, the catch prints
                                    // it, and latestVersion stays null.
                                    latestVersion = doc.select(".hAyfc .htlgb").get(7).ownText();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Copied into a final local so the main-thread runnable can capture
                            // it. An app not on the store reports a null version.
                            final String storeVersion = latestVersion;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Counts every app, including those not on the store, on the
                                    // main thread, where isScanFinish compares it with appsList.size().
                                    scannedCount++;
                                    scanningApps.setText("Scanning Apps" + " (" + scannedCount + "/" + appsList.size() + ")");
                                    checkUpdate(storeVersion, name, pkgName, currentVersion, appIcon);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }

            return null;
        }


        /**
         * Runs on the main thread. A null, empty or unreadable version adds nothing but still goes
         * on to isScanFinish.
         */
        private void checkUpdate(String latestVersion, String name, String pkgName, String currentVersion, Drawable appIcon) {
            // Once cancelled, results are dropped and isScanFinish is not reached.
            if (!cancelled) {

                try {
                    if (latestVersion != null && !latestVersion.isEmpty()) {
                        // versions are compared number by number, a missing number counting as 0
                        if (compareVersions(currentVersion, latestVersion) < 0) {
                            // Example: installed 1.2 and store 1.10 compare 2 against 10 at the
                            // second part, so the app is added with 1.10 as its new version.
                            updateCounter++;
                            updateableAppsList.add(new SoftwareModel(name, pkgName, currentVersion, latestVersion));

                        }
                    }
                } catch (Exception e) {
                    // A null currentVersion or a part that is not a number, such as in 1.2b, ends
                    // here, and the app still counts toward the finish check.
                    e.printStackTrace();
                }
                isScanFinish();
            }
        }
    }

    /** Orders dotted versions number by number; a part that is not a number throws. */
    private static int compareVersions(String first, String second) {
        // Returns negative, zero or positive as first is lower, equal or higher. BigInteger keeps
        // parts of any length from overflowing. Example: 1.2 against 1.2.0 gives lengths 2 and 3;
        // at i = 2 the missing part is 0 against 0, so the result is 0 and no update is reported.
        // An empty part, as in 1..2, throws NumberFormatException.
        String[] firstNumbers = first.split("\\."), secondNumbers = second.split("\\.");
        for (int i = 0; i < Math.max(firstNumbers.length, secondNumbers.length); i++) {
            int order = (i < firstNumbers.length ? new BigInteger(firstNumbers[i]) : BigInteger.ZERO)
                    .compareTo(i < secondNumbers.length ? new BigInteger(secondNumbers[i]) : BigInteger.ZERO);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    private void isScanFinish() {
        // scannedCount grows by one per posted result, so this becomes true only with the last
        // app's result.
        if (scannedCount == appsList.size()) {
            scanFinish = true;
            GifDrawable gifDrawable = (GifDrawable) scanGif.getDrawable();
            gifDrawable.stop();
            // Replaces whatever adapter was set with one over the apps that need updates.
            scanAdapter = new ScanAppsAdapter(updateableAppsList, this);
            recyclerView.setAdapter(scanAdapter);
        }
    }


    public void getAppsForScanning() {
        PackageManager pm = getPackageManager();
        // Flags 0 asks for no extra data. Apps with the FLAG_SYSTEM bit set are skipped, so only
        // user-installed apps are scanned.
        for (ApplicationInfo applicationInfo : pm.getInstalledApplications(0)) {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String appname = applicationInfo.loadLabel(pm).toString();
                String pkgName = applicationInfo.packageName;
                PackageInfo packageInfo;
                try {
                    packageInfo = pm.getPackageInfo(applicationInfo.packageName, 0);
                } catch (Exception e) {
                    Log.e("ERROR", "we could not get the user's apps");
                    // An app whose PackageInfo cannot be read is logged and left out of the scan.
                    continue;
                }

                try {
                    // APK size is the byte length of the file at sourceDir. Any exception while
                    // building the entry, for instance loading the icon, silently leaves the app
                    // out.
                    appsList.add(new SoftwareModel(appname, pkgName, packageInfo.versionName, "", pm.getApplicationIcon(applicationInfo), new File(packageInfo.applicationInfo.sourceDir).length(), false, "", ""));
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * The listener fires on every change of the value at url until onDestroy. Each call puts a new
     * AdView in banner in place of the last, using the stored value as the ad unit id.
     */
    public void fireAds(String url) {
        Firebase.setAndroidContext(this);
        firebase = new Firebase(url);

        // The listener fires on every change of the value at url until onDestroy removes it. Each
        // time it swaps in a new AdView in banner, using the stored string as the ad unit id.
        adsListener = firebase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                bannerAdId = dataSnapshot.getValue(String.class);
                AdView adView = new AdView(ScanAppsActivity.this);
                adView.setAdUnitId(bannerAdId);
                // Clearing first keeps a single banner when the value changes again.
                banner.removeAllViews();
                banner.addView(adView);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onCancelled(@NonNull FirebaseError firebaseError) {
            }
        });
    }
}
