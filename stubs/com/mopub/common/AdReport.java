// Stand-in for the MoPub SDK's com.mopub.common.AdReport: the report of a loaded ad, holding its response.
// The host app supplies the real SDK.
package com.mopub.common;

import com.mopub.network.AdResponse;

import java.io.Serializable;

public class AdReport implements Serializable {
    private final AdResponse adResponse;

    public AdReport(AdResponse adResponse) {
        this.adResponse = adResponse;
    }
}
