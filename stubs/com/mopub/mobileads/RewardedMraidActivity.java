// Stand-in for the MoPub SDK's com.mopub.mobileads.RewardedMraidActivity: the activity of a rewarded MRAID ad.
// The host app supplies the real SDK.
package com.mopub.mobileads;

public class RewardedMraidActivity extends MraidActivity {
}
