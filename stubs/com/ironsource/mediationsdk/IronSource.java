// Stand-in for the ironSource SDK class com.ironsource.mediationsdk.IronSource, named only to detect that SDK; the host app supplies the real one.
package com.ironsource.mediationsdk;

public class IronSource {
}
