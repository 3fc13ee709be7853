/*
 * Holds the constant keys of the custom data. Each key's string is exactly its constant's name, so
 * the names seen in the data match these identifiers.
 */
package com.dralatec.traceback.events;

/**
 * The keys of the custom data that UrlUtils copies and removes as tracked values.
 */
final class TrackingKeys {

    /**
     * The private constructor keeps the class a plain holder of constants that is never
     * instantiated.
     */
    private TrackingKeys() {
    }

    static final String FIRST_EXTRA_KEY = "FIRST_EXTRA_KEY";
    static final String SECOND_EXTRA_KEY = "SECOND_EXTRA_KEY";
    static final String FIRST_TRACKED_KEY = "FIRST_TRACKED_KEY";
    static final String SECOND_TRACKED_KEY = "SECOND_TRACKED_KEY";
    static final String THIRD_TRACKED_KEY = "THIRD_TRACKED_KEY";
    static final String FOURTH_TRACKED_KEY = "FOURTH_TRACKED_KEY";
    static final String FIFTH_TRACKED_KEY = "FIFTH_TRACKED_KEY";
    static final String SIXTH_TRACKED_KEY = "SIXTH_TRACKED_KEY";
    static final String SEVENTH_TRACKED_KEY = "SEVENTH_TRACKED_KEY";
}
