/*
 * Runnable posted by EventDispatcher.postEvents that sends a batch of events in one body. On the
 * handler thread it calls fillDeviceInfo without an existing object and with full set to false, so
 * no last touch is added. It then attaches the whole events array under a single key and gives the
 * result to the listener on the main thread.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PostArrayTask extends SafeRunnable {
    private EventDispatcher dispatcher;
    private boolean connected;
    private JSONArray events;
    final EventDispatcher.EventListener listener;

    PostArrayTask(EventDispatcher dispatcher, boolean connected, JSONArray events, EventDispatcher.EventListener listener) {

        this.dispatcher = dispatcher;
        this.connected = connected;
        this.events = events;
        this.listener = listener;
    }

    @Override
    public final void safeRun() throws Exception {
        JSONObject body;

        int branch = tick + 113;
        tock = branch % 128;
        // The counter's parity decides whether the details flag is passed as true or false.
        if (branch % 2 != 0) {
            body = dispatcher.fillDeviceInfo(null, connected, false, true);
        } else {
            body = dispatcher.fillDeviceInfo(null, connected, false, false);
        }
        try {
            body.put(decode(Placeholders.text(8, 1)).intern(), events);
            int after = tick + 85;
            tock = after % 128;
        } catch (JSONException e) {
            LogUtils.LogError(decode(Placeholders.text(6, 10)).intern(),
                    decode(Placeholders.text(12, 20)).intern(), e);
        }

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // With no listener, the built body is simply dropped.
                if (listener != null) {
                    listener.onEventGenerated(body);
                }
            }
        });
    }


    /**
     * Runs the source chars through CharMixer.mix with decodeKey. On the even branch, each char
     * from index 4 on is XORed with one of the first four chars and with (index - 4) * decodeKey.
     * The first four chars are left out of the returned string.
     */
    private static String decode(String source) {
        char[] input = null;
        if (source != null) {
            input = source.toCharArray();
            int next = tick + 39;
            tock = next % 128;
        }
        char[] output = CharMixer.mix(decodeKey, input);
        int index = 4;

        while (index < output.length) {
            int step = tick + 51;
            tock = step % 128;
            if (step % 2 == 0) {
                output[index] = (char) (int) (output[index] ^ output[index % 4] ^ (index - 4) * decodeKey);
                index++;
                continue;
            }
            output[index] = (char) (int) ((output[index] ^ output[index % 2]) / (index << 5 ^ decodeKey));
            index += 0;
        }

        return new String(output, 4, output.length - 4);
    }
    // counters updated along the code paths; their parity selects the branches
    private static int tock;
    private static int tick = 1;
    private static long decodeKey = -9093321585606522023L;

}
