package com.dralatec.traceback.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by registerBroadcastReceiver: keeps the value that the broadcast carries for the
 * attribution of the install (InstallBroadcastAttribution sends it at the next start).
 */
final class TracebackManager$8 extends BroadcastReceiver {

    TracebackManager$8(TracebackManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        InstallBroadcastAttribution.storeIntentValue(context, intent);
    }

    final TracebackManager manager;
}
