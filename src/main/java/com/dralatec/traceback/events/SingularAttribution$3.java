package com.dralatec.traceback.events;

import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

/**
 * Checks attribution after a delay: while a request has been made but SingularAttribution$1 has
 * not yet marked it ready, it bumps the retry count and fetches again.
 */
final class SingularAttribution$3 extends SafeRunnable {

    private SingularAttribution singularAttribution;
    private AttributionListener attributionListener;

    SingularAttribution$3(SingularAttribution singularAttribution, AttributionListener attributionListener) {
        this.singularAttribution = singularAttribution;
        this.attributionListener = attributionListener;
    }

    @Override
    public final void safeRun() {
        if (SingularAttribution.isAttributionRequested(singularAttribution) && !SingularAttribution.isSingularReady(singularAttribution)) {
            try {
                SingularAttribution.incrementRetryCount(singularAttribution);
                SingularAttribution.fetchAttribution(singularAttribution, attributionListener);
            } catch (Exception failureException) {
                // Only a RuntimeException reposts this runnable, 5 s later on the current thread's
                // Looper via the no-argument Handler, and only while the count is below 20.
                if (failureException instanceof RuntimeException && SingularAttribution.getRetryCount(singularAttribution) < 20) {
                    new Handler().postDelayed(this, 5000L);
                }
            }
        }
    }

}
