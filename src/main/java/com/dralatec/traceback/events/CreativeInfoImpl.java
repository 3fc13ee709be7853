/*
 * Holds de-duplicated URL lists and a creative type for one ad creative, and serializes them to a
 * JSONObject. Each add method skips empty input and URLs already present, and toJSONObject writes
 * only non-empty lists. The static initializer sets three key fields first and then builds TAG
 * with decodeString, which reads those fields, so that order matters.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ICreativeInfo;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the ICreativeInfo interface.
 */
public class CreativeInfoImpl implements ICreativeInfo {

    /**
     * Assigned in the static block below and used as the log tag when serialization fails.
     */
    private final static String TAG;

    /**
     * Stays null until setCreativeType receives a non-null value, and a null value leaves the type
     * key out of the JSON.
     */
    private Advertising.CreativeType creativeType;
    /**
     * Each URL list starts empty and keeps insertion order with no duplicates and no null or empty
     * strings, because every add path checks both.
     */
    private List<String> sourceUrls = new ArrayList<>();
    private List<String> destUrls = new ArrayList<>();
    private List<String> finalUrls = new ArrayList<>();
    private List<String> imageUrls = new ArrayList<>();
    private List<String> endCardImageUrls = new ArrayList<>();
    private List<String> iconUrls = new ArrayList<>();
    private List<String> videoUrls = new ArrayList<>();

    @Override
    public void addSourceUrl(String url) {
        // TextUtils.isEmpty is true for null or zero length, so both are dropped; contains is a
        // linear scan, so adding n URLs one at a time costs O(n²) comparisons.
        if (this.sourceUrls != null && !TextUtils.isEmpty(url)) {
            if (!this.sourceUrls.contains(url)) {
                this.sourceUrls.add(url);
            }
        }
    }

    @Override
    public void addSourceUrlList(List<String> urls) {
        appendUnique(urls, this.sourceUrls);
    }

    @Override
    public void addDestUrl(String url) {
        if (this.destUrls != null && !TextUtils.isEmpty(url)) {
            if (!this.destUrls.contains(url)) {
                this.destUrls.add(url);
            }
        }
    }

    @Override
    public void addDestUrlList(List<String> urls) {
        appendUnique(urls, this.destUrls);
    }

    @Override
    public void addFinalUrl(String url) {
        if (this.finalUrls != null && !TextUtils.isEmpty(url)) {
            if (!this.finalUrls.contains(url)) {
                this.finalUrls.add(url);
            }
        }
    }

    @Override
    public void addFinalUrlList(List<String> urls) {
        appendUnique(urls, this.finalUrls);
    }

    @Override
    public void addImageUrl(String url) {
        if (this.imageUrls != null && !TextUtils.isEmpty(url)) {
            if (!this.imageUrls.contains(url)) {
                this.imageUrls.add(url);
            }
        }
    }

    @Override
    public void addImageUrlList(List<String> urls) {
        appendUnique(urls, this.imageUrls);
    }

    @Override
    public void addEndCardImageUrl(String url) {
        if (this.endCardImageUrls != null && !TextUtils.isEmpty(url)) {
            if (!this.endCardImageUrls.contains(url)) {
                this.endCardImageUrls.add(url);
            }
        }
    }

    @Override
    public void addEndCardImageUrlList(List<String> urls) {
        appendUnique(urls, this.endCardImageUrls);
    }

    @Override
    public void addIconUrl(String url) {
        if (this.iconUrls != null && !TextUtils.isEmpty(url)) {
            if (!this.iconUrls.contains(url)) {
                this.iconUrls.add(url);
            }
        }
    }

    @Override
    public void addIconUrlList(List<String> urls) {
        appendUnique(urls, this.iconUrls);
    }

    @Override
    public void addVideoUrl(String url) {
        if (this.videoUrls != null && !TextUtils.isEmpty(url)) {
            if (!this.videoUrls.contains(url)) {
                this.videoUrls.add(url);
            }
        }
    }

    @Override
    public void addVideoUrlList(List<String> urls) {
        appendUnique(urls, this.videoUrls);
    }

    @Override
    public void setCreativeType(Advertising.CreativeType type) {
        // A null type is ignored, so once a type is set it cannot be cleared through this method.
        if (type != null) {
            this.creativeType = type;
        }
    }

    /**
     * A null source does nothing, and because dest grows during the loop, duplicates inside source
     * are also collapsed: source ["a","","a","b"] into dest ["b"] yields ["b","a"].
     */
    private static void appendUnique(List<String> source, List<String> dest) {
        if (source == null) {
            return;
        }

        for (String url : source) {
            if (dest != null && !TextUtils.isEmpty(url) && !dest.contains(url)) {
                dest.add(url);
            }
        }
    }

    @Override
    public JSONObject toJSONObject() {
        // Keys are added only for non-empty data, so a fresh instance serializes to an empty
        // object.
        JSONObject object = new JSONObject();
        try {
            if (creativeType != null) {
                object.put(Constants.KEY_CREATIVE_TYPE, creativeType.getValue());
            }

            if (sourceUrls.size() > 0) {
                object.put(Constants.KEY_SOURCE_URLS, new JSONArray(sourceUrls));
            }
            if (destUrls.size() > 0) {
                // The first destination URL always goes under the singular key, and the full array
                // is added only when there are at least two: ["x"] gives only KEY_DEST_URL="x",
                // while ["x","y"] also gives KEY_DEST_URLS=["x","y"].
                object.put(Constants.KEY_DEST_URL, destUrls.get(0));
                if (destUrls.size() > 1) {
                    object.put(Constants.KEY_DEST_URLS, new JSONArray(destUrls));
                }
            }
            if (finalUrls.size() > 0) {
                // Final URLs follow the same rule: the first entry goes under the singular key,
                // and the array is added only for two or more.
                object.put(Constants.KEY_FINAL_URL, finalUrls.get(0));
                if (finalUrls.size() > 1) {
                    object.put(Constants.KEY_FINAL_URLS, new JSONArray(finalUrls));
                }
            }

            if (imageUrls.size() > 0) {
                object.put(Constants.KEY_IMAGE_URLS, new JSONArray(imageUrls));
            }
            if (endCardImageUrls.size() > 0) {
                object.put(Constants.KEY_END_CARD_IMAGE_URLS, new JSONArray(endCardImageUrls));
            }

            if (iconUrls.size() > 0) {
                object.put(Constants.KEY_ICON_URLS, new JSONArray(iconUrls));
            }

            if (videoUrls.size() > 0) {
                object.put(Constants.KEY_VIDEO_URLS, new JSONArray(videoUrls));
            }
        } catch (JSONException e) {
            // On failure the error is logged and the object is still returned, holding whatever
            // keys were put before the exception.
            LogUtils.LogError(TAG, decodeString(Placeholders.text(4), "\0\0\0\0", '\ud7dc', 0, Placeholders.text(30)).intern(), e);
        }
        return object;
    }

    static {
        // Must run before TAG is computed, because decodeString mixes in keyLong, keyInt and
        // keyChar. Those fields are declared later without initializers, so these values are not
        // overwritten.
        initDecodeKeys();
        TAG = decodeString(Placeholders.text(4), "\0\0\0\0", '\ube60', 1700111501, Placeholders.text(20)).intern();
    }

    private static long keyLong;
    private static int keyInt;
    private static char keyChar;

    // Decodes an obfuscated string using the static key parts.
    private static String decodeString(String part1, String part2, char shiftControl, int increaser, String part3) {
        // The output has one char per char of part3. part1 needs at least four chars, because
        // generator is indexed modulo 4, and part2 needs at least three, because keygenerator[2]
        // is written.
        int index = 0;
        char[] data = part3 == null ? null : part3.toCharArray();
        char[] keyBytes = part2 == null ? null : part2.toCharArray();
        char[] secureKeyBytes = part1 == null ? null : part1.toCharArray();

        // The working copies are changed in place by the XOR, the increment and ArrayMixer.mix, so
        // the input arrays are left as they were.
        char[] generator = secureKeyBytes.clone();
        char[] keygenerator = keyBytes.clone();

        generator[0] ^= shiftControl;
        // The cast keeps only the low 16 bits of increaser, and an increaser of 0 leaves
        // keygenerator unchanged.
        keygenerator[2] += (char) increaser;

        char[] finalkey = new char[data.length];

        for(char dataChar : data) {
            ArrayMixer.mix(generator, keygenerator, index);
            // The long, int and char operands are XORed as a long, then the cast keeps the low 16
            // bits. With keyLong and keyChar at zero, only keyInt's low half affects the result.
            finalkey[index] = (char) (dataChar ^ generator[(index + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
            index++;
        }
        return new String(finalkey);
    }

    /**
     * Sets the three key fields to fixed values, so calling it again leaves decodeString's output
     * unchanged.
     */
    static void initDecodeKeys() {
        keyInt = -839377629;
        keyLong = 0;
        keyChar = 0;
    }

}
