// Stand-in for the MoPub SDK's com.mopub.mobileads.BaseInterstitialActivity: the base of the full-screen ad
// activities, holding the report of the ad it shows (passed in the starting intent).
// The host app supplies the real SDK.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Bundle;

import com.mopub.common.AdReport;

public class BaseInterstitialActivity extends Activity {
    public static final String EXTRA_AD_REPORT = "ad_report";

    AdReport adReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adReport = (AdReport) getIntent().getSerializableExtra(EXTRA_AD_REPORT);
    }
}
