package com.dralatec.traceback.events;

import com.dralatec.traceback.IWindowViewAdListener;

// AdEventHandler$1 for window views: the immediate listener right away, the other one on the connector thread
final class AdEventHandler$3 extends AdEventHandler$1 implements IWindowViewAdListener {

    AdEventHandler$3(AdEventHandler owner, IWindowViewAdListener immediateListener,
                     IWindowViewAdListener adListener) {
        super(owner, immediateListener, adListener);
    }
}
