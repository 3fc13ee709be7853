package com.dralatec.traceback.events;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

final class SingularAttribution$4 extends SafeRunnable {

    private SingularAttribution singularAttribution;
    private AttributionListener attributionListener2;

    SingularAttribution$4(SingularAttribution singularAttribution, AttributionListener attributionListener2) {
        this.singularAttribution = singularAttribution;
        this.attributionListener2 = attributionListener2;
    }

    @Override
    public final void safeRun() {
        SingularAttribution.fetchAttribution(singularAttribution, attributionListener2);

        new Handler(Looper.getMainLooper()).postDelayed(new SingularAttribution$3(singularAttribution, attributionListener2), 5000L);
    }
}
