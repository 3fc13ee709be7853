package com.dralatec.traceback.events;

import org.json.JSONObject;

class TracebackManager$3$5 implements EventDispatcher.EventListener {

    private TracebackManager$3 parent;

    TracebackManager$3$5(TracebackManager$3 parent) {
        this.parent = parent;
    }

    @Override
    public void onEventGenerated(JSONObject eventData) {
        // Forward test-mode events through local event manager with constant key
        EventBroadcaster.send(this.parent.manager.context(), Constants.EVENT_NAME, eventData);
    }

}
