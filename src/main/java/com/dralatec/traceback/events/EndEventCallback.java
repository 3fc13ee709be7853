/*
 * Passes the JSON metadata it receives to the tracker's logEvent, under an event name that decode
 * builds at run time from its numeric arguments and the static tables. Each character is built
 * from the one before it, so the whole name depends on the first character and on every table
 * entry that is read.
 */
package com.dralatec.traceback.events;

import org.json.JSONObject;

/**
 * Logs the event sent when a session is closed
 */
final class EndEventCallback implements EventEngine.Callback
{
    /**
     * Read only when byteTable is null; it serves as a fallback source for both the length and the
     * character steps.
     */
    private static short[] shortTable;
    private static byte[] byteTable = Placeholders.bytes(66, 0);
    private static int baseBias = 1993042827;
    private static int lengthBias = 66;
    private static int indexBias = -1535815322;

    private EventEngine tracker;

    /**
     * Constructor
     *
     * @param tracker The tracker interested in the event
     */
    EndEventCallback(EventEngine tracker)
    {
        this.tracker = tracker;
    }

    /**
     * This logs the session close event
     *
     * @param json The event metadata
     */
    @Override
    public void onReady(JSONObject json)
    {
        tracker.logEvent(decode(-1993042711, (byte) 18, -67, (short) 102, 1535815322).intern(), json);
    }

    /**
     * Decodes an obfuscated string constant
     */
    private static String decode(int base, byte mask, int lengthDelta, short shift, int offset)
    {
        StringBuilder builder = new StringBuilder();
        // A computed length of -1 means the real length is read from a table instead.
        int length = lengthDelta + lengthBias;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable)
        {
            byte[] bytes = byteTable;
            if (bytes != null)
            {
                length = (byte) (bytes[indexBias + offset] + lengthBias);
            }
            else
            {
                length = (short) (shortTable[indexBias + offset] + lengthBias);
            }
        }
        // A length of zero or less returns an empty string.
        if (length > 0)
        {
            // The index starts at the far end of the table segment and is decremented once per
            // character.
            int index = offset + length - 2 + indexBias + (lengthFromTable ? 1 : 0);
            char current = (char) (base + baseBias);
            builder.append(current);
            for (int i = 1; i < length; i++)
            {
                byte[] bytes = byteTable;
                int next;
                if (bytes != null)
                {
                    // Each character is the previous one plus a table entry that is shifted and
                    // then xored with the mask; the char cast wraps the sum to 16 bits.
                    next = current + ((byte) (bytes[index] + shift) ^ mask);
                }
                else
                {
                    next = current + ((short) (shortTable[index] + shift) ^ mask);
                }
                index--;
                current = (char) next;
                builder.append(current);
            }
        }
        return builder.toString();
    }
}
