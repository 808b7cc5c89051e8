/*
 * Lifecycle observer adapter that Lifecycle calls for each event. It passes on only ON_START, as a
 * call to AppOpenManager.onStart.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager mReceiver;

    AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
        this.mReceiver = receiver;
    }

    // Forwards the ON_START lifecycle event to AppOpenManager.onStart()
    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Only the per-event pass dispatches; the onAny pass has no handler to call.
        if (onAny) {
            return;
        }
        // With a logger, approveCall lets onStart run at most once per dispatched event.
        if (event == Lifecycle.Event.ON_START && (!hasLogger || logger.approveCall("onStart", 1))) {
            this.mReceiver.onStart();
        }
    }
}
