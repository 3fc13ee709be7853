package com.dralatec.traceback.events;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResponse {
    private String    jsonText;
    private EventMeta meta;
    private long      timestamp;

    public static final class EventMeta {
        private int    version;
        private String name;

        public EventMeta(int version, String name) {
            this.version = version;
            this.name = name;
        }

        public final int getVersion() {
            return this.version;
        }

        public final String getName() {
            return this.name;
        }
    }

    public HttpResponse(String jsonText, int version, String name, long timestamp) {
        this.jsonText = jsonText;
        this.timestamp = timestamp;
        this.meta = new EventMeta(version, name);
    }

    public final String getJsonText() {
        return this.jsonText;
    }

    public final JSONObject getJson() throws JSONException {
        if (!TextUtils.isEmpty(this.jsonText)) {
            return new JSONObject(this.jsonText);
        }
        return new JSONObject();
    }

    public final EventMeta getMeta() {
        return this.meta;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
