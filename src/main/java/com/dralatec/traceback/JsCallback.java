package com.dralatec.traceback;

/**
 * Receives the result of a call into the connector's JS context.
 */
public interface JsCallback {

    void onResult(String result);

    void onError(String error);
}
