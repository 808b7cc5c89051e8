/*
 * Drives AppUsageActivity over Robolectric's usage stats. use() records foreground time for a
 * package, the activity lists it through Monitor, and rows() reads each row back as its name and
 * time. The first test grants usage access through AppOpsManager and checks the lists for today
 * and yesterday, then Back. The second leaves the mode at default and expects the usage-access
 * settings screen to be asked for. The third checks how changed ad ids reach the screen.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.AppUsage.AppUsageActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** Per-app usage for the period chosen in the spinner. */
@RunWith(RobolectricTestRunner.class)
public class UsageTest {

    /**
     * Each record spans one second from start, with its minutes turned into milliseconds (30
     * becomes 1,800,000). It is added at INTERVAL_BEST, the interval that Monitor queries.
     */
    private static void use(String pkg, long start, long minutes) {
        UsageStatsManager usage = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(start).setLastTimeStamp(start + 1000).setTotalTimeInForeground(minutes * 60_000).build());
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row reads as name, space, time, e.g. "Alpha 2:00:00"; a package with no installed
            // label shows its package name as the name.
            rows.add(((TextView) TestApps.row(list, i).findViewById(R.id.app_name)).getText() + " "
                    + ((TextView) TestApps.row(list, i).findViewById(R.id.usage_time)).getText());
        }
        return rows;
    }

    @Test
    public void showsRecordedUsageMostUsedFirstForTheChosenPeriod() {
        TestApps.install("com.example.alpha", "Alpha", "1.0", false, true);
        TestApps.install("com.example.beta", "Beta", "1.0", false, true);
        // Only hour and minute are zeroed, so seconds and milliseconds keep their current values
        // and these times lie at or after the real midnight that Monitor uses.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        // Alpha's 120 minutes top Beta's 30, so Alpha is expected first even though it is recorded
        // second.
        use("com.example.beta", today.getTimeInMillis() + 1000, 30);
        use("com.example.alpha", today.getTimeInMillis() + 1000, 120);
        // Gamma's two records, 12 and 6 hours before midnight, both fall in yesterday; gamma is
        // never installed, so its row shows the package name.
        use("com.example.gamma", today.getTimeInMillis() - 12 * 3600_000, 60);
        use("com.example.gamma", today.getTimeInMillis() - 6 * 3600_000, 15);
        Context app = RuntimeEnvironment.getApplication();
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        AppUsageActivity activity = Robolectric.buildActivity(AppUsageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Rows appear only once the result is handed over on the main looper, which await keeps
        // idling until the adapter has items.
        TestApps.await(() -> list.getAdapter().getItemCount() > 0);
        // Today's list holds Alpha at 120 minutes (2:00:00) and Beta at 30 (30:00); gamma, used
        // only before midnight, is left out.
        assertEquals(List.of("Alpha 2:00:00", "Beta 30:00"), rows(list));

        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        // After position 1 is picked, only yesterday's use is expected: gamma's 60 + 15 minutes
        // merge into one row of 75 minutes, shown as 1:15:00.
        TestApps.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("com.example.gamma 1:15:00"), rows(list));

        activity.onBackPressed();
        // Back leads to the home menu and finishes this screen.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeMenuActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutUsageAccessAsksForIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // as on a phone where the user never gave usage access
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Monitor.requestUsagePermission starts the settings screen from the application context,
        // so the intent is read from the application's shadow rather than the activity's.
        Robolectric.buildActivity(AppUsageActivity.class).setup();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.getAction());
    }

    @Test
    public void adIdsThatChangeReachOnlyTheOpenScreen() throws Exception {
        // R.id.adView is this screen's banner, which must hold exactly one ad after the ids change
        // twice.
        TestApps.assertAdIdsReachOnlyTheOpenScreen(Robolectric.buildActivity(AppUsageActivity.class).setup(), "https://sample-project.example", R.id.adView);
    }
}
