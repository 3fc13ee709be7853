// Stand-in for the MoPub SDK's com.mopub.mraid.MraidController: the controller of an MRAID ad, holding its report.
// The host app supplies the real SDK.
package com.mopub.mraid;

import com.mopub.common.AdReport;

public class MraidController {
    private final AdReport adReport;

    public MraidController(AdReport adReport) {
        this.adReport = adReport;
    }
}
