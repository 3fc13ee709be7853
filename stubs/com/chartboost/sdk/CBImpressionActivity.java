// Stand-in for the Chartboost SDK's activity that shows its full-screen ads. The host app supplies the real SDK.
package com.chartboost.sdk;

import android.app.Activity;

public class CBImpressionActivity extends Activity {
}
