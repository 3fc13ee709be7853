// Stand-in for the MoPub SDK's com.mopub.mobileads.ViewGestureDetector: the gesture detector of an HTML ad's web
// view, holding the ad's alert gesture listener. The host app supplies the real SDK.
package com.mopub.mobileads;

public class ViewGestureDetector {
    private final AdAlertGestureListener adAlertGestureListener;

    ViewGestureDetector(AdAlertGestureListener adAlertGestureListener) {
        this.adAlertGestureListener = adAlertGestureListener;
    }
}
