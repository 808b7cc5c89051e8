/*
 * Robolectric tests for AppInfoActivity and UninstallInfoActivity. Before each test, three apps
 * are installed and the local store server is given versions for two of them, so each screen meets
 * one app with a newer store version, one with an equal version, and one the store does not list.
 * The tests reach the screens either through a list row's intent or by building the same extras
 * directly, then wait for the asynchronous store check before asserting. They cover the update
 * views, the action buttons, the toasts shown when no store app is present, and which screen
 * receives changed ad ids.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import playstore.StoreServer;

/** App details and uninstall details, with the store's version of each app. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsTest {

    /**
     * Runs before every test, so each test starts with the same three apps and the same store
     * answers.
     */
    @Before
    public void installApps() throws Exception {
        PackageInfo alpha = TestApps.install("com.example.alpha", "Alpha", "1.0", false, true);
        // Two permissions are requested, but only INTERNET carries the granted flag; flag 0 leaves
        // CAMERA ungranted. The permissions text later therefore lists INTERNET alone.
        alpha.requestedPermissions = new String[] {"android.permission.INTERNET", "android.permission.CAMERA"};
        alpha.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED, 0};
        // Beta and Gamma reuse the same helper; the tests below show that an app installed with
        // false as the last argument cannot be launched (Beta's launch gives the error toast).
        TestApps.install("com.example.beta", "Beta", "2.0", false, false);
        TestApps.install("com.example.gamma", "Gamma", "3.0", false, true);
        // Alpha is installed at 1.0 while the store has 2.0, so it has an update. Beta has 2.0 on
        // both sides, so it has none. Gamma is missing from the map, so the store knows nothing of
        // it.
        StoreServer.serve(Map.of("com.example.alpha", "2.0", "com.example.beta", "2.0"));
    }

    /** Opens the screen as a list row does, and waits for its store check. */
    private static <T extends Activity> T open(Class<T> screen, String name, String pkg) {
        // These are the same three extras a list row puts on its details intent, as AppListsTest
        // checks.
        Intent intent = new Intent().putExtra("App_Name", name).putExtra("App_Package", pkg).putExtra("App_TargetSdk", "33");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The store check runs asynchronously after setup; without this wait, the update views
        // could still hold their initial state.
        TestApps.awaitAsyncTasks();
        return activity;
    }

    private static void assertUpdateShown(Activity activity, boolean shown) {
        // The two update views must be shown or hidden together, and the version checker must be
        // enabled exactly when they are shown.
        int visibility = shown ? View.VISIBLE : View.GONE;
        assertEquals(visibility, activity.findViewById(R.id.btn_update_app).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.image_update).getVisibility());
        assertEquals(shown, activity.findViewById(R.id.txt_newVersionChecker).isEnabled());
        // performClick runs the listener even on a disabled view, so the no-update case still
        // checks the toast that the checker gives.
        activity.findViewById(R.id.txt_newVersionChecker).performClick();
        if (shown) {
            assertEquals("Update App to New Version", ((TextView) activity.findViewById(R.id.btn_update_app)).getText().toString());
            assertEquals("market://details?id=" + AppInfoActivity.package_name, shadowOf(activity).getNextStartedActivity().getDataString());
        } else {
            assertEquals("Update is not Available", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void appInfoShowsTheUpdateStateAndItsActions() {
        // Starting from the real list and its row click checks that the details intent carries the
        // package the info screen needs.
        InstalledAppsListActivity list = Robolectric.buildActivity(InstalledAppsListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.systemApps_recyclerView);
        // The list fills asynchronously, so the test waits until the adapter exists before looking
        // for Alpha's row.
        TestApps.await(() -> rows.getAdapter() != null);
        TestApps.rowOf(rows, "com.example.alpha").findViewById(R.id.txt_details).performClick();
        Intent fromRow = shadowOf(list).getNextStartedActivity();
        assertEquals("com.example.alpha", fromRow.getStringExtra("App_Package"));

        // The info screen is built from the very intent the row produced, not from hand-made
        // extras.
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class, fromRow).setup().get();
        TestApps.awaitAsyncTasks();
        assertNotNull(((ImageView) info.findViewById(R.id.imageView_appIcon)).getDrawable());
        assertEquals("Alpha", ((TextView) info.findViewById(R.id.txt_appName)).getText().toString());
        assertEquals("com.example.alpha", ((TextView) info.findViewById(R.id.txt_packageName)).getText().toString());
        assertEquals("Current Version: 1.0", ((TextView) info.findViewById(R.id.txt_versionName)).getText().toString());
        assertUpdateShown(info, true);
        // The update button and the version checker both lead to the same market URI for the
        // package.
        info.findViewById(R.id.btn_update_app).performClick();
        assertEquals("market://details?id=com.example.alpha", shadowOf(info).getNextStartedActivity().getDataString());

        // Clicking the permissions view replaces its own text with the granted list, and CAMERA is
        // left out because its flag was 0.
        info.findViewById(R.id.txt_permissions).performClick();
        assertEquals("Granted Permissions:\n\nandroid.permission.INTERNET\n",
                ((TextView) info.findViewById(R.id.txt_permissions)).getText().toString());
        // The settings view opens the system app-details page for this package, addressed by a
        // package: URI.
        info.findViewById(R.id.txt_app_setting_details).performClick();
        Intent settings = shadowOf(info).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.alpha", settings.getDataString());
        // Launch starts the main activity registered for Alpha at install.
        info.findViewById(R.id.txt_app_launch).performClick();
        assertEquals("com.example.alpha.Main", shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        info.findViewById(R.id.txt_app_update).performClick();
        assertEquals("market://details?id=com.example.alpha", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.txt_uninstall_app).performClick();
        // Uninstall is started for a result, so the test reads it from the started-for-result
        // queue rather than from getNextStartedActivity.
        Intent delete = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.alpha", delete.getDataString());
        // On this screen, back only finishes; no other screen is started.
        info.findViewById(R.id.back).performClick();
        assertTrue(info.isFinishing());

        // Beta's store version equals the installed 2.0, so no update is offered, and its launch
        // fails with the error toast.
        AppInfoActivity same = open(AppInfoActivity.class, "Beta", "com.example.beta");
        assertUpdateShown(same, false);
        same.findViewById(R.id.txt_app_launch).performClick();
        assertEquals("com.example.beta Error, Please Try Again...", ShadowToast.getTextOfLatestToast());
        // Gamma has no store entry, which must also count as no update.
        assertUpdateShown(open(AppInfoActivity.class, "Gamma", "com.example.gamma"), false);
    }

    @Test
    public void uninstallInfoChecksItsOwnPackage() {
        UninstallInfoActivity newer = open(UninstallInfoActivity.class, "Alpha", "com.example.alpha");
        assertEquals("Current Version: 1.0", ((TextView) newer.findViewById(R.id.txt_versionName)).getText().toString());
        // Alpha is at 1.0 with 2.0 in the store, so the uninstall screen shows the update too.
        assertUpdateShown(newer, true);
        newer.findViewById(R.id.txt_uninstall_app).performClick();
        Intent delete = shadowOf(newer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.alpha", delete.getDataString());
        // Unlike AppInfoActivity, back here also starts the uninstall list before finishing.
        newer.findViewById(R.id.back).performClick();
        assertEquals(UninstallAppsListActivity.class.getName(), shadowOf(newer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(newer.isFinishing());

        assertUpdateShown(open(UninstallInfoActivity.class, "Beta", "com.example.beta"), false);
        // Gamma, which the store does not list, must leave the checker disabled as well as hidden.
        UninstallInfoActivity unlisted = open(UninstallInfoActivity.class, "Gamma", "com.example.gamma");
        assertUpdateShown(unlisted, false);
        assertFalse(unlisted.findViewById(R.id.txt_newVersionChecker).isEnabled());
    }

    @Test
    public void updateOnAPhoneWithoutAStoreAppSaysSo() {
        // With this set, starting an activity that nothing resolves throws
        // ActivityNotFoundException, as it would on a phone with no store app installed.
        shadowOf(getApplication()).checkActivities(true);
        Activity info = open(AppInfoActivity.class, "Alpha", "com.example.alpha");
        Activity uninstall = open(UninstallInfoActivity.class, "Alpha", "com.example.alpha");
        // Checks every update entry point on both screens: three on the info screen and two on the
        // uninstall screen.
        for (View update : new View[] {info.findViewById(R.id.txt_app_update), info.findViewById(R.id.btn_update_app),
                info.findViewById(R.id.txt_newVersionChecker), uninstall.findViewById(R.id.btn_update_app), uninstall.findViewById(R.id.txt_newVersionChecker)}) {
            // Clears earlier toasts so each click is judged by its own toast.
            ShadowToast.reset();
            update.performClick();
            // Each screen must catch the exception and toast its text, which begins with the
            // exception's class name.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(ActivityNotFoundException.class.getName()));
        }
    }

    @Test
    public void adIdsThatChangeReachOnlyTheOpenScreen() throws Exception {
        Intent alpha = new Intent().putExtra("App_Name", "Alpha").putExtra("App_Package", "com.example.alpha").putExtra("App_TargetSdk", "33");
        // Each screen is paired with its own database URL; 0 goes where the list tests pass a
        // banner view id.
        TestApps.assertAdIdsReachOnlyTheOpenScreen(Robolectric.buildActivity(AppInfoActivity.class, alpha).setup(), "https://updates-db.example", 0);
        TestApps.assertAdIdsReachOnlyTheOpenScreen(Robolectric.buildActivity(UninstallInfoActivity.class, alpha).setup(), "https://sample-rtdb.example", 0);
        // Lets the store checks started by both setups finish before the test ends.
        TestApps.awaitAsyncTasks();
    }
}
