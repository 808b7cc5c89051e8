/*
 * Holds one app's label, icon, package name and target SDK as given to the constructor; the class
 * only reads them back and has no setters.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model;

import android.graphics.drawable.Drawable;

/**
 * One row of the app lists: label, icon, package name and target SDK.
 */
public class AppsModelClass {
    String name, packages, targetSdk;
    Drawable icon;

    /**
     * The arguments come in the order name, icon, package, target SDK, which differs from the
     * order of the field declarations.
     */
    public AppsModelClass(String name, Drawable icon, String packages, String targetSdk) {
        this.name = name;
        this.icon = icon;
        this.packages = packages;
        this.targetSdk = targetSdk;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackages() {
        return packages;
    }

    public String getTargetSdk() {
        return targetSdk;
    }
}
