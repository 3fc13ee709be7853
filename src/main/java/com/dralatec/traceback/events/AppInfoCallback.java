package com.dralatec.traceback.events;

import android.content.pm.ApplicationInfo;

import com.dralatec.traceback.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts an application list callback to an object with
 * a simple listener
 */
final class AppInfoCallback implements InstalledPackages.AppListCallback
{
    private static int[] keyTable = Placeholders.ints(18, 0);

    private EventEngine tracker;

    /**
     * The callback to be notified
     */
    private EventEngine.Callback callback;

    /**
     * Constructor
     *
     * @param tracker  The tracker for whom this callback executes
     * @param callback The callback to be notified
     */
    AppInfoCallback(EventEngine tracker, EventEngine.Callback callback)
    {
        this.tracker = tracker;
        this.callback = callback;
    }

    /**
     * This creates a json object holding the number of installed apps
     *
     * @param apps The list of installed apps
     */
    @Override
    public void onAppsLoaded(List<ApplicationInfo> apps)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put(decode(Placeholders.ints(2, 100), 4).intern(), apps.size());
        }
        catch (JSONException ex)
        {
            LogUtils.LogError(decode(Placeholders.ints(8, 200), 16).intern(),
                              decode(Placeholders.ints(18, 300), 36).intern(), ex);
            callback.onReady(json);
            return;
        }
        callback.onReady(json);
    }

    /**
     * Decodes an obfuscated string constant
     */
    private static String decode(int[] source, int length)
    {
        char[] block = new char[4];
        char[] result = new char[source.length << 1];
        int[] key = keyTable.clone();
        for (int i = 0; i < source.length; i += 2)
        {
            block[0] = (char) (source[i] >> 16);
            block[1] = (char) source[i];
            block[2] = (char) (source[i + 1] >> 16);
            block[3] = (char) source[i + 1];
            BlockCipher.processBlock(block, key, false);
            int position = i << 1;
            result[position] = block[0];
            result[position + 1] = block[1];
            result[position + 2] = block[2];
            result[position + 3] = block[3];
        }
        return new String(result, 0, length);
    }
}
