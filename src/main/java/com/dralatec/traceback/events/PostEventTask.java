/*
 * Runnable posted by EventDispatcher.postEvent that builds one event. On the handler thread it may
 * raise the dispatcher's attempt count, takes the next sequence number and works on the object
 * returned by JsonUtils.copyJson. It adds the event name, the sequence, an id and a source, then
 * calls fillDeviceInfo with full set to true. The result goes to the listener on the main thread.
 * Because every task runs on the dispatcher's single looper, the counter updates happen in posting
 * order.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class PostEventTask extends SafeRunnable {
    private EventDispatcher dispatcher;
    private JSONObject json;
    private boolean connected;
    private String eventName;
    private JSONObject extra;
    final EventDispatcher.EventListener listener;

    PostEventTask(EventDispatcher dispatcher, String eventName, JSONObject json,
                         JSONObject extra, boolean connected, EventDispatcher.EventListener listener) {

        this.dispatcher = dispatcher;
        this.eventName = eventName;
        this.json = json;
        this.extra = extra;
        this.connected = connected;
        this.listener = listener;
    }

    @Override
    public final void safeRun() throws Exception {
        String source;
        int branch = tock + 5;
        tick = branch % 128;
        // The counter's parity decides which of two decoded names the event name is compared
        // against.
        if (branch % 2 == 0 ?
                (eventName.equals(decode(99, Placeholders.text(99, 3), (byte) 124).intern())) :
                (eventName.equals(decode(13, Placeholders.text(13, 6), (byte) 51).intern()))
        ) {
            // This runs before fillDeviceInfo reads attempt, so the event that raises the count
            // already reports the new value.
            ++dispatcher.attempt;
        }

        // Post-increment: the first event gets 1 (the constructor's start value), the next gets 2,
        // and so on.
        int sequence = dispatcher.sequence++;

        JSONObject internalJson = JsonUtils.copyJson(json);
        internalJson.put(decode(4, Placeholders.text(4, 9), (byte) 111).intern(), eventName);
        internalJson.put(decode(2, Placeholders.text(2, 12), (byte) 89).intern(), sequence);

        // Default id, used only when there is no extra object.
        String id = decode(9, Placeholders.text(9, 15), (byte) 26).intern();
        if (extra != null) {
            // When extra lacks this key, optString yields an empty id, which the check below
            // replaces with another decoded value.
            id = extra.optString(Constants.encodedString020);
            // A missing source gives null, and org.json's put with a null value removes the key
            // rather than storing null.
            source = extra.optString(Constants.encodedString024, null);
            internalJson.put(Constants.encodedString024, source);
        }

        // TextUtils.isEmpty is true for both null and an empty string.
        if (TextUtils.isEmpty(id)) {
            id = decode(4, Placeholders.text(4, 18), (byte) 12).intern();
        }
        internalJson.put(Constants.encodedString021, id);

        // The key is set only when absent, so a value already in the caller's json takes priority
        // over id.
        if (!internalJson.has(Constants.encodedString022)) {
            int check = tock + 67;
            tick = check % 128;
            if (check % 2 == 0) {
                internalJson.put(Constants.encodedString022, id);
                int length = ((Object[]) null).length;
            } else {
                internalJson.put(Constants.encodedString022, id);
            }
        }

        // full is true, so the last touch is added. The details flag is true only when the event
        // name equals one more decoded name.
        final JSONObject results = dispatcher.fillDeviceInfo(internalJson, connected, true, eventName.equals(decode(7, Placeholders.text(7, 21), (byte) 74).intern()));

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEventGenerated(results);
                }
            }
        });
    }


    // counters updated along the code paths; their parity selects the branches
    private static int tock = 0;
    private static int tick = 1;
    private static char[] decodeTable = Placeholders.chars(16);
    private static char decodeShift = 4;

    // decodes character pairs through a grid of decodeShift columns
    private static String decode(int length, String source, byte offset) {
        char[] input = null;
        if (source != null) {
            int next = tock + 37;
            tick = next % 128;
            input = source.toCharArray();
        }
        char[] table = decodeTable;
        char size = decodeShift;
        char[] output = new char[length];
        if (length % 2 != 0) {
            length--;
            // The last position is handled on its own, and length is reduced so the pair loop
            // below only sees complete pairs.
            output[length] = (char) (input[length] - offset);
        }

        if (length > 1) {
            int step = tock + 111;
            tick = step % 128;
            int index;
            if (step % 2 == 0) {
                index = 1;
            } else {
                index = 0;
            }

            for (; index < length; index += 2) {
                char first = input[index];
                int nextIndex = index + 1;
                char second = input[nextIndex];
                if (first == second) {
                    int same = tock + 7;
                    tick = same % 128;
                    output[index] = (char) (first - offset);
                    output[nextIndex] = (char) (second - offset);
                } else {
                    int firstRow = CharMath.row(first, size);
                    int firstColumn = CharMath.column(first, size);
                    int secondRow = CharMath.row(second, size);
                    int secondColumn = CharMath.column(second, size);
                    if (firstColumn == secondColumn) {
                        int sameColumn = tock + 7;
                        tick = sameColumn % 128;
                        int shiftedFirst = CharMath.shift(firstRow, size);
                        int shiftedSecond = CharMath.shift(secondRow, size);
                        int firstIndex = CharMath.index(shiftedFirst, firstColumn, size);
                        int secondIndex = CharMath.index(shiftedSecond, secondColumn, size);
                        output[index] = table[firstIndex];
                        output[nextIndex] = table[secondIndex];
                    } else if (firstRow == secondRow) {
                        int sameRow = tick + 41;
                        tock = sameRow % 128;
                        int shiftedFirst = CharMath.shift(firstColumn, size);
                        int shiftedSecond = CharMath.shift(secondColumn, size);
                        int firstIndex = CharMath.index(firstRow, shiftedFirst, size);
                        int secondIndex = CharMath.index(secondRow, shiftedSecond, size);
                        output[index] = table[firstIndex];
                        output[nextIndex] = table[secondIndex];
                    } else {
                        int firstIndex = CharMath.index(firstRow, secondColumn, size);
                        int secondIndex = CharMath.index(secondRow, firstColumn, size);
                        output[index] = table[firstIndex];
                        output[nextIndex] = table[secondIndex];
                    }
                }
            }
        }

        return new String(output);
    }



}
