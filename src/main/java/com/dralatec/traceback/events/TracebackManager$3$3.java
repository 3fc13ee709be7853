/*
 * Relays ad displayed and closed events from the connector manager to the manager's public ad
 * listener, and drops them when no listener is set.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;

final class TracebackManager$3$3 implements AdListener {

    private TracebackManager$3 parent;

    TracebackManager$3$3(TracebackManager$3 parent) {
        this.parent = parent;
    }

    @Override
    public final void adDisplayed(String result, Advertising.AdType query) {
        // The listener is looked up again on each event, so one registered or cleared after
        // startup is picked up.
        if (this.parent.manager.adListener() != null) {
            this.parent.manager.adListener().adDisplayed(result, query);
        }
    }

    @Override
    public final void adClosed(String result, Advertising.AdType query) {
        if (this.parent.manager.adListener() != null) {
            this.parent.manager.adListener().adClosed(result, query);
        }
    }

}
