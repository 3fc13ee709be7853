/*
 * When run through SafeRunnable, passes the ReportTask's HttpResponse to the handler's onResponse;
 * onFailure is never called here, and the stored ReportTask is not read.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Hands a fetched record to the response callback.
 */
final class ResultRunnable extends SafeRunnable {
    private final ReportTask outer;
    private final ResponseCallback handler;
    private final HttpResponse response;

    ResultRunnable(ReportTask outer, ResponseCallback handler, HttpResponse response) {
        this.outer = outer;
        this.handler = handler;
        this.response = response;
    }

    @Override
    public final void safeRun() {
        handler.onResponse(response);
    }
}
