package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.CallbackSafeRunnable;

// Reports the SDK's click on a full-screen ad, unless the ad's JS already reported it or the
// click went to the ad network's own URL.
final class DestinationUrlRunnable extends CallbackSafeRunnable {

    private FacebookAdTracker.InterstitialListenerWrapper wrapper;

    DestinationUrlRunnable(FacebookAdTracker.InterstitialListenerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void safeRun() {
        FacebookAdTracker tracker = wrapper.outer();
        if (tracker.clicked || AdEventTracker.isAdUrl(tracker.clickUrl)) {
            return;
        }
        tracker.sendAdClickedEvent(tracker.eventData, tracker.adType, tracker.placementId, tracker.clickUrl, null);
        tracker.clicked = true;
    }
}
