// Stand-in for the HyprMX SDK class com.hyprmx.android.sdk.utility.HyprMXProperties, named only to detect that SDK; the host app supplies the real one.
package com.hyprmx.android.sdk.utility;

public class HyprMXProperties {
}
