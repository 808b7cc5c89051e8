/*
 * Replacement for the appusage library, which no registry here serves, over the phone's own
 * UsageStatsManager, AppOpsManager and PackageManager.
 */
package bot.box.appusage.handler;

import android.app.ActivityThread;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import bot.box.appusage.contract.UsageContracts;
import bot.box.appusage.model.AppData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads per-app foreground time. The periods of fetchFor, by index: today, yesterday, this week,
 * this month, this year.
 */
public class Monitor {
    private UsageContracts.View view;

    /** The application the Android runtime is running; no caller hands in a Context. */
    private static Application application() {
        return ActivityThread.currentApplication();
    }

    public static boolean hasUsagePermission() {
        Application app = application();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return app.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void requestUsagePermission() {
        application().startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static Monitor scan() {
        return new Monitor();
    }

    public Monitor getAppLists(UsageContracts.View view) {
        this.view = view;
        return this;
    }

    /** Hands the apps used in the period, most used first, to the view on the main thread. */
    public void fetchFor(int duration) {
        view.showProgress();
        Application app = application();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        long end = System.currentTimeMillis();
        if (duration == 1) {
            end = start.getTimeInMillis();
            start.add(Calendar.DAY_OF_YEAR, -1);
        } else if (duration == 2) {
            start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        } else if (duration == 3) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        } else if (duration == 4) {
            start.set(Calendar.DAY_OF_YEAR, 1);
        }
        UsageStatsManager manager = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        PackageManager pm = app.getPackageManager();
        // Summed here: queryAndAggregateUsageStats adds into the UsageStats objects it is handed.
        Map<String, Long> times = new LinkedHashMap<>();
        for (UsageStats stats : manager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, start.getTimeInMillis(), end)) {
            times.merge(stats.getPackageName(), stats.getTotalTimeInForeground(), Long::sum);
        }
        List<AppData> list = new ArrayList<>();
        long total = 0;
        for (Map.Entry<String, Long> time : times.entrySet()) {
            if (time.getValue() <= 0) {
                continue;
            }
            AppData data = new AppData();
            data.mPackageName = time.getKey();
            data.mUsageTime = time.getValue();
            try {
                data.mName = pm.getApplicationInfo(data.mPackageName, 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                data.mName = data.mPackageName;
            }
            list.add(data);
            total += data.mUsageTime;
        }
        list.sort((a, b) -> Long.compare(b.mUsageTime, a.mUsageTime));
        long totalTime = total;
        new Handler(Looper.getMainLooper()).post(() -> {
            view.hideProgress();
            view.getUsageData(list, totalTime, duration);
        });
    }
}
