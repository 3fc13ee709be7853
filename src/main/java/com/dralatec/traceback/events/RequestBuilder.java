package com.dralatec.traceback.events;

import org.json.JSONObject;

/**
 * Builds the ServerConfig that the event engine sends with.
 */
final class RequestBuilder {

    RequestBuilder(ConfigParser parser) {
    }

    synchronized ServerConfig build(boolean testMode) {
        return new ServerConfig().setTestMode(testMode);
    }

    // The ServerConfig takes nothing from the server's answer
    void applyJson(JSONObject json) {
    }
}
