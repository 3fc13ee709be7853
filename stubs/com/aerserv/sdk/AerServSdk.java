// Stand-in for the AerServ SDK class com.aerserv.sdk.AerServSdk, named only to detect that SDK; the host app supplies the real one.
package com.aerserv.sdk;

public class AerServSdk {
}
