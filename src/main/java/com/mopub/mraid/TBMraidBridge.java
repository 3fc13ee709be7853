package com.mopub.mraid;

/**
 * Reads the click state of an MRAID bridge, which only this package can see.
 */
public final class TBMraidBridge {

    private TBMraidBridge() {
    }

    // Whether the user tapped the web view of this bridge; false when there is no bridge.
    public static boolean ˏ(MraidBridge bridge) {
        return bridge != null && bridge.clicked;
    }
}
