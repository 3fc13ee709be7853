package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches events
 */
public final class TracebackCache {
    static {
        initTables();
    }

    private static long xorKey;
    private static char[] charTable;

    // Decodes an obfuscated string stored in charTable
    static String decodeChars(char xorChar, int i, int len) {
        char[] chars = new char[len];
        for (int index = 0; index < len; index++) {
            chars[index] = (char) (charTable[i + index] ^ index * xorKey ^ xorChar);
        }
        return new String(chars);
    }

    static void initTables() {
        charTable = Placeholders.chars(207);
        xorKey = 2812961400530862672L;
    }

    public interface LoadListener {
        void onLoaded(Map<String, JSONObject> entries);
    }

    static int counter = 1;
    static int state = 0;

    KeevaStore jsonStore;

    InstalledPackages installedPackages;

    public TracebackCache(Context context) {
        installedPackages = new InstalledPackages(context);
        jsonStore = new KeevaStore(context, decodeChars('\u9538', 0, 30).intern(), decodeChars('\u751d', 30, 29).intern());
    }

    public final InstalledPackages getInstalledPackages() {
        return installedPackages;
    }

    public final void saveEntry(String bundle, long timeCreated, JSONObject metadata) {
        int counter2 = (counter + 65);
        state = (counter2 % 128);
        int n = (counter2 % 2);
        JSONObject entry = JsonUtils.copyJsonWithoutId(metadata, true);
        Long expiry = timeCreated + expiryMillis;
        try {
            entry.put(decodeChars('\u0000', 59, 9).intern(), expiry);
            entry.put(decodeChars('\u4851', 68, 3).intern(), timeCreated);
            entry.put(decodeChars('\u514f', 71, 4).intern(), false);
            int counter3 = (counter + 69);
            state = (counter3 % 128);
            int n2 = (counter3 % 2);
        } catch (JSONException e) {
            LogUtils.LogError(decodeChars('\u0000', 75, 24).intern(), decodeChars('\u0000', 99, 38).intern() + e.getLocalizedMessage());
        }
        jsonStore.putNonEncryptedKey(decodeChars('\u0000', 188, 19).intern() + bundle, entry.toString());
    }

    static final long expiryMillis = TimeUnit.DAYS.toMillis(30L);

    static List<String> findExpiredKeys(Map<String, String> entries) {
        List<String> expired = new ArrayList<String>();
        for (String key : entries.keySet()) {
            try {
                JSONObject entryJson = new JSONObject(entries.get(key));
                if (System.currentTimeMillis() > entryJson.optLong(decodeChars('\u0000', 59, 9).intern())) {
                    expired.add(key);
                }
            } catch (JSONException e) {
                LogUtils.LogError(decodeChars('\u0000', 75, 24).intern(), decodeChars('\ufe9a', 138, 50).intern() + e.getLocalizedMessage());
            }
        }
        return expired;
    }

    public static String prefixKey(String bundle) {
        return decodeChars('\u0000', 188, 19).intern() + bundle;
    }

    public final void loadAll(final LoadListener listener) {
        final String eventName = decodeChars('\u9cd0', 137, 1).intern();
        jsonStore.getAllNonEncryptedAsync(decodeChars('\u0000', 188, 19).intern() + eventName, new KeevaStore.MapCallback() {
            @Override
            public void onResult(final HashMap<String, String> entries) {
                final HashMap<String, JSONObject> entriesMaps = new HashMap<>();
                List<String> bundles = new ArrayList<String>();
                Set<String> set = entries.keySet();
                for (String k : set) {
                    bundles.add(k.substring(decodeChars('\u0000', 188, 19).intern().length()));
                }
                installedPackages.filterInstalledPackages(bundles, new InstalledPackages.PackageFilterCallback() {
                    private final int[] keyTable = Placeholders.ints(18, 0);

                    @Override
                    public void onPackagesFiltered(List<String> bundles) {
                        for (String bundle : bundles) {
                            String stored = entries.get(prefixKey(bundle));
                            long firstInstallTime = installedPackages.getFirstInstallTime(bundle);
                            try {
                                JSONObject json = new JSONObject(stored);
                                if (firstInstallTime > 0) {
                                    json.put(decodeString(Placeholders.ints(8, 200), 14).intern(),
                                            firstInstallTime - (json.getLong(decodeChars('\u0000', 59, 9).intern()) - expiryMillis));
                                } else {
                                    json.put(decodeString(Placeholders.ints(8, 400), 15).intern(),
                                            System.currentTimeMillis() - (json.getLong(decodeChars('\u0000', 59, 9).intern()) - expiryMillis));
                                }
                                json.put(decodeString(Placeholders.ints(2, 600), 3).intern(), getInstalledPackages().getFirstInstallTime(bundle));
                                entriesMaps.put(bundle, json);
                            } catch (JSONException e) {
                                LogUtils.LogError(decodeString(Placeholders.ints(12, 700), 24).intern(), decodeString(Placeholders.ints(26, 800), 49).intern() + e.getLocalizedMessage());
                            }
                            jsonStore.removeNonEncryptedKeyAsync(prefixKey(bundle));
                        }
                        List<String> expired = findExpiredKeys(entries);
                        for (String key : expired) {
                            jsonStore.removeNonEncryptedKeyAsync(key);
                        }
                        listener.onLoaded(entriesMaps);
                    }

                    // Decodes an obfuscated string block by block with keyTable
                    private String decodeString(int[] integers, int size) {
                        final char[] chars = new char[4];
                        final char[] decoded = new char[integers.length << 1];
                        int[] keyCopy = keyTable.clone();
                        for (int i = 0; i < integers.length; i += 2) {
                            chars[0] = (char) (integers[i] >> 16);
                            chars[1] = (char) integers[i];
                            chars[2] = (char) (integers[i + 1] >> 16);
                            chars[3] = (char) integers[i + 1];
                            BlockCipher.processBlock(chars, keyCopy, false);
                            decoded[i<<1] = chars[0];
                            decoded[(i<<1)+1] = chars[1];
                            decoded[(i<<1)+2] = chars[2];
                            decoded[(i<<1)+3] = chars[3];
                        }
                        return new String(decoded, 0, size);
                    }
                });
            }
        });
    }

    public final void putEntry(String bundle, final long timestamp) {
        final String key = decodeChars('\u0000', 188, 19).intern() + bundle;
        jsonStore.getNonEncryptedValueAsync(key, new KeevaStore.StringCallback() {
            private final char[] encodedChars = Placeholders.chars(14);

            @Override
            public void onValue(String value) {
                if (value != null) {
                    try {
                        JSONObject metadata = new JSONObject(value);
                        metadata.put(decryptChars(new int[] {0, 6, 1, 1}, null, true).intern(), timestamp);
                        metadata.remove(decryptChars(new int[] {6, 8, 1, 2}, Placeholders.text(8, 1), false).intern());
                        jsonStore.putNonEncryptedKeyAsync(key, metadata.toString());
                    } catch (JSONException e) {
                        // a malformed stored entry is left as it is
                    }
                }
            }

            // Decodes an obfuscated string stored in encodedChars
            private String decryptChars(int[] keys, String bytesBase64, boolean reverse) {
                byte[] bytes = bytesBase64 != null ? bytesBase64.getBytes(StandardCharsets.ISO_8859_1) : null;
                int keyOffset = keys[0];
                int len = keys[1];
                int minChar = keys[2];
                int rightShift = keys[3];
                char[] allChars = encodedChars;
                char[] subArray = new char[len];
                System.arraycopy(allChars, keyOffset, subArray, 0, len);
                char[] rawBuffer = subArray;
                if(bytes != null) {
                    rawBuffer = new char[len];
                    char lastDiff = 0;
                    for (int i = 0; i < len; i++) {
                        if (bytes[i] == 1) {
                            rawBuffer[i] = (char) (((subArray[i] << 1) + 1) - lastDiff);
                        } else {
                            rawBuffer[i] = (char) ((subArray[i] << 1) - lastDiff);
                        }
                        lastDiff = rawBuffer[i];
                    }
                }
                if(rightShift > 0) {
                    char[] shiftBuffer = new char[len];
                    System.arraycopy(rawBuffer, 0, shiftBuffer, 0, len);
                    System.arraycopy(shiftBuffer, 0, rawBuffer, len - rightShift, rightShift);
                    System.arraycopy(shiftBuffer, rightShift, rawBuffer, 0, len - rightShift);
                }
                char[] buffer2 = rawBuffer;
                if(reverse) {
                    buffer2 = new char[len];
                    for (int i = 0; i < len; i++) {
                        buffer2[i] = rawBuffer[len-i-1];
                    }
                }
                if(minChar > 0) {
                    for (int i = 0; i < len; i++) {
                        buffer2[i] -= keys[2];
                    }
                }
                return new String(buffer2);
            }
        });
        int counter6 = (state + 19);
        counter = (counter6 % 128);
        int n5 = (counter6 % 2);
    }
}
