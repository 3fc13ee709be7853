package com.dralatec.traceback;

/**
 * Told by the SDK when an ad that it tracks is displayed or closed.
 */
public interface AdListener {
    void adDisplayed(String provider, Advertising.AdType adType);

    void adClosed(String provider, Advertising.AdType adType);
}
