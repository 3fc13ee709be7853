// Stand-in for the LifeStreet SDK class com.lifestreet.android.lsmsdk.SlotController, named only to detect that SDK; the host app supplies the real one.
package com.lifestreet.android.lsmsdk;

public class SlotController {
}
