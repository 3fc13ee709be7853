// Stand-in for the InMobi SDK class com.inmobi.sdk.InMobiSdk, named only to detect that SDK; the host app supplies the real one.
package com.inmobi.sdk;

public class InMobiSdk {
}
