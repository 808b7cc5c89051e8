/*
 * Looks up an app's published version by downloading its Play Store page with jsoup on a
 * background thread, then compares it on the main thread with the installed version and updates
 * the update views. Package name, installed version and the views all come from AppInfoActivity's
 * static fields, which the calling screen must fill before the task's result arrives.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VersionCheckerClass extends AsyncTask<Void, String, String> {

    /**
     * Stays null when the page cannot be fetched or no "Current Version" text is found, and then
     * onPostExecute leaves the views unchanged.
     */
    public String newVersion;
    @Override
    public String doInBackground(Void... voids) {
        try {

            // The timeout is in milliseconds, so the fetch waits up to 30 seconds; an HTTP error
            // status is thrown as an IOException and caught below.
            Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + AppInfoActivity.package_name + "&hl=en" )
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();
            if(document != null){
                Elements element = document.getElementsContainingOwnText("Current Version");
                // Each sibling overwrites newVersion, so the last sibling of the last match wins:
                // siblings "1.4.2" then "Requires Android" give "Requires Android".
                for (Element ele : element) {
                    if(ele.siblingElements() != null){
                        Elements version = ele.siblingElements();
                        for (Element v : version) {
                            newVersion = v.text();
                        }
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return newVersion;
    }

    @Override
    public void onPostExecute(String playStoreVersion) {
        super.onPostExecute(playStoreVersion);
        if(playStoreVersion != null){
            try {
                if(AppInfoActivity.currentVersionName != null){
                    Log.e("startVersion", playStoreVersion + " "+ AppInfoActivity.currentVersionName);

                    // A trimmed, case-insensitive string comparison, not a numeric one: " 2.0 "
                    // matches "2.0", while any other difference, even an older store version,
                    // counts as an update.
                    if (!playStoreVersion.trim().equalsIgnoreCase(AppInfoActivity.currentVersionName.trim())) {
                        //App is not up to date
                        AppInfoActivity.txt_newVersionChecker.setEnabled(true);

                        AppInfoActivity.btn_update_app.setVisibility(View.VISIBLE);
                        AppInfoActivity.btn_update_app.setText("Update App to New Version");

                        AppInfoActivity.image_update.setVisibility(View.VISIBLE);
                        AppInfoActivity.txt_newVersionChecker.setTextColor(Color.parseColor("#F44336"));
                        Log.e("UpdateNeeded", "Yes " + playStoreVersion + " "+ AppInfoActivity.currentVersionName);
                    }
                    else {
                        //App is up to date
                        AppInfoActivity.btn_update_app.setVisibility(View.GONE);
                        AppInfoActivity.txt_newVersionChecker.setEnabled(false);
                        AppInfoActivity.txt_newVersionChecker.setTextColor(Color.parseColor("#ABABAB"));
                        AppInfoActivity.image_update.setVisibility(View.GONE);
                        Log.e("UpdateNeeded", "No " + playStoreVersion + " "+ AppInfoActivity.currentVersionName);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
