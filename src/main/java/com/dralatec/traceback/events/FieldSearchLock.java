package com.dralatec.traceback.events;

/**
 * The lock that the reflective field searches of FieldFinder share.
 */
final class FieldSearchLock {

    private FieldSearchLock() {
    }
}
