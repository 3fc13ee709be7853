package com.dralatec.traceback.events;

/**
 * Told, on the main thread, how a request that the RequestSender sent has ended.
 */
interface ResponseCallback {
    void onResponse(HttpResponse record);

    void onFailure(HttpResponse record, String message);
}
