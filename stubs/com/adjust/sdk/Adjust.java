// Stand-in for Adjust's com.adjust.sdk.Adjust: holds the attribution and the device id that the SDK has
// received, as a host sets them; both stay null until then. The host app supplies the real SDK.
package com.adjust.sdk;

public class Adjust {
    private static final Adjust defaultInstance = new Adjust();
    private static String adid;
    private AdjustAttribution attribution;

    public static Adjust getDefaultInstance() {
        return defaultInstance;
    }

    public AdjustAttribution getAttribution() {
        return attribution;
    }

    public void setAttribution(AdjustAttribution attribution) {
        this.attribution = attribution;
    }

    public static String getAdid() {
        return adid;
    }

    public static void setAdid(String id) {
        adid = id;
    }
}
