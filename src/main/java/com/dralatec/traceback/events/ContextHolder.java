package com.dralatec.traceback.events;

import com.dralatec.traceback.JsCallback;

/**
 * Holds a JS context: runs tasks on its thread and calls its functions.
 */
public interface ContextHolder {

    void post(Runnable runnable);

    void invokeFunction(JsCallback callback, String functionName, Object[] args);
}
