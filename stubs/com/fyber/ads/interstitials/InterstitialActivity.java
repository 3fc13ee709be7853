// Stand-in for the Fyber SDK's activity InterstitialActivity. The host app supplies the real SDK.
package com.fyber.ads.interstitials;

import android.app.Activity;

public class InterstitialActivity extends Activity {
}
