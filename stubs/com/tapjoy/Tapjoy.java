// Stand-in for the Tapjoy SDK class com.tapjoy.Tapjoy, named only to detect that SDK; the host app supplies the real one.
package com.tapjoy;

public class Tapjoy {
}
