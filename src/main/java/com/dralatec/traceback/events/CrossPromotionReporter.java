package com.dralatec.traceback.events;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public final class CrossPromotionReporter
{
    // tracker that receives the JSON built by this reporter
    private final AdEventTracker tracker;

    public CrossPromotionReporter(AdEventTracker tracker)
    {
        this.tracker = tracker;
    }

    /**
     * Passes the ad info and the event JSON to the tracker.
     * @param ad - the specific ad instance
     * @param adType - ad type
     * @param clickUrl - click url
     */
    public final void onAdDisplayed(Object ad, final Advertising.AdType adType, String clickUrl)
    {
        tracker.onAdDisplayed(buildAdInfo(ad, adType));
        tracker.onImpressionExtra(buildEventJson(ad, adType, clickUrl));
    }

    /**
     * Passes the event JSON to the tracker's onAdClicked.
     * @param ad - the specific ad instance
     * @param adType - ad type
     * @param clickUrl - click url
     */
    public final void onAdClicked(Object ad, final Advertising.AdType adType, String clickUrl)
    {
        tracker.onAdClicked(buildEventJson(ad, adType, clickUrl));
    }

    /**
     * Passes the event JSON to the tracker's onAdClosed.
     * @param ad - the specific ad instance
     * @param adType - ad type
     * @param clickUrl - click url
     */
    public final void onAdClosed(Object ad, final Advertising.AdType adType, String clickUrl)
    {
        tracker.onAdClosed(buildEventJson(ad, adType, clickUrl));
    }

    private static JSONObject buildAdInfo(Object ad, final Advertising.AdType adType)
    {
        JSONObject adInfo = new JSONObject();
        try {
            adInfo.put(Constants.AD_HASH_KEY, Integer.toHexString(ad.hashCode()));
            adInfo.put(Constants.AD_TYPE_KEY,
                    (adType != null) ? adType.getValue() : null);
            adInfo.put(Constants.AD_SOURCE_KEY, decodeString(new int[]{0, 6, 1, 1}, Placeholders.text(6), true).intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(new int[]{6, 13, 2, 2}, Placeholders.text(13), false).intern(), decodeString(new int[]{19, 20, 3, 3}, Placeholders.text(20), true).intern(), e);
        }

        return adInfo;
    }

    private static JSONObject buildEventJson(Object ad,
                                             final Advertising.AdType adType,
                                             String clickUrl)
    {
        JSONObject eventJson = buildAdInfo(ad, adType);

        try {
            eventJson.put(Constants.CLICK_URL_KEY, clickUrl);
            eventJson.put(Constants.ADVERTISER_ID_TYPE_KEY,
                    Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(new int[]{6, 13, 2, 2}, Placeholders.text(13), false).intern(), decodeString(new int[]{39, 22, 4, 4}, Placeholders.text(22), false).intern(), e);
        }

        return eventJson;
    }

    private static char[] encodedChars = Placeholders.chars(61);

    // keys holds start, length, offset and rotation of a slice of encodedChars
    private static String decodeString(int[] keys, String mask, boolean reverse) {
        byte[] maskBytes = null;
        if (mask != null) {
            try {
                maskBytes = mask.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                throw sneakyThrow(e);
            }
        }
        int start = keys[0];
        int length = keys[1];
        int offset = keys[2];
        int rotation = keys[3];
        char[] source = new char[length];
        System.arraycopy(encodedChars, start, source, 0, length);
        char[] decoded;
        if (maskBytes != null) {
            decoded = new char[length];
            char previous = '\0';
            for (int index = 0; index < length; index++) {
                if (maskBytes[index] != 1) {
                    decoded[index] = (char) ((source[index] << 1) - previous);
                } else {
                    decoded[index] = (char) ((source[index] << 1) + 1 - previous);
                }
                previous = decoded[index];
            }
        } else {
            decoded = source;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, decoded, split, rotation);
            System.arraycopy(copy, rotation, decoded, 0, split);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int index = 0; index < length; index++) {
                reversed[index] = decoded[length - index - 1];
            }
            decoded = reversed;
        }
        if (offset > 0) {
            for (int index = 0; index < length; index++) {
                decoded[index] -= keys[2];
            }
        }
        return new String(decoded);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
