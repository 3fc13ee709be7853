package com.dralatec.traceback;

import com.dralatec.traceback.events.BaseAdListener;

/**
 * The default listener for ads in views: logs each event and hands it on to the listener set, if any.
 */
public class ViewAdListener extends BaseAdListener<Object, Object> implements IViewAdListener {

    @Override
    protected String encodeAdData(Object ad) {
        return ad == null ? null : Integer.toHexString(ad.hashCode());
    }
}
