/*
 * Describes one installed app for the update scan: its name, package, installed and store
 * versions, icon, APK size, a system flag and two date strings. Three constructors fill different
 * subsets of these fields, and any field a constructor skips keeps its Java default. Instances
 * travel between screens as Parcelables. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. The icon and both dates are not part of the parcel.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class SoftwareModel implements Parcelable {

    String name, pkgName, currVersion, newVersion, instDate, updateDate;
    long apkSize;
    boolean systemApp;
    Drawable appIcon;


    /**
     * ScanAppsActivity.getAppsForScanning uses this form with an empty newVersion, empty dates and
     * systemApp false.
     */
    public SoftwareModel(String name, String pkgName, String currVersion, String newVersion, Drawable appIcon, long apkSize, boolean systemApp, String instDate, String updateDate) {
        this.name = name;
        this.pkgName = pkgName;
        this.currVersion = currVersion;
        this.newVersion = newVersion;
        this.appIcon = appIcon;
        this.apkSize = apkSize;
        this.systemApp = systemApp;
        this.instDate = instDate;
        this.updateDate = updateDate;
    }

    /**
     * apkSize stays 0, systemApp stays false and both dates stay null.
     */
    public SoftwareModel(String name, String pkgName, String currVersion, String newVersion, Drawable appIcon) {
        this.name = name;
        this.pkgName = pkgName;
        this.currVersion = currVersion;
        this.newVersion = newVersion;
        this.appIcon = appIcon;
    }

    /**
     * Used for apps found to need an update, so appIcon, both dates, apkSize and systemApp keep
     * their defaults (null, null, 0, false).
     */
    public SoftwareModel(String name, String pkgName, String currVersion, String newVersion) {
        this.name = name;
        this.pkgName = pkgName;
        this.currVersion = currVersion;
        this.newVersion = newVersion;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getCurrVersion() {
        return currVersion;
    }

    public void setCurrVersion(String currVersion) {
        this.currVersion = currVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getInstDate() {
        return instDate;
    }

    public void setInstDate(String instDate) {
        this.instDate = instDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }


    /**
     * Reads in exactly the order writeToParcel writes, so the two must change together. appIcon,
     * instDate and updateDate are never written, so after a round trip they are null even if the
     * sender had them.
     */
    protected SoftwareModel(Parcel in) {
        name = in.readString();
        pkgName = in.readString();
        currVersion = in.readString();
        newVersion = in.readString();
        apkSize = in.readLong();
        // Any non-zero byte means true; writeToParcel only writes 1 or 0.
        systemApp = in.readByte() != 0;
    }

    /**
     * Bundle.getParcelableArrayList uses this to rebuild each element, for example the "list"
     * extra read in ScanAppsActivity.getBundle.
     */
    public static final Creator<SoftwareModel> CREATOR = new Creator<SoftwareModel>() {
        @Override
        public SoftwareModel createFromParcel(Parcel in) {
            return new SoftwareModel(in);
        }

        @Override
        public SoftwareModel[] newArray(int size) {
            return new SoftwareModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and primitives, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format; a Drawable is not written because it cannot be
        // put into a Parcel this way.
        dest.writeString(name);
        dest.writeString(pkgName);
        dest.writeString(currVersion);
        dest.writeString(newVersion);
        dest.writeLong(apkSize);
        dest.writeByte((byte) (systemApp ? 1 : 0));
    }
}
