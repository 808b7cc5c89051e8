/*
 * Application subclass that sets up process-wide services once at startup. attachBaseContext
 * installs MultiDex before anything else runs. onCreate then starts the mobile ads SDK and creates
 * the AppOpenManager, keeping it in a static field so other code can reach it. It registers the
 * notification channels and applies the saved locale to the application context.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class App extends Application {

    /**
     * Null until onCreate assigns it, so only code running after Application.onCreate can rely on
     * it.
     */
    public static AppOpenManager appOpenAdHelper;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Before any class of a secondary dex is used.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The completion callback is empty, so nothing waits on ad SDK initialization before the
        // steps below run.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        MobileAds.initialize(this);
        appOpenAdHelper = new AppOpenManager(App.this);
        // Channels must exist before any notification is posted on one of the Constant channel
        // ids.
        createNotificationChannels();
        CountriesLanguageManager.setLocale(getApplicationContext());
    }

    private void createNotificationChannels() {
        // NotificationChannel exists only from API 26, so on older devices this method does
        // nothing and no channels are created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing id on each launch leaves it registered once;
            // the user's own importance setting is not overridden.
            NotificationChannel channel = new NotificationChannel(Constant.CHANNEL_ID, "Channel 1", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("This is Channel 1");

            NotificationChannel channel2 = new NotificationChannel(Constant.CHANNEL2_ID, "Channel 2", NotificationManager.IMPORTANCE_LOW);
            channel2.setDescription("This is Channel 2");

            NotificationChannel channel3 = new NotificationChannel(Constant.CHANNEL3_ID, "Channel 3", NotificationManager.IMPORTANCE_LOW);
            channel3.setDescription("This is Channel 3");

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
            manager.createNotificationChannel(channel2);
            manager.createNotificationChannel(channel3);
        }
    }
}
