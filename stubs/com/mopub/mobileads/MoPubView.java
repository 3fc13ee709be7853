// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubView: the banner view that holds the banner's web view.
// The host app supplies the real SDK.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public MoPubView(Context context) {
        super(context);
    }
}
