// Stand-in for the AppTracker SDK class com.apptracker.android.track.AppTracker, named only to detect that SDK; the host app supplies the real one.
package com.apptracker.android.track;

public class AppTracker {
}
