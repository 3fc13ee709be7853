package com.dralatec.traceback.events;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps an event payload with a unique ID.
 */
public final class EventEnvelope {

    private static long decodeKey = -7997800246847227734L;

    private JSONObject payload;
    private boolean flagged;
    private String uniqueId;

    /**
     * Creates a new event envelope with a randomly generated UUID.
     *
     * @param payload the event data as a JSON object
     */
    EventEnvelope(JSONObject payload) {
        this(payload,false, UUID.randomUUID().toString());
    }

    /**
     * Creates a new event envelope with the given parameters.
     *
     * @param payload the event data as a JSON object
     * @param flagged flag stored with the event
     * @param uniqueId the unique identifier for this event
     */
    EventEnvelope(JSONObject payload, boolean flagged, String uniqueId) {
        this.payload = payload;
        this.flagged = flagged;
        this.uniqueId = uniqueId;
    }

    /**
     * Serializes this envelope to a JSON object.
     *
     * @return the JSON representation containing payload and unique identifier
     * @throws JSONException if serialization fails
     */
    public JSONObject toJson()
            throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put(payloadKey(), payload);
        json.put(idKey(), uniqueId);

        return json;
    }

    /**
     * Returns the event payload.
     *
     * @return the event data as a JSON object
     */
    public JSONObject getPayload() {
        return payload;
    }

    /**
     * Returns the unique identifier for this event.
     *
     * @return the UUID string
     */
    public String getUniqueId() {
        return uniqueId;
    }

    // The keys that the envelope stores its two parts under: EventQueue reads them back with these
    static String payloadKey() {
        return decode(Placeholders.text(7, 1)).intern();
    }

    static String idKey() {
        return decode(Placeholders.text(6, 20)).intern();
    }

    private static String decode(String s){
        char[] chars = s == null ? null : s.toCharArray();
        char[] result = CharCipher.decrypt(decodeKey, chars);
        for (int i = 4; i < result.length; i++) {
            result[i] = (char) (result[i] ^ result[i % 4] ^ (i - 4) * decodeKey);
        }
        return new String(result, 4, result.length - 4);
    }
}
