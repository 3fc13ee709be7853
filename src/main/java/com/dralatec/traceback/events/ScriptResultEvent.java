package com.dralatec.traceback.events;

import com.dralatec.traceback.JsCallback;

/**
 * Asks the script's entry function for the name its functions stand under; the answer goes to the
 * callback.
 */
final class ScriptResultEvent implements Runnable {

    private final ContextHolder holder;
    private final String eventName;
    private final JsCallback callback;

    ScriptResultEvent(ContextHolder holder, String eventName, JsCallback callback) {
        this.holder = holder;
        this.eventName = eventName;
        this.callback = callback;
    }

    @Override
    public void run() {
        holder.invokeFunction(callback, eventName, new Object[0]);
    }
}
