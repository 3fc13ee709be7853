package com.dralatec.traceback.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by registerBroadcastReceiver: keeps the value that the broadcast carries for the
 * attribution of the install (PrefsUploader sends it at the next start).
 */
final class TracebackManager$8 extends BroadcastReceiver {

    TracebackManager$8(TracebackManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        PrefsUploader.storeIntentValue(context, intent);
    }

    final TracebackManager manager;
}
