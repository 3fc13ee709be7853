// Stand-in for the Vungle SDK class com.vungle.warren.Vungle, named only to detect that SDK; the host app supplies the real one.
package com.vungle.warren;

public class Vungle {
}
