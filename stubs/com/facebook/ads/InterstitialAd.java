// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.InterstitialAd: holds the app's
// InterstitialAdListener so that a host can play an interstitial through it; show() opens the SDK's
// AudienceNetworkActivity holding this ad. The host app supplies the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    // The listener the SDK calls back; a host plays the ad through it.
    public InterstitialAdListener getAdListener() {
        return adListener;
    }

    // Opens the full-screen activity that shows this ad.
    public boolean show() {
        AudienceNetworkActivity.pendingAd = this;
        context.startActivity(new Intent(context, AudienceNetworkActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
