package com.dralatec.traceback.events;

import org.json.JSONObject;

/**
 * Logs the event sent when the app returns to foreground after a closed session
 */
final class StartEventCallback implements EventEngine.Callback
{
    private static int charBias = 120;

    private EventEngine tracker;

    /**
     * Constructor
     *
     * @param tracker The tracker which receives the events
     */
    StartEventCallback(EventEngine tracker)
    {
        this.tracker = tracker;
    }

    /**
     * This logs the event via the tracker's generic logging method
     *
     * @param json The event metadata
     */
    @Override
    public void onReady(JSONObject json)
    {
        tracker.logEvent(decode(false, 10, 229, 13, Placeholders.text(13, 1)).intern(), json);
    }

    /**
     * Decodes an obfuscated string constant
     */
    private static String decode(boolean reverse, int rotation, int offset, int length, String source)
    {
        char[] chars = source != null ? source.toCharArray() : null;
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++)
        {
            shifted[i] = (char) (chars[i] + offset);
            shifted[i] -= charBias;
        }
        if (rotation > 0)
        {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, shifted, split, rotation);
            System.arraycopy(copy, rotation, shifted, 0, split);
        }
        char[] result;
        if (!reverse)
        {
            result = shifted;
        }
        else
        {
            result = new char[length];
            for (int i = 0; i < length; i++)
            {
                result[i] = shifted[length - i - 1];
            }
        }
        return new String(result);
    }
}
