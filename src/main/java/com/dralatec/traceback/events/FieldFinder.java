package com.dralatec.traceback.events;

/**
 * Holds the reflective field search of its owner.
 */
final class FieldFinder {

    private final FieldFinder2 finder = new FieldFinder2();

    FieldFinder2 getFinder() {
        return finder;
    }
}
