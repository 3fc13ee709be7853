package com.dralatec.traceback;

import com.dralatec.traceback.events.BaseAdListener;

/**
 * The default listener for ads in window views: logs each event and hands it on to the listener set, if any.
 */
public class WindowViewAdListener extends BaseAdListener<Object, Object> implements IWindowViewAdListener {

    @Override
    protected String encodeAdData(Object ad) {
        return ad == null ? null : Integer.toHexString(ad.hashCode());
    }
}
