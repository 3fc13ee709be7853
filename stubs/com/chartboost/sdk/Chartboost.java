// Stand-in for the Chartboost SDK's com.chartboost.sdk.Chartboost: its singleton, the version of the SDK and the
// app's delegate. The host app supplies the real SDK.
// The stand-in holds the delegate that is set, so that a host plays an ad through it (getDelegate().didDisplay...).
package com.chartboost.sdk;

public class Chartboost {
    private static final Chartboost sharedChartboost = new Chartboost();

    private static ChartboostDelegate delegate;

    public static String getSDKVersion() {
        return "7.3.1";
    }

    public static ChartboostDelegate getDelegate() {
        return delegate;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static class CBMediation {
    }
}
