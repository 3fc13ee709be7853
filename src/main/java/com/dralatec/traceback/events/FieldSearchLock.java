package com.dralatec.traceback.events;

/**
 * The lock that the reflective field searches of FieldFinder2 share.
 */
final class FieldSearchLock {

    private FieldSearchLock() {
    }
}
