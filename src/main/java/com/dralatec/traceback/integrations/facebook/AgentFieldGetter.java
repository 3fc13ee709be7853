/*
 * Supplies the field list of each object visited during a reflective field search, asking the
 * agent of the integration given at construction.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

// Gives the fields of an object through the integration's agent.
class AgentFieldGetter implements FieldGetter {

    private ConnectorAdListener integration;

    AgentFieldGetter(ConnectorAdListener integration) {
        this.integration = integration;
    }

    @Override
    public Field[] get(Object object) {
        // The true flag goes to the agent unchanged. FieldsGetter inherits this same lookup for
        // the tracker.
        return integration.getAgent().getFields(object, true);
    }
}
