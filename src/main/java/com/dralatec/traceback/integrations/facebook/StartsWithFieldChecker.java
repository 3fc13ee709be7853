package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

// Matches a String field whose value starts with a trackable URL prefix.
final class StartsWithFieldChecker implements ObjectFieldChecker {

    private FacebookAdTracker tracker;

    StartsWithFieldChecker(FacebookAdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public boolean check(ObjectField field) {
        Object value = field.getValue();
        return value instanceof String && AdEventTracker.isTrackableUrl((String) value);
    }
}
