package com.dralatec.traceback.events;

import org.json.JSONObject;

/**
 * Builds the ServerConfig that the event engine sends with.
 */
final class RequestBuilder {
    private final ConfigParser parser;
    private JSONObject json = new JSONObject();

    RequestBuilder(ConfigParser parser) {
        this.parser = parser;
    }

    synchronized ServerConfig build(boolean testMode) {
        return new ServerConfig().setEnabled(testMode);
    }

    synchronized void applyJson(JSONObject json) {
        this.json = json;
    }
}
