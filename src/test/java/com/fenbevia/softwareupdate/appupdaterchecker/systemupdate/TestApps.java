package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Installs packages in Robolectric's package manager and waits for the app's own threads. */
final class TestApps {

    static PackageInfo install(String pkg, String label, String version, boolean system, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.targetSdkVersion = 33;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        return info;
    }

    /** Idles the main looper until done holds, for at most 20 s. */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits for the AsyncTasks started so far, which run one after another, and their results. */
    static void awaitAsyncTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        await(done::get);
    }

    /** Writes value at url, which the database client delivers to its listeners at once, and waits for them. */
    static void remote(String url, String value) {
        Firebase ref = new Firebase(url);
        ref.setValue(value);
        AtomicBoolean delivered = new AtomicBoolean();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                delivered.set(true);
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        await(delivered::get);
    }

    /**
     * Changes the screen's banner and interstitial ids at database twice, closes the screen and
     * changes them again: its banner (bannerId, 0 for none) holds one ad, and the closed screen keeps
     * the second ids (its fields bannerAdId and interstitialAdId, where it has them).
     */
    static void assertAdIdsReachOnlyTheOpenScreen(ActivityController<? extends Activity> screen, String database, int bannerId)
            throws IllegalAccessException {
        changeAdIds(database, "1");
        changeAdIds(database, "2");
        if (bannerId != 0) {
            assertEquals(1, ((ViewGroup) screen.get().findViewById(bannerId)).getChildCount());
        }
        screen.pause().stop().destroy();
        changeAdIds(database, "3");
        Map<String, String> secondIds = Map.of("bannerAdId", "banner 2", "interstitialAdId", "interstitial 2");
        for (Field field : screen.get().getClass().getDeclaredFields()) {
            if (secondIds.containsKey(field.getName())) {
                field.setAccessible(true);
                assertEquals(field.getName(), secondIds.get(field.getName()), field.get(screen.get()));
            }
        }
    }

    private static void changeAdIds(String database, String id) {
        remote(database + "/bannerad", "banner " + id);
        remote(database + "/intersad", "interstitial " + id);
    }

    /** Lays the list out and returns its row at position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The row of the list whose R.id.app_package shows pkg. */
    static View rowOf(RecyclerView list, String pkg) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(R.id.app_package)).getText().toString().equals(pkg)) {
                return row;
            }
        }
        throw new AssertionError(pkg);
    }

    private TestApps() {
    }
}
