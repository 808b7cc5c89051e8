/*
 * Robolectric tests for the update scan and the scanned app's detail screen. Before each test,
 * three user apps and one system app are installed, and the local store server returns versions
 * for some of them. A scan counts the user apps, compares installed and store versions, and lists
 * only the apps whose store version is newer; the tests wait for the scan animation to stop as the
 * sign that it is done. They also cover rows passed in from a notification, an empty store, an
 * unreadable version, no network, stopping with back, and the detail screen's actions.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model.SoftwareModel;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.ScanApps.ScanAppsActivity;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.apps.AppDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;
import playstore.StoreServer;

/** The update scan and the scanned app's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void installApps() throws Exception {
        TestApps.install("com.example.alpha", "Alpha", "1.0", false, true);
        TestApps.install("com.example.beta", "Beta", "2.0", false, false);
        TestApps.install("com.example.gamma", "Gamma", "3.0", false, true);
        TestApps.install("com.android.sysone", "SysOne", "1", true, false);
        // Only Alpha has a newer user-app version (1.0 against 2.0). SysOne's "9" must still add
        // no row, because the scan covers only user apps; 4/4 matches the four user apps,
        // including the app under test.
        StoreServer.serve(Map.of("com.example.alpha", "2.0", "com.example.beta", "2.0", "com.android.sysone", "9"));
    }

    /**
     * The scan animation runs while apps are being checked and stops when the scan ends.
     */
    private static boolean gifRunning(ScanAppsActivity scan) {
        return ((GifDrawable) ((ImageView) scan.findViewById(R.id.scan_gif)).getDrawable()).isRunning();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The wanted model is put second and position 1 is passed, so the screen must pick its entry
     * by position and not simply take the first one.
     */
    private static AppDetailActivity detail(SoftwareModel model) {
        ArrayList<SoftwareModel> list = new ArrayList<>(List.of(new SoftwareModel("Other", "com.example.other", "1", "2"), model));
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("list", list);
        return Robolectric.buildActivity(AppDetailActivity.class, new Intent().putExtras(extras).putExtra("position", 1)).setup().get();
    }

    @Test
    public void scanListsTheAppWithANewerStoreVersionAndOpensItsDetail() {
        ScanAppsActivity scan = Robolectric.buildActivity(ScanAppsActivity.class).setup().get();
        TestApps.await(() -> !gifRunning(scan));
        // 4/4 shows that every user app was checked, not just those with store entries.
        assertEquals("Scanning Apps (4/4)", text(scan.getWindow().getDecorView(), R.id.scanning_text));
        RecyclerView list = scan.findViewById(R.id.scan_recyclerView);
        // One row: Beta's store version is equal, Gamma is not on the store, and SysOne is not
        // scanned.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = TestApps.row(list, 0);
        assertEquals("Alpha", text(row, R.id.app_name));
        assertEquals("Current Version : 1.0", text(row, R.id.curr_version));
        assertEquals("Update Version : 2.0", text(row, R.id.update_version));
        assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
        // Both the arrow and the whole row open the detail screen, and the row's intent carries
        // its list position, here 0.
        row.findViewById(R.id.next_arrow).performClick();
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        row.performClick();
        assertEquals(0, shadowOf(scan).getNextStartedActivity().getIntExtra("position", -1));
        // Once the scan has ended, back finishes at once; compare
        // backDuringTheScanAsksBeforeStopping.
        scan.onBackPressed();
        assertTrue(scan.isFinishing());

        AppDetailActivity alpha = Robolectric.buildActivity(AppDetailActivity.class, next).setup().get();
        assertEquals("Alpha", text(alpha.getWindow().getDecorView(), R.id.app_name));
        assertEquals("com.example.alpha", text(alpha.getWindow().getDecorView(), R.id.pkg_name));
        assertEquals("1.0", text(alpha.getWindow().getDecorView(), R.id.current_version));
        // The launch card and its arrow both start Alpha's main activity.
        alpha.findViewById(R.id.launch_card).performClick();
        assertEquals("com.example.alpha.Main", shadowOf(alpha).getNextStartedActivity().getComponent().getClassName());
        alpha.findViewById(R.id.launch_next).performClick();
        assertEquals("com.example.alpha.Main", shadowOf(alpha).getNextStartedActivity().getComponent().getClassName());
        // Each of these three opens the web store page, but only after an asynchronous store
        // check, so the test waits before reading the started intent.
        for (int id : new int[] {R.id.open_card, R.id.open_next, R.id.update_btn}) {
            alpha.findViewById(id).performClick();
            TestApps.awaitAsyncTasks();
            assertEquals("https://play.google.com/store/apps/details?id=com.example.alpha", shadowOf(alpha).getNextStartedActivity().getDataString());
        }
        alpha.findViewById(R.id.back).performClick();
        assertTrue(alpha.isFinishing());

        // Beta has no launch target, so the screen toasts instead of starting anything.
        detail(new SoftwareModel("Beta", "com.example.beta", "2.0", "3.0")).findViewById(R.id.launch_card).performClick();
        assertEquals("No Launcher found to open the app", ShadowToast.getTextOfLatestToast());
        // Gamma is not on the store, so opening it gives a toast once the asynchronous check
        // returns.
        detail(new SoftwareModel("Gamma", "com.example.gamma", "3.0", "4.0")).findViewById(R.id.open_card).performClick();
        TestApps.awaitAsyncTasks();
        assertEquals("Sorry! This application is not on play store.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScanOfAppsNotOnTheStoreFinishesEmpty() throws Exception {
        // An empty store still lets the scan run to 4/4, and it ends with no rows.
        StoreServer.serve(Map.of());
        ScanAppsActivity scan = Robolectric.buildActivity(ScanAppsActivity.class).setup().get();
        TestApps.await(() -> !gifRunning(scan));
        assertEquals("Scanning Apps (4/4)", text(scan.getWindow().getDecorView(), R.id.scanning_text));
        assertEquals(0, ((RecyclerView) scan.findViewById(R.id.scan_recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void versionsCompareNumberByNumberAndAnUnreadableOneStillEndsTheScan() throws Exception {
        TestApps.install("com.example.delta", "Delta", "1.10", false, false);
        TestApps.install("com.example.epsilon", "Epsilon", "2.0", false, false);
        // installed last, and last by name, so its check ends the scan
        TestApps.install("org.example.zeta", "Zeta", "1.0", false, false);
        // Delta is 1.10 installed and 2.0 in the store; 2 > 1 in the first number, so it is
        // listed. Epsilon is 2.0 installed and 1.10 in the store; 1 < 2, so it is not. Zeta's
        // store string cannot be read as plain numbers, and it must add no row while the scan
        // still ends.
        StoreServer.serve(Map.of("com.example.delta", "2.0", "com.example.epsilon", "1.10", "org.example.zeta", "1.1 beta"));
        ScanAppsActivity scan = Robolectric.buildActivity(ScanAppsActivity.class).setup().get();
        TestApps.await(() -> !gifRunning(scan));
        RecyclerView list = scan.findViewById(R.id.scan_recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Delta", text(TestApps.row(list, 0), R.id.app_name));
    }

    @Test
    public void adIdsThatChangeReachOnlyTheOpenScreen() throws Exception {
        // The detail screen is built here without any intent extras.
        TestApps.assertAdIdsReachOnlyTheOpenScreen(Robolectric.buildActivity(AppDetailActivity.class).setup(), "https://app-database.example", 0);
    }

    @Test
    public void withoutNetworkTheScanStopsAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connection check reports false, so the scan must stop at
        // once, toast, and stop the animation.
        shadowOf(cm).setActiveNetworkInfo(null);
        ScanAppsActivity scan = Robolectric.buildActivity(ScanAppsActivity.class).setup().get();
        TestApps.await(() -> !gifRunning(scan));
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void backDuringTheScanAsksBeforeStopping() {
        // Only create() runs, so the scan has not finished when back is pressed.
        ScanAppsActivity scan = Robolectric.buildActivity(ScanAppsActivity.class).create().get();
        scan.onBackPressed();
        // Cancel closes the dialog and keeps the screen; Stop finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(scan.isFinishing());
        scan.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.stop_button).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void resultsFromANotificationShowSortedWithoutScanning() {
        // Results passed with the notification flag are shown directly: the animation never runs,
        // and the rows are sorted by name, so Zed and Bee show as Bee, Zed.
        ArrayList<SoftwareModel> results = new ArrayList<>(List.of(
                new SoftwareModel("Zed", "com.example.zed", "1", "2"), new SoftwareModel("Bee", "com.example.bee", "1", "3")));
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("list", results);
        Intent intent = new Intent().putExtra("comingFromNotification", true).putExtras(extras);
        ScanAppsActivity scan = Robolectric.buildActivity(ScanAppsActivity.class, intent).setup().get();
        assertFalse(gifRunning(scan));
        RecyclerView list = scan.findViewById(R.id.scan_recyclerView);
        assertEquals("Bee", text(TestApps.row(list, 0), R.id.app_name));
        assertEquals("Zed", text(TestApps.row(list, 1), R.id.app_name));
        // The row still gets an icon even though com.example.bee is not installed.
        assertNotNull(((ImageView) TestApps.row(list, 0).findViewById(R.id.app_icon)).getDrawable());

        // An empty result list from a notification hides the list entirely.
        Bundle none = new Bundle();
        none.putParcelableArrayList("list", new ArrayList<SoftwareModel>());
        ScanAppsActivity empty = Robolectric.buildActivity(ScanAppsActivity.class,
                new Intent().putExtra("comingFromNotification", true).putExtras(none)).setup().get();
        assertEquals(View.GONE, empty.findViewById(R.id.scan_recyclerView).getVisibility());
    }
}
