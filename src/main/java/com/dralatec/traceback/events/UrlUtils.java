/*
 * Static helpers that run background tasks, read URL query parameters, unwrap and normalize nested
 * links, pull hosts and regex groups out of URLs, compare version strings, copy or strip a fixed
 * set of JSON keys, sign text with a MAC, decrypt AES payloads and show a simple alert. Every
 * literal the methods use comes from decodeString, which reads a char table that the static
 * initializer fills once, so the class must finish initializing before any helper can run. The URL
 * helpers chain together: getHostFromUrl goes through unwrapEncoded, the two pattern matchers go
 * through normalizeUrl, and the JSON-array lookups go through matchGroups or getQueryParam.
 */
package com.dralatec.traceback.events;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dralatec.keeva.Base64;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static and shares the decode table and key set up at
 * the bottom of the class.
 */
public class UrlUtils {

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void executeTask(AsyncTask<Object, Object, Object> task, Object... params) {

        // From API 11 on, execute() runs tasks one after another, so the thread pool executor is
        // chosen to let tasks run in parallel; older releases fall back to plain execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }

    public static String getQueryParam(String value, String key) {
        try {
            // Rewrites each occurrence of one literal into the one-character separator that
            // unwrapEncoded also splits parameters on, so the sanitizer sees a single kind of
            // separator.
            String newValue = value.replace(decodeString('\0', 0, 5).intern(),
                    decodeString('\0', 5, 1).intern());
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(newValue);
            if (sanitizer.hasParameter(key)) {
                return sanitizer.getValue(key);
            }
        } catch (Exception e) {

        }

        // Reached when the key is absent or anything above threw, including a null value, so
        // callers get null in both cases.
        return null;
    }

    public static List<String> splitKeepDelimiter(String original, String regex) {

        List<String> list = new ArrayList<String>();

        try {
            // Token 0 is the text before the first match and is skipped by the loop below, so
            // input with no match yields an empty list.
            String[] tokens = original.split(regex);

            for (int i = 1; i < tokens.length; i++) {
                // The regex text itself is prepended, not the text it matched, and only the part
                // of each token before a second separator is kept; e.g. "pre<r>one<r>two" split on
                // "<r>" gives "<r>one" and "<r>two".
                String constructed = regex + tokens[i].split(decodeString('\u27b5', 6, 5).intern())[0];
                list.add(constructed);
            }

        } catch (Exception e) {
            // On failure the error is logged and whatever was collected so far is returned.
            ErrorLogger.logError(decodeString('\uddb5', 11, 21).intern(),
                    decodeString('\0', 32, 14).intern() + regex + decodeString('\0', 46, 15).intern(),
                    e,
                    false);
        }
        return list;
    }


    private static String unwrapEncoded(String url) {
        // A URL without this marker has no query to inspect and is returned unchanged.
        if (!url.contains(decodeString('\0', 61, 1).intern())) {
            return url;
        }

        try {
            // Only the text after the first marker is treated as the query.
            String query = url.substring(url.indexOf(decodeString('\0', 61, 1).intern()) + 1);
            String[] parsed = query.split(decodeString('\0', 5, 1).intern());
            for (String p : parsed) {
                String[] parsedParam = p.split(decodeString('\u01a1', 62, 1).intern());
                // A parameter with no value part (length 1 or less) cannot hold a nested URL and
                // is skipped.
                if (parsedParam.length <= 1) {
                    continue;
                }

                String queryVal = URLDecoder.decode(parsedParam[1], decodeString('\u5da2', 63, 5).intern());

                // A decoded value starting with either of the two prefixes is taken as an embedded
                // URL and unwrapped again; the first such value wins, so recursion stops at the
                // innermost value that no longer contains the marker.
                if (queryVal.startsWith(decodeString('\0', 68, 7).intern())) {
                    return unwrapEncoded(queryVal);
                }

                boolean hasScheme = queryVal.startsWith(decodeString('\ud9c7', 75, 8).intern());
                if (hasScheme) {
                    return unwrapEncoded(queryVal);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(decodeString('\uddb5', 11, 21).intern(),
                    decodeString('\0', 83, 29).intern() + url,
                    e, false);
        }

        // Also returned after a logged failure, so the caller always gets a usable string.
        return url;
    }

    /**
     * Returns -1, 0 or 1 as the old version is lower, equal or higher; e.g. parts ["1","2"]
     * against ["1","2","1"] share a two-part prefix, and the shorter list gives -1.
     */
    public static int compareVersions(String oldVersionString, String newVersionString) {

        // Characters matching the first pattern are removed before splitting, so only the part
        // separators and digits are expected to remain.
        String[] oldVersionStrings = oldVersionString.replaceAll(decodeString('\ud21f', 112, 7).intern(), "")
                .split(decodeString('\u6ace', 119, 2).intern());
        String[] newVersionStrings = newVersionString.replaceAll(decodeString('\ud21f', 112, 7).intern(), "")
                .split(decodeString('\u6ace', 119, 2).intern());

        int version = 0;
        // Parts are matched as text; the first position whose text differs is the one compared
        // numerically.
        while (version < oldVersionStrings.length &&
                version < newVersionStrings.length &&
                oldVersionStrings[version].equals(newVersionStrings[version])) {
            version++;
        }

        // Compare the first differing part numerically
        if (version < oldVersionStrings.length && version < newVersionStrings.length) {
            // Integer.valueOf throws NumberFormatException for a non-numeric part, and nothing
            // here catches it; parts such as "01" and "1" differ as text but compare as equal, so
            // 0 is returned without checking later parts.
            Integer oldVersion = Integer.valueOf(oldVersionStrings[version]);
            Integer newVersion = Integer.valueOf(newVersionStrings[version]);
            return Integer.signum(oldVersion.compareTo(newVersion));
        }

        // One list is a prefix of the other, so the longer list is the newer version; equal
        // lengths give 0.
        return Integer.signum(oldVersionStrings.length - newVersionStrings.length);
    }


    public static long getCurrentTimeMillis() {
        // Wall-clock time, which the user or network can change; use getElapsedRealtime for
        // intervals.
        return Calendar.getInstance().getTimeInMillis();
    }

    public static long getElapsedRealtime() {
        // Milliseconds since boot including deep sleep; it only ever increases, which makes it the
        // one to use for measuring durations.
        return SystemClock.elapsedRealtime();
    }

    public static void removeTrackedKeys(JSONObject json) {
        List<String> trackedKeys = getTrackedKeys();
        // getTrackedKeys builds a new list on each call, so adding the two extra keys here does
        // not change what the other callers see.
        trackedKeys.add(TrackingKeys.FIRST_EXTRA_KEY);
        trackedKeys.add(TrackingKeys.SECOND_EXTRA_KEY);
        Iterator<String> tkIter = trackedKeys.iterator();
        while (tkIter.hasNext()) {
            json.remove(tkIter.next());
        }
    }

    public static JSONObject copyTrackedKeys(JSONObject customDataObject) {
        List<String> trackedKeys = getTrackedKeys();
        trackedKeys.add(TrackingKeys.FIRST_EXTRA_KEY);
        trackedKeys.add(TrackingKeys.SECOND_EXTRA_KEY);

        JSONObject trackedValues = new JSONObject();

        Iterator<String> tkIter = trackedKeys.iterator();
        while (tkIter.hasNext()) {
            String key = tkIter.next();
            try {
                // opt returns null for a missing key, and org.json's put with a null value removes
                // the mapping, so absent keys are simply left out of the copy.
                trackedValues.put(key, customDataObject.opt(key));
            } catch (JSONException e) {
                // Keys whose value cannot be stored are skipped.
            }
        }

        return trackedValues;
    }

    /**
     * Checks only the seven keys from getTrackedKeys, not the two extra keys; optString gives ""
     * for a missing key, which counts as empty.
     */
    public static boolean hasAnyTrackedValue(JSONObject customDataObject) {
        Iterator<String> tkIter = getTrackedKeys().iterator();
        while (tkIter.hasNext()) {
            String key = tkIter.next();
            if (!TextUtils.isEmpty(customDataObject.optString(key))) {
                return true;
            }
        }

        return false;
    }

    private static List<String> getTrackedKeys() {
        // A fresh mutable list on each call lets callers append to it without affecting one
        // another.
        List<String> allTrackedKeys = new ArrayList<String>();

        allTrackedKeys.add(TrackingKeys.FIRST_TRACKED_KEY);
        allTrackedKeys.add(TrackingKeys.SECOND_TRACKED_KEY);
        allTrackedKeys.add(TrackingKeys.THIRD_TRACKED_KEY);
        allTrackedKeys.add(TrackingKeys.FOURTH_TRACKED_KEY);
        allTrackedKeys.add(TrackingKeys.FIFTH_TRACKED_KEY);
        allTrackedKeys.add(TrackingKeys.SIXTH_TRACKED_KEY);
        allTrackedKeys.add(TrackingKeys.SEVENTH_TRACKED_KEY);

        return allTrackedKeys;
    }

    public static SharedPreferences getPreferences(Context context) {
        // Private mode limits the preferences file to this app's uid.
        return context.getSharedPreferences(decodeString('\0', 121, 16).intern(),
                Context.MODE_PRIVATE);
    }

    /**
     * Signs input with a MAC whose key is cut from two strings: slices of part1str, one decoded
     * separator, then slices of part3str, with every offset and length taken from part1, sometimes
     * through one level of indirection such as part1[part1[3]].
     */
    public static String computeHmac(String input) {
        SecretKeySpec key = null;
        int[] part1 = {};
        char[] part2 = {};
        decodeString('\ub0d9', 137, 6).intern();
        for (int i = 0; i < 21; i++) {
            if (part2[i] % 2 == 0) {
                decodeString('\ubcdf', 143, 7).intern();
                break;
            }
        }
        String part2str = new String(part2);

        for (int i = 0; i < 21; i++) {
            if (part2[i] % 3 == 0) {
                decodeString('\0', 150, 7).intern();
                break;
            }
        }

        // The second half of the key material comes from the shared key source, while the first
        // half is built from part2.
        String part3str = TraceStrings.getSharedKey();

        String part1str = new String();

        part1str = part1str + part2str;
        part3str = emptyString + part3str;

        // The HMAC key is assembled from slices of both parts
        String hashStr =
                part1str.substring(part1[part1[3]], part1[part1[3]] +
                        part1[2]) +
                        part1str.substring(part1[part1[14]], part1[part1[14]] +
                                part1[part1[16]]) +
                        part1str.substring(part1[5] + part1[part1[17]], part1[5] +
                                part1[part1[17]] + 4) +
                        part1str.substring(part1[part1[13]], part1[part1[13]] +
                                part1[2]) +
                        part1str.substring(part1[part1[4]], part1[part1[4]] +
                                part1[10]) +
                        decodeString('\ueec3', 157, 1).intern() +
                        part3str.substring(part1[7] - (part1[5] + part1[part1[17]]), part1[7] -
                                (part1[5] + part1[part1[17]]) + part1[2] - part1[1]) +
                        part3str.substring(part1[part1[7] - 2], part1[part1[7] -
                                2] + part1[6] - part1[5]) +
                        part3str.substring(part1[part1[7] - 2] << 1, (part1[part1[7] -
                                2] << 1) + part1[16] - part1[13]) +
                        part3str.substring(part1[12] - (part1[7] - 2), part1[12] -
                                (part1[7] - 2) + 1) +
                        part3str.substring(part1[12] - (part1[7] - part1[6] / 2) - 2, part1[12] -
                                (part1[7] - part1[6] / 2) - 2 + part1[2]);

        try {
            Mac mac = Mac.getInstance(new String());
            // The key bytes use the same charset as the input below, and the algorithm is taken
            // from the Mac itself, so the key always matches the Mac it is given to.
            key = new SecretKeySpec(hashStr.getBytes(decodeString('\u5da2', 63, 5).intern()),
                    mac.getAlgorithm());
            mac.init(key);
            // Two single-character patterns are removed before signing, so inputs that differ only
            // in those characters produce the same MAC.
            String localInput = input.replaceAll(decodeString('\0', 158, 1).intern(), "");
            localInput = localInput.replaceAll(decodeString('\0', 159, 1).intern(), "");
            return Base64.encode(mac.doFinal(localInput.getBytes(decodeString('\u5da2', 63, 5).intern())));
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\uddb5', 11, 21).intern(),
                    decodeString('\u7476', 160, 7).intern() + e.getLocalizedMessage());
        }

        // Any failure is logged and yields null rather than an exception.
        return null;
    }

    public static String decryptAes(String input, String passphrase, String salt, String iv) {
        // The input is Base64 text; the first 16 decoded bytes are a header and are dropped before
        // decryption.
        byte[] decodedIn = android.util.Base64.decode(input.getBytes(), android.util.Base64.DEFAULT);
        decodedIn = Arrays.copyOfRange(decodedIn, 16, decodedIn.length);
        InputStream is = null;
        StringBuilder sb = new StringBuilder();

        try {
            Cipher cipher;
            byte[] ivData = hexToBytes(iv);
            byte[] saltData = hexToBytes(salt);
            cipher = Cipher.getInstance(decodeString('\0', 167, 20).intern());
            SecretKey keySpec;

            // The key is derived from the passphrase and hex salt with an iteration count of 1 and
            // a 256-bit key length, through a named provider.
            PBEKeySpec pbeKeySpec = new PBEKeySpec(passphrase.toCharArray(), saltData, 1, 256);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(decodeString('\u687a', 187, 34).intern(),
                    decodeString('\0', 221, 2).intern());
            keySpec = factory.generateSecret(pbeKeySpec);

            // Only the first block-size bytes of the decoded IV are used, so a longer hex IV is
            // tolerated.
            IvParameterSpec ivSpec = new IvParameterSpec(ivData, 0, cipher.getBlockSize());
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            is = new CipherInputStream(new ByteArrayInputStream(decodedIn), cipher);
            decodeString('\u5da2', 63, 5).intern();
            final byte[] b = new byte[8192];
            final ByteArrayOutputStream plain = new ByteArrayOutputStream();
            // Reads the decrypted stream in 8 KiB chunks until read returns -1; padding is checked
            // when the stream reaches its end, so a bad key or input fails here.
            for (int r = is.read(b); r >= 0; r = is.read(b)) {
                plain.write(b, 0, r);
            }
            sb.append(new String(plain.toByteArray(), decodeString('\u5da2', 63, 5).intern()));
        } catch (Exception e) {
            // The builder is filled only after the whole stream is read, so any failure returns an
            // empty string.
            ErrorLogger.logError(decodeString('\uddb5', 11, 21).intern(),
                    decodeString('\0', 223, 23).intern(), e, false);
        } finally {
            // The stream is closed even on failure; a failing close is ignored because the result
            // is already settled.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }

        return sb.toString();
    }

    private static byte[] hexToBytes(String hex) {
        int len = hex.length();
        // Two hex digits make one byte, high digit first; e.g. "0aff" gives {0x0a, (byte) 0xff}.
        // An odd length makes charAt(n + 1) throw StringIndexOutOfBoundsException.
        byte[] data = new byte[len / 2];
        int n;
        for (n = 0; n < len; n += 2) {
            data[n / 2] = (byte) ((Character.digit(hex.charAt(n), 16) << 4)
                    + Character.digit(hex.charAt(n + 1), 16));
        }

        return data;
    }

    public static String matchKnownPattern(String url) {
        if (url == null) {
            return null;
        }

        // The URL is decoded to a stable form before matching, so encoded and plain links match
        // alike.
        url = normalizeUrl(url);

        String[] patterns = {
                decodeString('\ub2d4', 246, 67).intern(),
                decodeString('\ud02c', 313, 34).intern(),
                decodeString('\0', 347, 32).intern(),
                decodeString('\0', 379, 36).intern(),
                decodeString('\u2a7a', 415, 43).intern(),
                decodeString('\uac7c', 458, 49).intern()
        };

        // Patterns are tried in order and recompiled on each call; matches() requires the whole
        // URL to match, and group 1 of the first matching pattern is returned, so every pattern
        // needs at least one capture group.
        for (String p : patterns) {
            Pattern pattern = Pattern.compile(p);
            Matcher matcher = pattern.matcher(url);

            if (matcher.matches()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    public static String extractFirstGroup(String url) {
        if (url == null) {
            return null;
        }

        url = normalizeUrl(url);

        // Same approach as matchKnownPattern with a single whole-string pattern; null means no
        // match.
        String pattern = decodeString('\0', 507, 38).intern();

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(url);

        if (m.matches()){
            return m.group(1);
        }
        return null;
    }

    public static String getHostFromUrl(String url) {
        // Nested links are unwrapped first, so the host reported is that of the innermost URL.
        String normalized = unwrapEncoded(url);
        try {
            URI uri = new URI(normalized);
            // getHost can itself return null when the URI has no authority part.
            return uri.getHost();
        } catch (URISyntaxException e) {
            try {
                // On a parse error the text is cut at the first separator, or failing that at the
                // first query marker, and parsed again; if neither occurs the method returns null
                // without logging.
                if (normalized.contains(decodeString('\0', 5, 1).intern())) {
                    String trimmed = normalized.substring(0, normalized.indexOf(decodeString('\0', 5, 1).intern()));
                    URI uri = new URI(trimmed);
                    return uri.getHost();
                } else if (normalized.contains(decodeString('\0', 61, 1).intern())) {
                    String trimmed = normalized.substring(0, normalized.indexOf(decodeString('\0', 61, 1).intern()));
                    URI uri2 = new URI(trimmed);
                    return uri2.getHost();
                }
            } catch (URISyntaxException e2) {
                LogUtils.LogError(decodeString('\uddb5', 11, 21).intern(),
                        decodeString('\0', 545, 29).intern() + normalized, e2);
            }
        }
        return null;
    }

    private static String normalizeUrl(String url) {
        String resultUrl = url;
        // Decodes again and again until the result stops changing, e.g. "%2541" becomes "%41",
        // then "A", then stays "A". A stable result returns at once, so the replacement loops
        // below are reached only when decoding throws on a bad escape, keeping the last good
        // value.
        while (true) {
            try {
                String decoded = URLDecoder.decode(resultUrl, decodeString('\u5da2', 63, 5).intern());
                if (decoded.equals(resultUrl)) {
                    return decoded;
                }
                resultUrl = decoded;
            } catch (Exception e) {
                break;
            }
        }

        String target = decodeString('\0', 574, 3).intern();
        String substitute = decodeString('\ud2ab', 577, 1).intern();
        // Each loop replaces a three-character sequence with one character and repeats, because
        // joining the surrounding text can form new occurrences that a single replace pass leaves
        // behind.
        while (true) {
            String replaced = resultUrl.replace(target, substitute);
            if (replaced.equals(resultUrl)) {
                resultUrl = replaced;
                break;
            } else {
                resultUrl = replaced;
            }
        }

        target = decodeString('\uaedb', 578, 3).intern();
        substitute = decodeString('\0', 61, 1).intern();
        while (true) {
            String replaced = resultUrl.replace(target, substitute);
            if (replaced.equals(resultUrl)) {
                resultUrl = replaced;
                break;
            } else {
                resultUrl = replaced;
            }
        }

        target = decodeString('\0', 581, 3).intern();
        substitute = decodeString('\u01a1', 62, 1).intern();
        while (true) {
            String replaced = resultUrl.replace(target, substitute);
            if (replaced.equals(resultUrl)) {
                resultUrl = replaced;
                break;
            } else {
                resultUrl = replaced;
            }
        }

        target = decodeString('\0', 584, 3).intern();
        substitute = decodeString('\ub9a8', 587, 1).intern();
        while (true) {
            String replaced = resultUrl.replace(target, substitute);
            if (replaced.equals(resultUrl)) {
                resultUrl = replaced;
                break;
            } else {
                resultUrl = replaced;
            }
        }

        return resultUrl;
    }

    public static void showAlertDialog(final Context context, final String message) {
        // Dialogs must be built on the main thread, so the work is posted there and may run after
        // this method returns.
        ThreadUtils.runOnMainThread(new SafeRunnable() {
            // Subtracted from every character after the call's offset, so an offset of 161 shifts
            // each character by a net +88 and 150 by +77.
            private static final int CHAR_SHIFT = 73;

            @Override
            public void safeRun() {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                // Title and button text are rebuilt from placeholder text on each show; the
                // neutral button only dismisses the dialog.
                alertDialog.setTitle(decodeText(161, false, 14, 4, Placeholders.text(14)).intern());
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, decodeText(150, true, 2, 2, Placeholders.text(2)).intern(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog.show();
            }

            // Shifts, rotates and optionally reverses the characters of an encoded string.
            private String decodeText(int offset, boolean reverse, int length, int rotation, String source) {
                // Each character is shifted, then the array is rotated left by rotation places and
                // reversed if asked; e.g. length 4 with rotation 1 turns [a,b,c,d] into [b,c,d,a].
                // A null source makes chars null, and the shift loop then throws
                // NullPointerException.
                char[] chars = source != null ? source.toCharArray() : null;
                char[] shifted = new char[length];
                for (int i = 0; i < length; i++) {
                    shifted[i] = (char) (chars[i] + offset);
                    shifted[i] -= CHAR_SHIFT;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(shifted, 0, copy, 0, length);
                    // Copying from a snapshot keeps the two arraycopy calls from overwriting
                    // characters that are still to be moved.
                    int split = length - rotation;
                    System.arraycopy(copy, 0, shifted, split, rotation);
                    System.arraycopy(copy, rotation, shifted, 0, split);
                }
                char[] result;
                if (reverse) {
                    result = new char[length];
                    for (int i = 0; i < length; i++) {
                        result[i] = shifted[length - i - 1];
                    }
                } else {
                    result = shifted;
                }
                return new String(result);
            }
        });
    }

    public static List<String> findGroups(String url, String pattern) {
        // Returns every group of every match of one pattern, in order.
        return matchGroups(url, pattern, false);
    }

    public static List<String> collectMatches(String url, JSONArray matches) {
        List<String> allMatches = new ArrayList<String>();

        // Results from each pattern are appended in array order, so duplicates across patterns are
        // kept.
        for (int i=0; i<matches.length(); i++) {
            String pattern = matches.optString(i);
            allMatches.addAll(matchGroups(url, pattern, false));
        }

        return allMatches;
    }

    public static String findFirstMatch(String url, JSONArray patterns) {
        // A null array means no patterns and gives null; patterns are tried in order until one
        // yields a value.
        if (patterns == null) {
            return null;
        }
        for (int i=0; i<patterns.length(); i++) {
            String pattern = patterns.optString(i);
            List<String> matchGroups = matchGroups(url, pattern, true);
            // Only the first captured value is considered, so a pattern whose first group is null
            // falls through to the next pattern.
            String match = matchGroups.size() > 0 ? matchGroups.get(0) : null;
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    private static List<String> matchGroups(String url, String pattern, boolean first) {
        // Uses find(), so matches can lie anywhere in the URL rather than covering all of it.
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);
        List<String> allMatches = new ArrayList<String>();

        while (matcher.find()) {
            // A pattern without groups contributes each whole match; otherwise every group is
            // added, including null for an optional group that did not take part. With first set,
            // the list holds at most one entry.
            if (matcher.groupCount() == 0) {
                allMatches.add(matcher.group());
                if (first) return allMatches;
            }
            for (int groupIndex = 1; groupIndex <= matcher.groupCount(); groupIndex++) {
                allMatches.add(matcher.group(groupIndex));
                if (first) return allMatches;
            }
        }
        return allMatches;
    }

    public static String findFirstValue(String url, JSONArray keys) {
        // Keys are tried in array order and the first one present in the query supplies the value.
        for (int i=0; i<keys.length(); i++) {
            String key = keys.optString(i);
            String value = getQueryParam(url, key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Assigned in the static block only after the decode table is ready.
     */
    private static final String emptyString;
    private static long decodeKey;
    private static char[] decodeTable;

    // Decodes a string from the character table.
    private static String decodeString(char seed, int start, int length) {
        // Each table character is XORed with i times decodeKey and then with the seed, keeping the
        // low 16 bits; start plus length must stay within the 588 table entries.
        char[] result = new char[length];
        for (int i = 0; i < length; i++)  {
            result[i] = (char)(((int)(decodeTable[start + i] ^ (i * decodeKey))) ^ seed);
        }
        return new String(result);
    }

    static void initDecodeTable() {
        try {
            char[] ca = new char[588];
            // The packed text is turned into bytes one per character through ISO-8859-1, and each
            // big-endian byte pair becomes one char, so 588 chars take 1176 bytes.
            ByteBuffer.wrap(Placeholders.packedChars(588).getBytes("ISO-8859-1")).asCharBuffer().get(ca, 0, 588);
            decodeTable = ca;
            decodeKey = -4100250727573166486L;
        } catch (Throwable e) {
            // A failure is rethrown unchecked and escapes the static initializer, so the class
            // fails to load and every later use fails too.
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // The table must be filled before anything calls decodeString, so this runs first in class
        // initialization.
        initDecodeTable();

        emptyString = new String(new char[]{});
    }
}
