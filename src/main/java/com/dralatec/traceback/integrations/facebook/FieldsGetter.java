package com.dralatec.traceback.integrations.facebook;

// Gives the fields of an object through the tracker's agent, as AgentFieldGetter does for the native integration.
final class FieldsGetter extends AgentFieldGetter {

    FieldsGetter(FacebookAdTracker tracker) {
        super(tracker);
    }
}
