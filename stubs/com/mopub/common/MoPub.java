// Stand-in for the MoPub SDK's com.mopub.common.MoPub: the version of the SDK that the host app links.
// The host app supplies the real SDK.
package com.mopub.common;

public class MoPub {
    public static final String SDK_VERSION = "5.4.1";
}
