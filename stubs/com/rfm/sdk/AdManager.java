// Stand-in for the RFM SDK class com.rfm.sdk.AdManager, named only to detect that SDK; the host app supplies the real one.
package com.rfm.sdk;

public class AdManager {
}
