/*
 * Holds one HTTP result: the body text, a Status with code and message, and a duration. getJson
 * turns the body into a JSONObject. A null or empty body yields an empty object, and a malformed
 * body throws JSONException.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResponse {
    private String body;
    private Status status;
    private long   duration;

    public static final class Status {
        private int    code;
        private String message;

        public Status(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public final int getCode() {
            return this.code;
        }

        public final String getMessage() {
            return this.message;
        }
    }

    public HttpResponse(String body, int code, String message, long duration) {
        this.body = body;
        this.duration = duration;
        this.status = new Status(code, message);
    }

    public final String getBody() {
        return this.body;
    }

    public final JSONObject getJson() throws JSONException {
        // TextUtils.isEmpty treats null and "" alike, so neither reaches the JSONObject parser.
        if (!TextUtils.isEmpty(this.body)) {
            return new JSONObject(this.body);
        }
        return new JSONObject();
    }

    public final Status getStatus() {
        return this.status;
    }

    public final long getDuration() {
        return this.duration;
    }
}
