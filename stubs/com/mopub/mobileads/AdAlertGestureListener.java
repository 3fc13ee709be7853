// Stand-in for the MoPub SDK's com.mopub.mobileads.AdAlertGestureListener: holds the report of the ad whose web
// view it watches. The host app supplies the real SDK.
package com.mopub.mobileads;

import com.mopub.common.AdReport;

public class AdAlertGestureListener {
    private final AdReport adReport;

    AdAlertGestureListener(AdReport adReport) {
        this.adReport = adReport;
    }
}
