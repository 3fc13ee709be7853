// Stand-in for the Fyber SDK's activity RewardedVideoActivity. The host app supplies the real SDK.
package com.fyber.ads.videos;

import android.app.Activity;

public class RewardedVideoActivity extends Activity {
}
