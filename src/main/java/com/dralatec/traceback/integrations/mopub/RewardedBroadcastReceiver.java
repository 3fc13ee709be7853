package com.dralatec.traceback.integrations.mopub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.CallbackSafeRunnable;

/**
 * Receives the SDK's broadcast for a rewarded MRAID ad (or, as VideoBroadcastReceiver, a rewarded VAST video) and
 * reports its completion.
 */
class RewardedBroadcastReceiver extends BroadcastReceiver {
    final MopubAdAdapter outer;

    RewardedBroadcastReceiver(MopubAdAdapter outer) {
        this.outer = outer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        outer.onCallbackReceived(new CallbackSafeRunnable() {
            @Override
            public final void safeRun() {
                outer.trackVideoCompleted();
            }
        });
    }
}
