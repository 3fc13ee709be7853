package com.dralatec.traceback.integrations.mopub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the SDK's interstitial click broadcast and reports the click on the connector thread.
 */
final class ClickEventHandler extends BroadcastReceiver {
    final MopubAdAdapter outer;

    ClickEventHandler(MopubAdAdapter outer) {
        this.outer = outer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        outer.onCallbackReceived(new ClickUrlRunnable(this));
    }
}
