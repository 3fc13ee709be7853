/*
 * Calls a named JS function with arguments and reports through a JsCallback.
 */
package com.dralatec.traceback;

public interface JsContext {

    void callFunction(JsCallback callback, String functionName, Object... args);
}
