/*
 * Base activity whose one static helper passes the status and navigation bar colours straight to
 * HomeMenuActivity.setStatusBar, so subclasses and any other caller use the same code.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.HomeMenuActivity;

/**
 * Base activity of the screens that colour their system bars.
 */
public class AdsBaseClass extends AppCompatActivity {

    public static void setStatusBar(Activity activity, int statusBarColor, int navigationBarColor) {
        HomeMenuActivity.setStatusBar(activity, statusBarColor, navigationBarColor);
    }
}
