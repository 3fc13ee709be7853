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

    SettingsStore(ConfigParser parser) {
        this.parser = parser;
    }

    ConfigParser getParser() {
        return parser;
    }

    int getLimits() {
        return parser.getRetries();
    }

    // The names that the server settings override: those of the parser's loaded settings
    List<String> getLocalOverrides() {
        List<String> names = new ArrayList<String>();
        for (Iterator<String> keys = parser.getObject().keys(); keys.hasNext(); ) {
            names.add(keys.next());
        }
        return names;
    }

    // The overrides are read from the parser when the settings are built
    void applyJson(JSONObject json) {
    }
}
