/*
 * Pairs a package name with a version code, both kept as strings, with getters and setters that
 * read and replace each value directly.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model;

public class AllAppsModel {
    String packages,version_code;

    public AllAppsModel(String packages, String version_code) {
        this.packages = packages;
        this.version_code = version_code;
    }

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }


}
