// Stand-in for the Fyber SDK's activity OfferWallActivity. The host app supplies the real SDK.
package com.fyber.ads.ofw;

import android.app.Activity;

public class OfferWallActivity extends Activity {
}
