// Stand-in for the MoPub SDK's com.mopub.mobileads.RewardedMraidActivity: the activity of a rewarded MRAID ad,
// holding its own MRAID controller (looked up on this class by the SDK's integration).
// The host app supplies the real SDK.
package com.mopub.mobileads;

import android.os.Bundle;

import com.mopub.mraid.MraidController;

public class RewardedMraidActivity extends MraidActivity {
    private MraidController rewardedMraidController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardedMraidController = new MraidController(adReport);
    }
}
