package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

// Gives the fields of an object through the integration's agent.
final class AgentFieldGetter implements FieldGetter {

    private FacebookNativeAdIntegration2 integration;

    AgentFieldGetter(FacebookNativeAdIntegration2 integration) {
        this.integration = integration;
    }

    @Override
    public Field[] get(Object object) {
        return integration.getAgent().getFields(object, true);
    }
}
