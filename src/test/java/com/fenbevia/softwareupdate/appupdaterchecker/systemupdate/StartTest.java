/*
 * Launches the app the way the launcher would and follows it from the splash screen to the second
 * screen. The one test checks that the application made its three notification channels and that
 * the splash window is full screen. It also checks that the process lifecycle reached RESUMED and
 * that the app-open ad code logged that no ad was loaded. Finally it checks that the splash hands
 * over to SecondScreenSplash at 4000 ms but not at 3900 ms.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.App;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils.Constant;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 1: the app starts from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsAppAndLeavesSplashAfterFourSeconds() {
        App app = (App) RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(Constant.CHANNEL_ID));
        assertNotNull(notifications.getNotificationChannel(Constant.CHANNEL2_ID));
        assertNotNull(notifications.getNotificationChannel(Constant.CHANNEL3_ID));

        // A device creates the manifest's providers at process start; Robolectric does so on first use.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".lifecycle-process").close();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // idle runs only the tasks already due without moving the looper clock, so the splash's
        // delayed hand-over is still pending here.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // This is a bitwise test, so FLAG_FULLSCREEN must be among the window flags while other
        // flags may be set as well.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // the process's ON_START went through AppOpenManager_LifecycleAdapter to onStart, which asked for an ad
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").stream().anyMatch(l -> l.msg.contains("App open ad not loaded")));

        // The 3900 + 100 ms steps bracket the splash delay: still open at 3900 ms and moved on by
        // 4000 ms means a delay above 3900 and at most 4000 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertTrue(!splash.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SecondScreenSplash.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
