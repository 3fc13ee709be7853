package com.dralatec.traceback.events;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

/**
 * Posted by SingularAttribution.initialize to the main Looper, it makes the first fetch and then
 * schedules the SingularAttribution$3 check 5 s later on the main Looper, whether or not that
 * fetch worked.
 */
final class SingularAttribution$4 extends SafeRunnable {

    private SingularAttribution singularAttribution;
    private AttributionListener attributionListener;

    SingularAttribution$4(SingularAttribution singularAttribution, AttributionListener attributionListener) {
        this.singularAttribution = singularAttribution;
        this.attributionListener = attributionListener;
    }

    @Override
    public final void safeRun() {
        SingularAttribution.fetchAttribution(singularAttribution, attributionListener);

        new Handler(Looper.getMainLooper()).postDelayed(new SingularAttribution$3(singularAttribution, attributionListener), 5000L);
    }
}
