/*
 * Collects field settings through chained calls: withDefaults, withOverrides and withFilter each
 * append to their own list and return this, while withLimits overwrites a single int.
 */
package com.dralatec.traceback.events;

import java.util.ArrayList;
import java.util.List;

/**
 * The field settings that the WebView helper works with: names, filters and a limit.
 */
final class FieldConfig {
    private final List<String> defaults = new ArrayList<String>();
    private final List<String> overrides = new ArrayList<String>();
    private final List<String> filters = new ArrayList<String>();
    private int limits;

    /**
     * Appends rather than replaces, so two calls keep the names of both lists, duplicates
     * included.
     */
    FieldConfig withDefaults(List<String> names) {
        defaults.addAll(names);
        return this;
    }

    FieldConfig withOverrides(List<String> names) {
        overrides.addAll(names);
        return this;
    }

    FieldConfig withFilter(List<String> names) {
        filters.addAll(names);
        return this;
    }

    /**
     * Unlike the list setters, a later call replaces the earlier limit.
     */
    FieldConfig withLimits(int limits) {
        this.limits = limits;
        return this;
    }
}
