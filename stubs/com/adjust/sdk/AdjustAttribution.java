// Stand-in for Adjust's com.adjust.sdk.AdjustAttribution: the attribution of the install, as plain String
// fields (this code reads its declared fields). The host app supplies the real SDK.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String creative;
}
