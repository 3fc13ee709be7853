// Stand-in for the Heyzap SDK class com.heyzap.sdk.ads.HeyzapAds, named only to detect that SDK; the host app supplies the real one.
package com.heyzap.sdk.ads;

public class HeyzapAds {
}
