// Stand-in for the MoPub SDK's com.mopub.mobileads.MraidActivity: the activity of an MRAID interstitial,
// holding the MRAID controller of the ad. The host app supplies the real SDK.
package com.mopub.mobileads;

import android.os.Bundle;

import com.mopub.mraid.MraidController;

public class MraidActivity extends BaseInterstitialActivity {
    private MraidController mraidController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mraidController = new MraidController(adReport);
    }
}
