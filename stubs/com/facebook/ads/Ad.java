// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.Ad: only what this SDK calls.
// The host app supplies the real SDK.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
