/*
 * Wraps a LocalEvent so that each onEvent call is posted to the owner's connector thread instead
 * of running on the caller's thread.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

// Hands a local event on to the registered listener on the connector thread
final class AdEventHandler$4 extends LocalEvent {

    final private AdEventHandler owner;
    final private LocalEvent listener;

    AdEventHandler$4(AdEventHandler owner, LocalEvent listener) {
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * data and the args array are captured by reference, so a change made to them before the task
     * runs is what the listener sees.
     */
    @Override
    public final void onEvent(final JSONObject data, final Object... args) {
        owner.runOnConnectorThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                listener.onEvent(data, args);
            }
        });
    }
}
