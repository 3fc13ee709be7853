/*
 * Posts JSON to a URL or fetches a URL through HttpURLConnection, and wraps the body, status code,
 * status message and elapsed milliseconds in an HttpResponse; any failure is logged and null is
 * returned. sendJson splices an HMAC of the serialized payload into the JSON text and gzips the
 * bytes when the text exceeds 256 characters; both public requests then read the body through
 * readResponse. Request methods, headers, the charset name and log text are all built at run time
 * by decodeString from one shared char table. Most methods read and rewrite the static counters
 * rotation and phase, so their values depend on the order of all earlier calls.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public final class HttpClient {

    private static int rotation;
    private static int phase = 1;
    /**
     * decodeString reads slices of this table by offset and length; the largest slice used here,
     * offset 174 with length 2, ends exactly at entry 176.
     */
    private static char[] encodedChars = Placeholders.chars(176);
    /**
     * decodeString multiplies this by each character's index, and only the low 16 bits of the XOR
     * survive the cast to char.
     */
    private static long mixFactor = -8425861018134631342L;

    /**
     * Sends a JSON object to the given URL
     *
     * @param jsonPostObject The JSON object to send (will be converted to a string at the end)
     * @param url            The URL to send the data to
     * @return a response object with the data, or null on failure
     */
    public static HttpResponse sendJson(JSONObject jsonPostObject, String url) {
        try {
            // Create the URL connection object
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The method, a header name and its value are decoded at run time; intern makes equal
            // decoded strings share one instance.
            conn.setRequestMethod(decodeString('\u0485', 95, 4).intern());
            conn.setRequestProperty(decodeString('\ub5ae', 99, 12).intern(), decodeString('\0', 111, 31).intern());
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Connecting and reading each wait up to 60000 ms, one minute, before timing out.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);

            String payloadString = jsonPostObject.toString();

            // Splice the HMAC in before the payload's last closing brace
            String hmac = UrlUtils.computeHmac(payloadString);
            // The HMAC is computed from the same text that is cut here; the text up to its last
            // '}' is kept, and a decoded prefix, the HMAC and a decoded suffix are appended after
            // it.
            String noLastBracketPayload = payloadString.substring(0, payloadString.lastIndexOf('}'));
            String payloadWithHmac = noLastBracketPayload + decodeString('\u5bb5', 167, 7).intern() + hmac + decodeString('\0', 174, 2).intern();

            // An unknown charset name throws here and lands in the outer catch, so the call
            // returns null.
            byte[] envelope = payloadWithHmac.getBytes(decodeString('\0', 70, 5).intern());

            // Larger payloads are compressed
            if (payloadWithHmac.length() > 256) {
                int a = rotation + 41;
                phase = a % 128;
                // The parity of rotation plus 41 picks which of two decoded header pairs is set
                // before compressing.
                if (a % 2 == 0) {
                    conn.setRequestProperty(decodeString('\u7032', 39, 40).intern(), decodeString('\0', 6, 2).intern());
                } else {
                    conn.setRequestProperty(decodeString('\u7032', 75, 16).intern(), decodeString('\0', 91, 4).intern());
                }
                envelope = gzip(envelope);
            }

            // Timing starts after the body is prepared, so compression is excluded, and ends after
            // the response has been read.
            long startMs = UrlUtils.getElapsedRealtime();

            // Submit the request
            DataOutputStream dos = null;
            try {
                conn.connect();
                dos = new DataOutputStream(conn.getOutputStream());
                dos.write(envelope);
                dos.flush();
            } finally {
                // A failure while closing the stream is ignored, so the response is still read.
                try {
                    if (dos != null) {
                        dos.close();
                    }
                } catch (Exception e) {
                }
            }

            // Get the result
            String responseBody = readResponse(conn);
            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();
            // Only connections with status 400 or higher are disconnected.
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                conn.disconnect();
            }

            return new HttpResponse(responseBody, responseCode, responseMessage, (UrlUtils.getElapsedRealtime() - startMs));
        } catch (Exception ex) {
            // The exception's message is appended to a decoded log text, and the full exception is
            // passed along as well.
            LogUtils.LogError(decodeString('\ua2c1', 0, 15).intern(), decodeString('\0', 15, 28).intern() + ex.getLocalizedMessage(), ex);
        }

        return null;
    }

    /**
     * Requests the given URL and reads the response
     *
     * @param url The URL to request
     * @return a response object with the fetched data, or null on failure
     */
    public static HttpResponse fetch(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Nothing is written; readResponse's call to getInputStream opens the connection
            // implicitly, inside the timed span.
            conn.setRequestMethod(decodeString('\0', 142, 3).intern());

            long startMs = UrlUtils.getElapsedRealtime();

            // Get the result
            String payload = readResponse(conn);
            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                int a = rotation + 81;
                phase = a % 128;
                conn.disconnect();
                if (a % 2 == 0) {
                    // Throws a NullPointerException, handled by the catch below
                    ((Object) null).hashCode();
                }
            }
            return new HttpResponse(payload, responseCode, responseMessage, (UrlUtils.getElapsedRealtime() - startMs));
        } catch (Exception ex) {
            LogUtils.LogError(decodeString('\ua2c1', 0, 15).intern(), decodeString('\0', 43, 27).intern() + ex.getLocalizedMessage(), ex);
        }

        return null;
    }

    /**
     * Reads the body line by line and joins the lines with '\r', so lines a and b become "a\rb";
     * it returns null after logging any read failure.
     */
    private static String readResponse(HttpURLConnection conn) {
        InputStream in = null;
        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();

        try {
            in = conn.getInputStream();
            // No charset is given, so the platform default decodes the bytes.
            reader = new BufferedReader(new InputStreamReader(in));
            String read = null;
            while ((read = reader.readLine()) != null) {
                int a = rotation + 37;
                phase = a % 128;
                if (a % 2 == 0) {
                    // Throws a NullPointerException, handled by the catch below
                    int length = ((Object[]) null).length;
                }
                // The separator goes only between lines, so a trailing line break in the body is
                // dropped.
                if (buffer.length() > 0) {
                    buffer.append('\r');
                }

                buffer.append(read);
            }
            return buffer.toString();
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\ua2c1', 0, 15).intern(), decodeString('\0', 145, 22).intern(), e);
            int a = phase + 9;
            rotation = a % 128;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Compresses the whole array in memory; any failure is rethrown unchecked, and sendJson's
     * catch turns it into a logged null result.
     */
    private static byte[] gzip(byte[] data) {
        GZIPOutputStream gout = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            gout = new GZIPOutputStream(bos);
            gout.write(data);
            gout.flush();
            // close must come before toByteArray because closing writes the gzip trailer.
            gout.close();
            byte[] zipped = bos.toByteArray();
            int a = rotation + 7;
            phase = a % 128;
            return zipped;
        } catch (Exception e) {
            if (gout != null) {
                try {
                    gout.close();
                    int a = phase + 75;
                    rotation = a % 128;
                } catch (Exception closeError) {
                }
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the body held by the response, or null when the response is null.
     */
    public static String extractBody(HttpResponse response) {
        int a = phase + 57;
        rotation = a % 128;
        if (a % 2 != 0) {
            // Throws a NullPointerException to the caller
            ((Object) null).hashCode();
        }
        if (response == null) {
            int b = rotation + 25;
            phase = b % 128;
            if (b % 2 == 0) {
                throw new ArithmeticException("/ by zero");
            }
            return null;
        }
        String body = response.getBody();
        int c = phase + 99;
        rotation = c % 128;
        if (c % 2 != 0) {
            // Throws a NullPointerException to the caller
            int length = ((Object[]) null).length;
        }
        return body;
    }

    /**
     * Produces length chars starting at encodedChars[offset], each XORed with its index times
     * mixFactor and with key; at index 0 the product is zero, so the first char is only table XOR
     * key. offset plus length must stay within 176.
     */
    private static String decodeString(char key, int offset, int length) {
        int t = rotation + 17;
        phase = t % 128;

        char[] out = new char[length];
        int t2 = rotation + 29;
        phase = t2 % 128;

        for (int i = 0; i < length; i++) {
            out[i] = (char) (encodedChars[offset + i] ^ i * mixFactor ^ key);
            int t3 = phase + 7;
            rotation = t3 % 128;
        }
        return new String(out);
    }
}
