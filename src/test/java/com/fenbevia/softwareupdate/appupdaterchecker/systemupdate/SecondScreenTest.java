/*
 * Checks what the second screen does with the store's version of this app, and what the thanks
 * screen does. With a newer version, the second screen shows a prompt whose only button opens the
 * store app. With the same version it shows no prompt, and its button and Back lead on. Every test
 * that opens the second screen goes through openWithStoreVersion. It serves a version for SELF and
 * waits until no thread named AppUpdater is left, so the check has ended and any dialog was posted
 * before the assertions run.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import playstore.StoreServer;

/** The second screen's update prompt and its ways on, and the thanks screen. */
@RunWith(RobolectricTestRunner.class)
public class SecondScreenTest {
    private static final String SELF = "com.fenbevia.softwareupdate.appupdaterchecker.systemupdate";

    /**
     * The tests pass "1.1" for a newer version and "1.0" for the same one, so they expect the
     * installed version to be at least 1.0 and below 1.1.
     */
    private static ActivityController<SecondScreenSplash> openWithStoreVersion(String version) throws Exception {
        StoreServer.serve(Map.of(SELF, version));
        ActivityController<SecondScreenSplash> second = Robolectric.buildActivity(SecondScreenSplash.class).setup();
        // await also idles the main looper once more after the thread is gone, so a dialog that
        // the thread posted to the main looper is already showing when this returns.
        TestApps.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("AppUpdater")));
        return second;
    }

    @Test
    public void newerStoreVersionShowsTheUpdateDialog() throws Exception {
        SecondScreenSplash second = openWithStoreVersion("1.1").get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New Update Available", shadowOf(dialog).getTitle().toString());
        assertEquals("Check out the latest version available to get the latest features", shadowOf(dialog).getMessage().toString());
        // A non-cancelable dialog is not closed by Back or by a touch outside it.
        assertFalse(shadowOf(dialog).isCancelable());
        // With no negative or neutral button, Update Now is the only way out of the prompt.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals("Update Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog hands button clicks to its listener through a message on the main looper, so
        // the started intent is only recorded after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt opens the market: scheme with this package id, unlike the thanks screen,
        // which opens the https store page.
        assertEquals("market://details?id=" + SELF, shadowOf(second).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameStoreVersionShowsNoDialogAndTheScreenLeadsOn() throws Exception {
        SecondScreenSplash second = openWithStoreVersion("1.0").get();
        // Robolectric clears its record of dialogs between tests, so null here means this screen
        // showed no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        second.findViewById(R.id.addtorrents).performClick();
        assertEquals(HomeMenuActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        second.onBackPressed();
        Intent thanks = shadowOf(second).getNextStartedActivity();
        assertEquals(ThanksActivity.class.getName(), thanks.getComponent().getClassName());
        // Exact equality with CLEAR_TOP means no other flag, such as NEW_TASK, is set on the
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, thanks.getFlags());
        // A single Back both starts the thanks screen and finishes the second screen.
        assertTrue(second.isFinishing());
    }

    @Test
    public void thanksScreenRatesOrCloses() {
        ThanksActivity thanks = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        thanks.findViewById(R.id.selection).performClick();
        Intent store = shadowOf(thanks).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + SELF, store.getDataString());
        thanks.findViewById(R.id.selectionnew).performClick();
        assertTrue(thanks.isFinishing());
    }

    @Test
    public void adIdsThatChangeReachOnlyTheOpenScreen() throws Exception {
        TestApps.assertAdIdsReachOnlyTheOpenScreen(openWithStoreVersion("1.0"), "https://update-checker.firebaseio.example", R.id.banner_container);
    }
}
