/*
 * Records Facebook native-ad clicks and impressions as JSON events. ListenerForwarder wraps an
 * app's AdListener and passes each callback on to it when it is non-null. Clicks and impressions
 * also queue event work through onCallbackReceived. On an impression, createAdEvent finds a Uri
 * field in the ad by reflection, using UriFieldChecker, and caches the event in eventCache under
 * the ad's hex hash code. A later click on the same ad merges that cached entry into its own
 * event. Literal strings are stored encoded and decoded when used.
 */
package com.dralatec.traceback.integrations.facebook;

import android.net.Uri;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.events.Placeholders;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

abstract class FacebookNativeAdIntegration extends AdEventTracker {

    /**
     * Offsets and lengths passed to decodeString must stay within these 164 chars; the highest
     * use, offset 147 plus length 17, ends exactly at 164.
     */
    private static char[] encodedChars = Placeholders.chars(164);
    private static long decodeKey = 2998530994913440595L;

    /**
     * The same bound applies to decodeImpressionString: offset 91 plus length 8 reaches the end of
     * these 99 chars.
     */
    private static char[] impressionEncodedChars = Placeholders.chars(99);
    private static long impressionDecodeKey = 9094826620836562147L;

    FacebookNativeAdIntegration(DralatecConnector dralatecConnector) {
        super(dralatecConnector);
    }

    private JSONObject createAdEvent(Ad ad) {
        JSONObject result = createBaseAdJson(ad);
        // Any earlier entry for this ad is dropped first. If no destination URL is found, the
        // method returns null and the ad is left without a cached entry.
        eventCache.remove(result.optString(EVENT_KEY_AD_HASH));
        String destinationUrl = getDestinationUrl(ad);
        if (destinationUrl == null) {
            return null;
        }
        try {
            result.put(EVENT_KEY_DESTINATION_URL, destinationUrl);
            // For URLs with this prefix, a query parameter is extracted and URL-decoded into the
            // final URL. If that step fails, the error is reported, but the event is still cached
            // with its destination URL.
            if (destinationUrl.startsWith(decodeString(17, 0, '\0').intern())) {
                String queryValue = getAgent().getQueryParameter(destinationUrl, decodeString(4, 17, '\0').intern());
                String finalUrl = URLDecoder.decode(queryValue, decodeString(5, 21, '\0').intern());
                result.put(EVENT_KEY_FINAL_URL, finalUrl);
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(33, 26, '\0').intern(), decodeString(28, 59, '\0').intern(), decodeString(8, 87, '\0').intern(), e);
        }
        eventCache.put(result.optString(EVENT_KEY_AD_HASH), result);
        return result;
    }

    private String getDestinationUrl(Ad ad) {
        try {
            if (ad != null) {
                // Walks the ad's fields, limited to the package list from getNativeScopePackages,
                // and returns the first field that UriFieldChecker accepts, or null.
                ObjectField link = getAgent()
                        .getObjectField(ad,
                                new UriFieldChecker(this),
                                new FieldGetter() {
                                    @Override
                                    public final Field[] get(Object object) {
                                        return getAgent().getFields(object, true);
                                    }
                                }, getNativeScopePackages(), 4);
                if (link != null) {
                    // The cast relies on UriFieldChecker accepting only fields whose declared type
                    // is Uri.
                    return ((Uri) link.getValue()).toString();
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(33, 26, '\0').intern(), decodeString(19, 95, '\u7211').intern(), decodeString(8, 87, '\0').intern(), e);
        }
        return null;
    }

    private JSONObject createBaseAdJson(Ad adInstance) {
        JSONObject result = new JSONObject();
        try {
            // The hex hash code is the key that links a click to its impression entry; for
            // example, hash code 255 is stored as "ff".
            result.put(EVENT_KEY_AD_HASH, Integer.toHexString(adInstance.hashCode()));
            result.put(decodeString(4, 114, '\0').intern(), adInstance.getClass().getSimpleName());
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(33, 26, '\0').intern(), decodeString(29, 118, '\0').intern(), decodeString(8, 87, '\0').intern(), e);
        }
        return result;
    }

    static List<String> getNativeScopePackages() {
        return Arrays.asList(decodeString(17, 147, '\u854d').intern());
    }

    // Decodes an obfuscated string from encodedChars.
    private static String decodeString(int length, int offset, char mask) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // i * decodeKey is computed as a long and XORed with the encoded char and the mask;
            // the cast to char keeps only the low 16 bits.
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }

    // Decodes an obfuscated string used by impression logging.
    private static String decodeImpressionString(int length, int offset, char mask) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (impressionEncodedChars[offset + i] ^ i * impressionDecodeKey ^ mask);
        }
        return new String(chars);
    }

    /**
     * Subclasses supply shouldTrack, which decides whether an impression produces an event.
     */
    abstract class ListenerForwarder implements AdListener {
        AdListener listener;

        ListenerForwarder(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (listener != null) {
                listener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(final Ad ad) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    JSONObject baseEvent = createBaseAdJson(ad);
                    // The cached entry exists only if an impression for this ad was cached
                    // earlier, so it may be absent.
                    JSONObject cachedEvent = eventCache.get(baseEvent.optString(EVENT_KEY_AD_HASH));
                    getAgent().copyJSONEntries(baseEvent, cachedEvent);
                    sendEvent(EVENT_AD_CLICKED, withEventFields(baseEvent, Advertising.AdType.NATIVE, ad.getPlacementId()));
                }
            }, true);
            if (listener != null) {
                listener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(final Ad ad) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    // An untracked ad produces an error report and no event; the wrapped listener
                    // is still called.
                    if (!shouldTrack(ad)) {
                        getAgent().sendErrorForIntegration(decodeImpressionString(33, 0, '\u041b').intern(), decodeImpressionString(58, 33, '\u54b7').intern(), decodeImpressionString(8, 91, '\0').intern(), null);
                        return;
                    }
                    // Report each ad instance only once in a row.
                    if (cachedAd != null && cachedAd.get() == ad) {
                        return;
                    }
                    // Only the most recent ad is remembered, so the pattern A, A reports once but
                    // A, B, A reports three times. The weak reference does not keep the ad alive;
                    // once it is collected, the next impression is reported again.
                    cachedAd = new WeakReference<>(ad);
                    JSONObject baseEvent = createBaseAdJson(ad);
                    JSONObject cachedEvent = createAdEvent(ad);
                    getAgent().copyJSONEntries(baseEvent, cachedEvent);
                    sendEvent(EVENT_AD_DISPLAYED, withEventFields(baseEvent, Advertising.AdType.NATIVE, ad.getPlacementId()));
                }
            });
            // The wrapped listener is called after the event work is queued, whatever the tracking
            // outcome.
            if (listener != null) {
                listener.onLoggingImpression(ad);
            }
        }

        public abstract boolean shouldTrack(Ad ad);

        private WeakReference<Ad> cachedAd;
    }
}
