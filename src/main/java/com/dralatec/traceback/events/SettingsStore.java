package com.dralatec.traceback.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The field settings: the loaded values of the parser and the names the server settings override.
 */
final class SettingsStore {
    private final ConfigParser parser;
    private List<String> localOverrides = new ArrayList<String>();

    SettingsStore(ConfigParser parser) {
        this.parser = parser;
    }

    ConfigParser getParser() {
        return parser;
    }

    int getLimits() {
        return parser.getRetries();
    }

    synchronized List<String> getLocalOverrides() {
        return localOverrides;
    }

    synchronized void applyJson(JSONObject json) {
        List<String> names = new ArrayList<String>();
        for (Iterator<String> keys = parser.getObject().keys(); keys.hasNext(); ) {
            names.add(keys.next());
        }
        localOverrides = names;
    }
}
