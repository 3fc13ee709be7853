package com.dralatec.traceback.events;

import com.dralatec.traceback.LocalEventManager;

import org.json.JSONObject;

class TracebackManager$3$5 implements EventListener {

    private TracebackManager$3 parent;

    TracebackManager$3$5(TracebackManager$3 parent) {
        this.parent = parent;
    }

    @Override
    public void onEventReceived(JSONObject eventData) {
        // Forward test-mode events through local event manager with constant key
        LocalEventManager.post(this.parent.manager.context(), Constants.EVENT_NAME, eventData);
    }

}
