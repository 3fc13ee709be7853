package com.dralatec.traceback.events;

/**
 * Told, on the main thread, how a request that the ErrorReporter sent has ended.
 */
interface ResponseCallback {
    void onResponse(EventRecord record);

    void onFailure(EventRecord record, String message);
}
