/*
 * Static helpers for an app package. One starts an installed package through its launcher intent.
 * Another checks over the network whether the package's Play Store listing page answers HTTP 200.
 * openApp runs that check on an AsyncTask background thread and acts on the result on the UI
 * thread, behind a blocking spinner.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model.SoftwareModel;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class BaseClass {

    /**
     * Returns true only for status 200; any other status or any exception returns false. Calling
     * it on the main thread throws NetworkOnMainThreadException, which the catch turns into false.
     */
    public static boolean isAppLiveOnPlayStore(String packageName) {
        String url = "https://play.google.com/store/apps/details?id=" + packageName;
        HttpURLConnection con = null;
        try {
            URL obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            // The status then comes from the server rather than a cached response.
            con.setUseCaches(false);
            con.connect();
            int code = con.getResponseCode();
            // The connection is released before the status is tested, so both return paths leave
            // it closed.
            con.disconnect();
            if (code == HttpURLConnection.HTTP_OK) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("isAppLiveOnPlayStore", e.toString());
            if (con != null) {
                con.disconnect();
            }
        }
        return false;
    }

    private static ArrayList<SoftwareModel> appsList;

    private static Drawable icon;
    private static String appName;
    private static String apkPath1;
    private static String currentVersion;
    private static long apkSize1;

    /**
     * A package without a launcher activity gives a null intent; startActivity then throws, and
     * the catch shows the same toast as the not-installed case.
     */
    public static void launchApp(Context context, String packageName) {
        try {
            if (isAppInstalled(context, packageName)) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "No Launcher found to open the app", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "No Launcher found to open the app", Toast.LENGTH_SHORT).show();
        }

    }

    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which lands in
            // the catch and yields false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Needs an Activity context, because the spinner is a dialog window shown on it.
     */
    public static void openApp(Context context, String packageName, ProgressDialog progressDialog) {
        ProgressDialog progress = ProgressDialog.show(context, null, null, true);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the user can't start a second check while one is running.
        progress.setCancelable(false);

        new AsyncTask<Void, Boolean, Boolean>() {

            @Override
            public Boolean doInBackground(Void... voids) {
                // Runs off the main thread, so the network request is allowed here.
                return isAppLiveOnPlayStore(packageName);
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    // An ACTION_VIEW of the listing URL opens in whichever installed app handles
                    // it, such as the store app or a browser.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                } else {
                    Toast.makeText(context, "Sorry! This application is not on play store.", Toast.LENGTH_SHORT).show();
                }
                // Dismissed on both branches once the result arrives.
                progress.dismiss();
            }
        }.execute();

    }


}
