// Stand-in for the MoPub SDK's com.mopub.mobileads.HtmlBannerWebView: the web view of an HTML banner.
// The host app supplies the real SDK.
package com.mopub.mobileads;

import android.content.Context;

import com.mopub.common.AdReport;

public class HtmlBannerWebView extends BaseHtmlWebView {
    public HtmlBannerWebView(Context context, AdReport adReport) {
        super(context, adReport);
    }
}
