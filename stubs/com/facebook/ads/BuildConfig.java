// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.BuildConfig: the version of the SDK that the
// host app links. The host app supplies the real SDK.
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.2.0";

    private BuildConfig() {
    }
}
