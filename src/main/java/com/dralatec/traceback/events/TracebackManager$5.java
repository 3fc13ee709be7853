package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.UidReadyCallback;

/**
 * Gets the advertising id, or the fallback id when there is none, off the main thread and hands it
 * to the callback.
 */
final class TracebackManager$5 extends SafeRunnable {

    private final Context context;
    private final UidReadyCallback callback;

    TracebackManager$5(TracebackManager manager, Context context, UidReadyCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        this.callback.onUidReady(DeviceInfo.getUniqueId(this.context));
    }

    final TracebackManager manager;
}
