package com.dralatec.traceback.events;

import org.json.JSONObject;

/**
 * Keeps the session id of this run of the app.
 */
final class TrackerStore {
    private final ConfigParser parser;
    private final SessionId sessionId = new SessionId();

    TrackerStore(ConfigParser parser) {
        this.parser = parser;
    }

    SessionId getSessionId() {
        return sessionId;
    }

    void applyJson(JSONObject json) {
    }
}
