// Stand-in for the AdColony SDK class com.adcolony.sdk.AdColony, named only to detect that SDK; the host app supplies the real one.
package com.adcolony.sdk;

public class AdColony {
}
