// Stand-in for the older Vungle (publisher) SDK class com.vungle.publisher.VunglePub, named only to detect that SDK; the host app supplies the real one.
package com.vungle.publisher;

public class VunglePub {
}
