/*
 * Robolectric tests for the home menu and the three app lists. Before each test, three user apps
 * and two system apps (fourth install argument true) are installed. The app under test also
 * appears as a user app, which is why user counts read 4. Each list loads asynchronously, so the
 * helpers wait for the count text and then read the rows. The tests check counts, row contents,
 * row actions, the intents and extras passed to the detail screens, back navigation, and which
 * screen receives changed ad ids.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.AppUsage.AppUsageActivity;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.ScanApps.ScanAppsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home menu and the installed, system and uninstall lists. */
@RunWith(RobolectricTestRunner.class)
public class AppListsTest {
    /**
     * The package of the app under test, which shows up in the user-app lists next to the three
     * example apps.
     */
    private static final String SELF = "com.fenbevia.softwareupdate.appupdaterchecker.systemupdate";

    @Before
    public void installApps() {
        TestApps.install("com.example.alpha", "Alpha", "1.0", false, true);
        TestApps.install("com.example.beta", "Beta", "2.0", false, false);
        TestApps.install("com.example.gamma", "Gamma", "3.0", false, true);
        // SysOne and SysTwo are the only apps installed with the system flag, so they alone should
        // appear in the system list and be left out of user counts.
        TestApps.install("com.android.sysone", "SysOne", "1", true, false);
        TestApps.install("com.android.systwo", "SysTwo", "1", true, false);
    }

    /**
     * Reads the package text of each row by index and sorts it, so the assertions do not depend on
     * the order the adapter happens to use.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) TestApps.row(list, i).findViewById(R.id.app_package)).getText().toString());
        }
        names.sort(null);
        return names;
    }

    /**
     * Checks both the target screen and all three extras; the tests expect the same target SDK
     * "33" for each app.
     */
    private static void assertDetailsOf(Intent intent, Class<?> screen, String name, String pkg) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("App_Name"));
        assertEquals(pkg, intent.getStringExtra("App_Package"));
        assertEquals("33", intent.getStringExtra("App_TargetSdk"));
    }

    /** Starts a list screen and waits for its rows and count. */
    private static <T extends Activity> T openList(Class<T> screen) {
        // The list fills asynchronously, so the helper waits until the count text is non-empty,
        // which means loading has finished.
        T activity = Robolectric.buildActivity(screen).setup().get();
        TestApps.await(() -> ((TextView) activity.findViewById(R.id.countApps)).getText().length() > 0);
        return activity;
    }

    private static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.countApps)).getText().toString();
    }

    /**
     * Each call takes the next started activity off the queue, so the clicks and these checks must
     * stay in the same order.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeMenuCountsUserAppsAndOpensEachScreen() {
        HomeMenuActivity home = Robolectric.buildActivity(HomeMenuActivity.class).setup().get();
        TextView total = home.findViewById(R.id.totalApps);
        TestApps.await(() -> total.getText().length() > 0);
        // The count is 4: Alpha, Beta, Gamma and SELF. The two system apps are not counted.
        assertEquals("4", total.getText().toString());

        home.findViewById(R.id.btn_appsList).performClick();
        assertEquals(InstalledAppsListActivity.class.getName(), started(home));
        home.findViewById(R.id.btn_SystemAppsList).performClick();
        assertEquals(SystemAppsListActivity.class.getName(), started(home));
        home.findViewById(R.id.btn_uninstall).performClick();
        assertEquals(UninstallAppsListActivity.class.getName(), started(home));
        home.findViewById(R.id.animation).performClick();
        assertEquals(ScanAppsActivity.class.getName(), started(home));

        // With nothing able to handle the device-info settings intent, the button starts nothing.
        home.findViewById(R.id.btn_phone_details).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "DeviceInfo";
        // Once a handler is registered, the same button starts the intent, so the screen checks
        // that it resolves before starting it.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS), settings);
        home.findViewById(R.id.btn_phone_details).performClick();
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // Back opens an exit dialog: No only dismisses it, and a second back followed by Yes opens
        // ThanksActivity.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(ThanksActivity.class.getName(), started(home));

        // The button with id btn_lang opens AppUsageActivity and also finishes the home screen.
        home.findViewById(R.id.btn_lang).performClick();
        assertEquals(AppUsageActivity.class.getName(), started(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void installedAppsListShowsUserAppsAndTheirActions() {
        InstalledAppsListActivity activity = openList(InstalledAppsListActivity.class);
        assertEquals("Total Installed Apps: 4", count(activity));
        RecyclerView list = activity.findViewById(R.id.systemApps_recyclerView);
        assertEquals(List.of("com.example.alpha", "com.example.beta", "com.example.gamma", SELF), names(list));
        // The progress bar must be hidden once the rows have loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());

        View alpha = TestApps.rowOf(list, "com.example.alpha");
        assertEquals("Alpha", ((TextView) alpha.findViewById(R.id.list_app_name)).getText().toString());
        alpha.findViewById(R.id.txt_launch).performClick();
        assertEquals("com.example.alpha.Main", started(activity));
        // Beta was installed without a launch target, so no activity starts and an error toast
        // names the package instead.
        TestApps.rowOf(list, "com.example.beta").findViewById(R.id.txt_launch).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("com.example.beta Something Went Wrong, Please Try Again.", ShadowToast.getTextOfLatestToast());

        // The update view opens the market page for the row's package, and the details view opens
        // AppInfoActivity with that row's extras.
        alpha.findViewById(R.id.txt_update).performClick();
        assertEquals("market://details?id=com.example.alpha", shadowOf(activity).getNextStartedActivity().getDataString());
        alpha.findViewById(R.id.txt_details).performClick();
        assertDetailsOf(shadowOf(activity).getNextStartedActivity(), AppInfoActivity.class, "Alpha", "com.example.alpha");

        // On the installed list, back only finishes.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void systemAppsListShowsOnlySystemApps() {
        SystemAppsListActivity activity = openList(SystemAppsListActivity.class);
        RecyclerView list = activity.findViewById(R.id.systemApps_recyclerView);
        // Only the two system apps are listed, and the user apps and SELF are excluded.
        assertEquals(List.of("com.android.sysone", "com.android.systwo"), names(list));
        assertEquals("Total System Apps: 2", count(activity));
    }

    @Test
    public void uninstallListOpensUninstallInfo() {
        UninstallAppsListActivity activity = openList(UninstallAppsListActivity.class);
        assertEquals("Total Installed Apps: 4", count(activity));
        RecyclerView list = activity.findViewById(R.id.systemApps_recyclerView);
        assertEquals(List.of("com.example.alpha", "com.example.beta", "com.example.gamma", SELF), names(list));

        // In the uninstall list, the row's txt_update view leads to UninstallInfoActivity rather
        // than the market.
        TestApps.rowOf(list, "com.example.gamma").findViewById(R.id.txt_update).performClick();
        assertDetailsOf(shadowOf(activity).getNextStartedActivity(), UninstallInfoActivity.class, "Gamma", "com.example.gamma");

        // Back from the uninstall list starts the home menu and then finishes.
        activity.findViewById(R.id.back).performClick();
        assertEquals(HomeMenuActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adIdsThatChangeReachOnlyTheOpenScreen() throws Exception {
        // Each screen is paired with its own database URL and the id of the ad view it should
        // fill.
        TestApps.assertAdIdsReachOnlyTheOpenScreen(Robolectric.buildActivity(HomeMenuActivity.class).setup(), "https://updates-db.example", R.id.adView);
        TestApps.assertAdIdsReachOnlyTheOpenScreen(Robolectric.buildActivity(InstalledAppsListActivity.class).setup(),
                "https://update-checker.firebaseio.example", R.id.bannerBottom);
        TestApps.assertAdIdsReachOnlyTheOpenScreen(Robolectric.buildActivity(UninstallAppsListActivity.class).setup(), "https://sample-rtdb.example", R.id.bannerBottom);
    }
}
