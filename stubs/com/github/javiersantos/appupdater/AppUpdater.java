/*
 * Replacement for the AppUpdater library, which no registry here serves. start() reads this app's
 * store page off the main thread and, when the store's version is newer than the installed one,
 * shows a dialog as configured.
 */
package com.github.javiersantos.appupdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class AppUpdater {
    private static final String PREFS = "AppUpdater", KEY_DISABLED = "disabled";
    private final Context context;
    /**
     * Labels left unset stay null here, so showDialog leaves their buttons out, unlike the
     * AppUpdater library, which fills unset button labels with its own default texts.
     */
    private String title, content, buttonUpdate, buttonDismiss, buttonDoNotShowAgain;
    private boolean cancelable = true;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setTitleOnUpdateAvailable(String title) {
        this.title = title;
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(String content) {
        this.content = content;
        return this;
    }

    public AppUpdater setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AppUpdater setButtonDoNotShowAgain(String label) {
        this.buttonDoNotShowAgain = label;
        return this;
    }

    public AppUpdater setButtonUpdate(String label) {
        this.buttonUpdate = label;
        return this;
    }

    public AppUpdater setButtonDismiss(String label) {
        this.buttonDismiss = label;
        return this;
    }

    public void start() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DISABLED, false)) {
            return;
        }
        new Thread(() -> {
            try {
                String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                Element label = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en")
                        .get().getElementsContainingOwnText("Current Version").first();
                if (label != null && isNewer(label.siblingElements().text(), installed)) {
                    new Handler(Looper.getMainLooper()).post(() -> showDialog(prefs));
                }
            } catch (Exception e) {
                Log.d("AppUpdater", "No update found: " + e);
            }
        }, "AppUpdater").start();
    }

    private void showDialog(SharedPreferences prefs) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // A null label leaves its button out.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(buttonUpdate, (dialog, which) -> context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))))
                .setNegativeButton(buttonDismiss, null)
                .setNeutralButton(buttonDoNotShowAgain, (dialog, which) -> prefs.edit().putBoolean(KEY_DISABLED, true).apply())
                .show();
    }

    /** Compares dotted versions part by part, each part by its digits. */
    static boolean isNewer(String store, String installed) {
        String[] a = store.trim().split("\\."), b = installed.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = part(a, i), y = part(b, i);
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
