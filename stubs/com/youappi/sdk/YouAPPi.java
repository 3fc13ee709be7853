// Stand-in for the YouAppi SDK class com.youappi.sdk.YouAPPi, named only to detect that SDK; the host app supplies the real one.
package com.youappi.sdk;

public class YouAPPi {
}
