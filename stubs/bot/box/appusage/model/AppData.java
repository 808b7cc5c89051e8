/*
 * Replacement for the appusage library, which no registry here serves, over the phone's own
 * UsageStatsManager, AppOpsManager and PackageManager.
 */
package bot.box.appusage.model;

/** One app's use in a period: label, package and time in the foreground in milliseconds. */
public class AppData {
    public String mName;
    public String mPackageName;
    public long mUsageTime;
}
