package com.dralatec.traceback.integrations.mopub;

import com.mopub.common.AdReport;
import com.dralatec.traceback.SafeRunnable;

/**
 * Hands the ad report that was found (or null) to its callback on the connector thread.
 */
final class ReportDispatcher extends SafeRunnable {
    private MopubAdAdapter outer;
    private MopubAdAdapter.ReportCallback callback;
    private AdReport report;

    ReportDispatcher(MopubAdAdapter outer, MopubAdAdapter.ReportCallback callback, AdReport report) {
        this.outer = outer;
        this.callback = callback;
        this.report = report;
    }

    @Override
    public final void safeRun() {
        callback.onReport(report);
    }
}
