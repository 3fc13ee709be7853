package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * Adds data to the events that pass through the event tracker.
 */
public interface ConnectorEventExpander {

    JSONObject getDataToExpand(String eventName, JSONObject data);
}
