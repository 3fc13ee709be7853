package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

// Matches a String field holding the ad markup: text that contains the URL marker the tracker splits it on.
final class ContainsFieldChecker implements ObjectFieldChecker {

    private FacebookAdTracker tracker;

    ContainsFieldChecker(FacebookAdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public boolean check(ObjectField field) {
        Object value = field.getValue();
        return value instanceof String && ((String) value).contains(FacebookAdTracker.decode('\ua1e4', 430, 7).intern());
    }
}
