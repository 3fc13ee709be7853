// Stand-in for the MoPub SDK's com.mopub.mobileads.VastTracker: one tracking URL of a VAST video.
// The host app supplies the real SDK.
package com.mopub.mobileads;

import java.io.Serializable;

public class VastTracker implements Serializable {
    private final String content;

    public VastTracker(String content) {
        this.content = content;
    }
}
