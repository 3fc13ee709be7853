// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AudienceNetworkActivity: the activity that
// shows a full-screen ad; it holds the InterstitialAd it shows. The host app supplies the real SDK.
package com.facebook.ads;

import android.app.Activity;
import android.os.Bundle;

public class AudienceNetworkActivity extends Activity {
    static InterstitialAd pendingAd;

    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = pendingAd;
        pendingAd = null;
    }
}
