// Stand-in for the Chartboost SDK's error types, passed to the delegate's failure callbacks.
// The host app supplies the real SDK.
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError {
        INTERNAL
    }

    public enum CBClickError {
        INTERNAL
    }
}
