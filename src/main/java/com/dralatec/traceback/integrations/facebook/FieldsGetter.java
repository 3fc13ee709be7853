package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

// Gives the fields of an object through the tracker's agent.
final class FieldsGetter implements FieldGetter {

    private FacebookAdTracker tracker;

    FieldsGetter(FacebookAdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public Field[] get(Object object) {
        return tracker.getAgent().getFields(object, true);
    }
}
