/*
 * Gathers facts about the running app into a caller-supplied JSON object, and also offers a
 * permission check and a class-presence probe that returns a short text code. The JSON keys, log
 * texts and class names are built at run time by decodeText, each call naming a slice of the
 * shared keyChars table by offset and length. addAppInfo puts each group of values in its own try
 * block, so a JSON error or an unknown package is logged and the later groups still run.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppEnvironment {

    /**
     * Only an exact PERMISSION_GRANTED result gives true; any other result, denied included, gives
     * false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static void addAppInfo(Context context, JSONObject root) {
        // Built once and reused as the tag for every log line in this method.
        String tag = decodeText('\0', 2, 15).intern();

        String packageName = context.getPackageName();

        try {
            root.put(decodeText('\u1091', 0, 2).intern(), packageName);
        } catch (JSONException e) {
            LogUtils.LogError(tag, decodeText('\u4b51', 17, 34).intern(), e);
        }

        PackageManager packageManager = context.getPackageManager();

        // Record the package name of the app's installer
        try {
            // The installer name can be null; org.json's put with a null value removes the key
            // instead of storing one.
            root.put(decodeText('\0', 51, 2).intern(),
                    packageManager.getInstallerPackageName(packageName));
        } catch (JSONException e) {
            LogUtils.LogDebug(tag, decodeText('\0', 53, 52).intern() + e.getLocalizedMessage());
        }

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // Flags 0 ask for no extra data; the version code is stored as a string, not a number.
            root.put(decodeText('\0', 105, 2).intern(), Integer.toString(packageInfo.versionCode));
            root.put(decodeText('\0', 107, 2).intern(), packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Both NameNotFoundException handlers reuse the same two text slices, at offsets 109
            // and 142.
            LogUtils.LogDebug(tag, decodeText('\0', 109, 33).intern() + packageName
                    + decodeText('\u4936', 142, 10).intern() + e.getLocalizedMessage());
        } catch (JSONException e) {
            LogUtils.LogDebug(tag, decodeText('\0', 152, 46).intern() + e.getLocalizedMessage());
        }

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            root.put(decodeText('\u886a', 198, 2).intern(), packageManager.getApplicationLabel(applicationInfo).toString());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(tag, decodeText('\0', 109, 33).intern() + packageName
                    + decodeText('\u4936', 142, 10).intern() + e.getLocalizedMessage());
        } catch (JSONException e) {
            LogUtils.LogDebug(tag, decodeText('\u3203', 200, 43).intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Classes are probed in a fixed order and the first that loads decides the one-character
     * result; if neither loads, a third one-character code is returned.
     */
    public static String detectStoreName() {
        try {
            Class.forName(decodeText('\uc99b', 243, 30).intern());
            return decodeText('\u2898', 273, 1).intern();
        } catch (ClassNotFoundException e) {
        }

        try {
            Class.forName(decodeText('\ub32c', 274, 49).intern());
            return decodeText('\0', 323, 1).intern();
        } catch (ClassNotFoundException e) {
        }

        return decodeText('\0', 324, 1).intern();
    }

    // Decodes an obfuscated string stored in keyChars
    private static String decodeText(char key, int offset, int length) {
        char[] decoded = new char[length];

        for (int i = 0; i < length; i++) {
            // Multiplication binds tighter than XOR, so the long product is mixed with the stored
            // char and the key, and the cast keeps the low 16 bits. At i = 0 the product is 0, so
            // the first char is just keyChars[offset] ^ key.
            decoded[i] = (char) (keyChars[offset + i] ^ i * keyMultiplier ^ key);
        }

        return new String(decoded);
    }

    /**
     * Holds 325 chars; the highest slice used, offset 324 with length 1, ends exactly at the last
     * one.
     */
    private static char[] keyChars = Placeholders.chars(325);

    private static long keyMultiplier = 1476370804107278499L;
}
