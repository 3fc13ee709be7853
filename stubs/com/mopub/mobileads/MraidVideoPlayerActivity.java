// Stand-in for the MoPub SDK's com.mopub.mobileads.MraidVideoPlayerActivity: the activity that plays VAST videos,
// started with the video's config in its intent extras. The host app supplies the real SDK.
package com.mopub.mobileads;

import android.app.Activity;

public class MraidVideoPlayerActivity extends Activity {
}
