/*
 * Turns resume and pause callbacks into ad events. Each one builds activity attributes with
 * createActivityJson and passes them to sendEvent under EVENT_ACT_RESUMED or EVENT_ACT_PAUSED,
 * which route to the ad event sender.
 */
package com.dralatec.traceback.events;

import android.app.Activity;

final class AdEventHandler$7 extends ActivityLifecycleAdapter {

    final private AdEventHandler owner;

    AdEventHandler$7(AdEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        owner.sendEvent(owner.EVENT_ACT_RESUMED,
                owner.createActivityJson(activity));
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        owner.sendEvent(owner.EVENT_ACT_PAUSED,
                owner.createActivityJson(activity));
    }
}
