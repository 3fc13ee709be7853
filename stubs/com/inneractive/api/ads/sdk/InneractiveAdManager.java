// Stand-in for the older Inneractive SDK's ad manager class, named only to detect that SDK.
// The host app supplies the real SDK.
package com.inneractive.api.ads.sdk;

public class InneractiveAdManager {
}
