package com.dralatec.traceback.events;

import java.util.Map;

/**
 * Receives one set of attribution data: the name of its source, its fields and an optional value.
 */
public interface AttributionListener {
    void onAttribution(String event, Map<String, String> tags, String value);
}
