package com.dralatec.traceback.events;

import org.json.JSONObject;

/**
 * Holds the server settings that were applied last and the parser of the loaded values.
 */
abstract class BaseSync {
    private JSONObject settings = new JSONObject();
    private ConfigParser parser;

    public synchronized void applyJson(JSONObject json) {
        this.settings = json != null ? json : new JSONObject();
    }

    final synchronized void setParser(ConfigParser parser) {
        this.parser = parser;
    }

    final synchronized ConfigParser getParser() {
        return parser;
    }

    final synchronized JSONObject getSettings() {
        return settings;
    }
}
