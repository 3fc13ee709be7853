// Stand-in for the Flurry SDK class com.flurry.android.FlurryAgent, named only to detect that SDK; the host app supplies the real one.
package com.flurry.android;

public class FlurryAgent {
}
