// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdView (banner): a layout that holds the
// ad's web view and the app's AdListener, so that a host can play a banner through that listener. The host app
// supplies the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // The listener the SDK calls back; a host plays the banner through it.
    public AdListener getAdListener() {
        return adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
