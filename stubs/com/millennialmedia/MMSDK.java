// Stand-in for the Millennial Media SDK class com.millennialmedia.MMSDK, named only to detect that SDK; the host app supplies the real one.
package com.millennialmedia;

public class MMSDK {
}
