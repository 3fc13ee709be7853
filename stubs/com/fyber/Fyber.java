// Stand-in for the Fyber SDK's entry class com.fyber.Fyber: its version and its public static getter of the ad on screen.
// The host app supplies the real SDK.
package com.fyber;

public class Fyber {
    public static final String SDK_VERSION = "8.3.0";

    private static final CurrentAd currentAd = new CurrentAd();

    public static CurrentAd getCurrentAd() {
        return currentAd;
    }

    // The ad that is shown; the SDK keeps its creative id here.
    public static final class CurrentAd {
        public String creativeId;
    }
}
