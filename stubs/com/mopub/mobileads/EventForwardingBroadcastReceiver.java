// Stand-in for the MoPub SDK's com.mopub.mobileads.EventForwardingBroadcastReceiver: the local broadcast
// receiver that an interstitial registers while it is shown; it holds that interstitial.
// The host app supplies the real SDK.
package com.mopub.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EventForwardingBroadcastReceiver extends BroadcastReceiver {
    private final ResponseBodyInterstitial interstitial;

    public EventForwardingBroadcastReceiver(ResponseBodyInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
