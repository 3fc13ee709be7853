// Stand-in for the Fyber (Inneractive) SDK's ad manager class, named only to detect that SDK.
// The host app supplies the real SDK.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
}
