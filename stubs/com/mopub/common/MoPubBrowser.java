// Stand-in for the MoPub SDK's com.mopub.common.MoPubBrowser: the in-app browser activity.
// The host app supplies the real SDK.
package com.mopub.common;

import android.app.Activity;

public class MoPubBrowser extends Activity {
}
