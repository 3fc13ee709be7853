// Stand-in for the MoPub SDK's com.mopub.nativeads.MediaLayout: the layout of a native video.
// The host app supplies the real SDK.
package com.mopub.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaLayout extends FrameLayout {
    public MediaLayout(Context context) {
        super(context);
    }
}
