// Stand-in for the MoPub SDK's com.mopub.nativeads.ImpressionInterface: implemented by native ads with a minimal
// viewing time. The host app supplies the real SDK.
package com.mopub.nativeads;

public interface ImpressionInterface {
    int getImpressionMinTimeViewed();
}
