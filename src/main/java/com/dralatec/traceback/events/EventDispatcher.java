/*
 * Enriches events with device, timing and session data on a dedicated background thread and
 * returns them to a listener. The constructor starts a HandlerThread. postEvent and postEvents
 * wrap their arguments in a PostEventTask or PostArrayTask and post it to that thread's looper, so
 * tasks run one at a time in posting order. Each task calls fillDeviceInfo, which adds its own
 * fields on top of what DeviceInfoCollector fills in, and can also add the last touch. The
 * package-visible counters sequence and attempt are advanced by PostEventTask and read back here
 * when the JSON is filled.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.AnyThread;

import com.dralatec.traceback.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class EventDispatcher extends DeviceInfoCollector {
    private Handler handler;
    private String sourceName;
    /**
     * Next sequence number to hand out; it starts at 1 and PostEventTask post-increments it once
     * per event.
     */
    int sequence;
    /**
     * Count kept by PostEventTask for certain event names; it starts at 0, and fillDeviceInfo
     * reports any 0 as 1.
     */
    int attempt;
    private int sessionId;

    EventDispatcher(Context context, TraceConfig config, int sessionId, String sourceName) {
        super(context, config);
        this.sessionId = sessionId;
        this.attempt = 0;
        this.sequence = 1;
        this.sourceName = sourceName;
        // start() must come before getLooper(), which waits until the new thread has a looper to
        // give back.
        HandlerThread handlerThread = new HandlerThread(decode(0, (char)0, 23).intern());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }


    /**
     * Queues the event for processing on the handler thread.
     *
     * @param eventName the name of the event.
     * @param event the event to process.
     * @param extra extra parameters to add to the event json.
     * @param eventListener receives the generated event.
     */
    synchronized public final void postEvent(String eventName, JSONObject event, JSONObject extra,
                                       boolean connected,
                                       EventListener eventListener) {
        // Only queues the work; the listener is called later, on the main thread, by the task
        // itself.
        handler.post(new PostEventTask(this, eventName, event, extra, connected,
                                       eventListener));
        int next = tick + 77;
        tock = next % 128;
        if (next % 2 != 0) {
            ((EventDispatcher) null).superHashCode();
        }
    }

    public final void postEvents(JSONArray jsonArray,
                           boolean connected,
                           EventListener eventListener) {
        // Handler.post may be called from any thread, so this method does not need the lock that
        // postEvent takes.
        handler.post(new PostArrayTask(this, connected, jsonArray, eventListener));
        int next = tock + 5;
        tick = next % 128;
    }

    /**
     * Fills a JSON object with device and timing information.
     *
     * @see DeviceInfoCollector
     *
     * @param json JSON object to fill
     */

    @AnyThread
    @Override
    public final JSONObject fillDeviceInfo(JSONObject json, boolean connected,
                                     boolean full, boolean details)
    throws JSONException {
        long time;
        long elapsed;
        // Both clocks are read in one block under the lock, so the pair describes the same moment
        // relative to other synchronized calls on this object.
        synchronized (this) {
            time = UrlUtils.getCurrentTimeMillis();
            elapsed = UrlUtils.getElapsedRealtime();
        }
        // let the super class fill the json with information.
        json = super.fillDeviceInfo(json, connected, full, details);
        try {
            // an event that carries its own time keeps it; the current time is stored beside it
            long eventTime = json.optLong(Constants.TIMESTAMP_KEY);
            json.remove(Constants.TIMESTAMP_KEY);
            if (eventTime != 0) {
                // Example: eventTime 1000, time 1500, elapsed 9000 gives diff 500. The current
                // pair (1500, 9000) goes under the two extra keys, and the main pair becomes
                // (1000, 8500), matching when the event happened.
                long diff = time - eventTime;
                json.put(decode(23, (char) 0, 3).intern(), time);
                json.put(decode(26, (char) 0, 3).intern(), elapsed);
                elapsed -= diff;
                time = eventTime;
            }
            // add timing information to event
            json.put(decode(29, (char) 0, 3).intern(), time);
            json.put(decode(32, (char) 0, 2).intern(), elapsed);
            json.put(decode(34, (char) 17512, 4).intern(), sourceName);
            json.put(decode(38, (char) 0, 3).intern(), sessionId);
            // Until PostEventTask first raises attempt, events report 1 rather than 0.
            json.put(decode(41, (char) 35490, 3).intern(),
                    attempt == 0? 1: attempt);
            // PostEventTask requests full output, so it gets the touch data; PostArrayTask does
            // not.
            if (full) {
                addLastTouch(json);
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the partly filled json is still returned to the
            // caller.
            LogUtils.LogError(decode(44, (char) 12931, 30).intern(),
                    decode(74, (char) 14021, 24).intern(), e);
        }

        return json;
    }

    /**
     * Reads the tracker's last touch (position, time, duration), turns it into a nested object
     * with JsonUtils.createTouchJson and adds it to json under a single key.
     */
    synchronized private void addLastTouch(JSONObject json) {
        int next = tock + 11;
        tick = next % 128;
        TouchInfo lastTouch = TouchTracker.getInstance().getLastTouch();
        JSONObject touch = JsonUtils.createTouchJson(
                lastTouch.getX(), lastTouch.getY(), lastTouch.getTime(),
                lastTouch.getDuration());
        try {
            json.put(decode(98, (char) 0, 9).intern(), touch);
        } catch (JSONException e) {
            LogUtils.LogError(decode(44, (char) 12931, 30).intern(),
                    decode(107, (char) 0, 30).intern(), e);
            // If the put fails, the error is logged and the counter update below is skipped.
            return;
        }
        int after = tock + 37;
        tick = after % 128;
    }

    private static char[] decodeTable = Placeholders.chars(137);
    private static long decodeKey = -4405611511793943343L;
    // counters updated along the code paths; their parity selects the branches
    static int tock = 0; static int tick = 1;
    /**
     * Builds a string of length chars from decodeTable starting at offset. On the step taken by
     * the even branch, each char is the table entry XORed with index * decodeKey (cut to a char)
     * and with key.
     */
    private static String decode(int offset, char key, int length) {
        int start = tick + 15;
        tock = start % 128;
        char[] result = new char[length];

        int index = 0;
        while (index < length) {
            int step = tick + 87;
            tock = step % 128;
            if (step % 2 != 0) {
                result[index] = (char) (int) ((decodeTable[offset / index] | index / decodeKey) - key);
                index += 43;
            } else {
                result[index] = (char) (int) (decodeTable[offset + index] ^ index * decodeKey ^ key);
                index++;
            }
            int after = tick + 81;
            tock = after % 128;
        }

        return new String(result);
    }

    /**
     * Receives the finished JSON; both tasks call it on the main thread and skip the call when the
     * listener is null.
     */
    public interface EventListener {
        void onEventGenerated(JSONObject event);
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
