/*
 * Points a context's resource configuration at the current default locale, so that strings and
 * other resources looked up through that context afterwards follow it.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's locale, the device's default, to a context's resources.
 */
public class CountriesLanguageManager {

    public static void setLocale(Context context) {
        Locale locale = Locale.getDefault();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // updateConfiguration applies the changed configuration to this Resources object in place.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
