/*
 * Replacement for the appusage library, which no registry here serves, over the phone's own
 * UsageStatsManager, AppOpsManager and PackageManager.
 */
package bot.box.appusage.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class UsageUtils {

    /** The installed app's icon, else the drawable resource given. */
    public static Drawable parsePackageIcon(String packageName, int fallbackRes) {
        Context context = ActivityThread.currentApplication();
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getDrawable(fallbackRes);
        }
    }
}
