package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.ImpressionInterface;
import com.mopub.nativeads.NativeAd;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.events.Placeholders;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code NativeAdTracker} handles the tracking of native-ad events from MoPub.
 */
abstract class NativeAdTracker extends MoPubEventBuilder {

    NativeAdTracker(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Wraps an existing {@link BaseNativeAd.NativeEventListener} of mopub with a
     * {@link TrackingListener}.
     *
     * @param baseNativeAd
     */
    final void wrapListener(BaseNativeAd baseNativeAd) {

        BaseNativeAd.NativeEventListener nativeEventListener = null;
        NativeAd ad = getNativeAd(baseNativeAd);

        try {
            // Get original native event listener:
            nativeEventListener = getNativeEventListener(ad.getBaseNativeAd());

            // Check if an original listener is already wrapped with our
            // tracking listener:
            if (nativeEventListener instanceof TrackingListener) {
                return;
            }

            // set the wrapped listener:
            ad.getBaseNativeAd().setNativeEventListener(new TrackingListener(nativeEventListener, ad));
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeChars(30, 0, '\0').intern(), decodeChars(34, 58, '\0').intern(),
                    decodeChars(5, 53, '\uee26').intern(), e);
        }
    }

    /**
     * Gets the wrapped native ad of an {@code BaseNativeAd}
     * @param baseNativeAd  - the base native ad
     * @return - the wrapper {@link NativeAd}
     */
    final NativeAd getNativeAd(BaseNativeAd baseNativeAd) {

        NativeAd nativeAd = null;
        BaseNativeAd.NativeEventListener nativeEventListener = null;

        try {
            nativeEventListener = getNativeEventListener(baseNativeAd);
            // If our tracking listener is already wrapped around the original
            // listener, extract the original listener:
            if (nativeEventListener instanceof TrackingListener) {
                nativeEventListener = ((TrackingListener) nativeEventListener).getWrappedListener();
            }

            // If listenerNativeAdField is null, then we need to fetch the first
            // field of
            // type NativeAd:
            if (listenerNativeAdField == null) {
                listenerNativeAdField = getAgent().getFirstFieldOfType(nativeEventListener, NativeAd.class);
                listenerNativeAdField.setAccessible(true);
            }
            nativeAd = (NativeAd) listenerNativeAdField.get(nativeEventListener);

        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeChars(30, 0, '\0').intern(), decodeChars(23, 30, '\0').intern(),
                    decodeChars(5, 53, '\uee26').intern(), e);
        }
        return  nativeAd;
    }

    /**
     * Get the wrapped callback {@link BaseNativeAd.NativeEventListener} for the given {@code
     * BaseNativeAd}.
     *
     * @param baseNativeAd
     * @return the {@link BaseNativeAd.NativeEventListener}
     */
    private BaseNativeAd.NativeEventListener getNativeEventListener(BaseNativeAd baseNativeAd) {
        try {
            //If listenerField is null, then we need to fetch the first field
            //of type BaseNativeAd.NativeEventListener:
            if (listenerField == null) {
                listenerField = getAgent().getFirstFieldOfType(BaseNativeAd.class, BaseNativeAd.NativeEventListener.class);
                listenerField.setAccessible(true);
            }

            return (BaseNativeAd.NativeEventListener) listenerField.get(baseNativeAd);

        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeChars(30, 0, '\0').intern(), decodeChars(51, 92, '\0').intern(),
                    decodeChars(5, 53, '\uee26').intern(), e);
            return null;
        }
    }

    /**
     * Checks whether the impression tracking urls are populated for the given
     * {@link NativeAd}.
     * This function fetches the internal field from type {@link Set} in the ad object.
     *
     * @param nativeAd
     *            - the native ad
     * @return true if impression tracking urls are there, otherwise, false.
     */
    private boolean hasImpressionUrls(NativeAd nativeAd) {
        Set eventSet = null;
        try {
            if (eventSetField == null) {
                eventSetField = getAgent().getFirstFieldOfType(BaseNativeAd.class, Set.class);
                eventSetField.setAccessible(true);
            }
            eventSet = (Set) eventSetField.get(nativeAd.getBaseNativeAd());

            if (eventSet.size() <= 0 ) {
                return false;
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeChars(30, 0, '\0').intern(), decodeChars(23, 177, '\0').intern(),
                    decodeChars(5, 53, '\uee26').intern(), e);
            return false;
        }

        return true;
    }

    /**
     * Fills the advertiser event data.
     *
     * @param ad
     * @param queryParams
     * 			- outputs query parameters.
     * @param extras
     * 			- outputs extras.
     * @param eventData
     *          - outputs the impression url array.
     */
    private void fillEventData(NativeAd ad, JSONObject eventData, JSONObject queryParams, JSONObject extras) {
        try {
            Set<String> urlSet = getUrlSet(ad, true);
            JSONArray impressionUrls = new JSONArray();
            if (urlSet != null) {
                for (String url : urlSet) {
                    impressionUrls.put(url);
                    if (!url.startsWith(decodeChars(20, 200, '\ub99f').intern())
                            && !url.startsWith(decodeChars(21, 220, '\0').intern())) {
                        continue;
                    }

                    JSONObject advertiserPayload = buildAdvertiserPayload(url, findTrackingUrl(ad));
                    getAgent().copyJSONEntries(extras, advertiserPayload);

                    queryParams.put(decodeChars(9, 241, '\0').intern(),
                            getAgent().getQueryParameter(url, decodeChars(12, 250, '\0').intern()));
                    queryParams.put(decodeChars(15, 262, '\u78ba').intern(),
                            getAgent().getQueryParameter(url, decodeChars(11, 277, '\0').intern()));
                }
            }
            eventData.put(decodeChars(9, 288, '\ua9d7').intern(), impressionUrls);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeChars(30, 0, '\0').intern(), decodeChars(33, 297, '\uada7').intern(),
                    decodeChars(5, 53, '\uee26').intern(), e);
        }
    }

    /**
     * Finds the appropriate tracking urls from the {@code NativeAd} event set
     * @param ad
     * 			- the ad to get the tracking url from
     * @return
     * 			- the appropriate tracking url.
     */
    private String findTrackingUrl(NativeAd ad) {
        Set<String> eventSet = getUrlSet(ad, false);
        if (eventSet != null) {
            for (String url : eventSet) {
                if (hasPrefixedQuery(url, decodeChars(3, 385, '\0').intern())) {
                    return url;
                }
            }
        }
        return null;
    }

    /**
     * Finds appropriate set field from the ad object.
     * 
     * @param ad
     *            - the NativeAd
     * @param impressionTrackerSet
     *            - impressionTrackersSet if true, otherwise
     *            clickTrackersSet
     * @return the {@link Set} or null
     */
    private Set<String> getUrlSet(NativeAd ad, boolean impressionTrackerSet) {
        Set<String> eventSet = null;
        try {
            Set<String> set = null;
            if (adFirstSetField == null) {
                adFirstSetField = getAgent().getFirstFieldOfType(NativeAd.class, Set.class, 0);
                adFirstSetField.setAccessible(true);
            }
            set = (Set<String>) adFirstSetField.get(ad);

            // Check whether the first set holds the impression trackers:
            boolean hasImpressionUrl = false;
            for (String url : set) {
                if (hasPrefixedQuery(url, decodeChars(3, 382, '\0').intern())) {
                    hasImpressionUrl = true;
                    break;
                }
            }

            if (hasImpressionUrl == impressionTrackerSet) {
                eventSet = set;
            } else {
                //The requested set is the second field of type Set:
                if (adSecondSetField == null) {
                    adSecondSetField = getAgent().getFirstFieldOfType(NativeAd.class, Set.class, 1);
                    adSecondSetField.setAccessible(true);
                }
                eventSet = (Set<String>) adSecondSetField.get(ad);
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeChars(30, 0, '\0').intern(), decodeChars(52, 330, '\0').intern(),
                    decodeChars(5, 53, '\uee26').intern(), e);
        }

        return eventSet;
    }

    // Checks whether the url's query separator is preceded by the given prefix:
    private static boolean hasPrefixedQuery(String url, String prefix) {
        return  (url.contains(decodeChars(1, 388, '\0').intern())
                && url.substring(url.indexOf(decodeChars(1, 388, '\0').intern()) - 3)
                        .startsWith(prefix + decodeChars(1, 388, '\0').intern()));
    }

    /**
     * Builds the base ad info for all advertiser payloads.
     *
     * @param baseNativeAd - the tracked ad
     * @return the base ad info
     */
    private JSONObject buildAdInfo(BaseNativeAd baseNativeAd) {
        JSONObject adInfo = new JSONObject();
        try {
            adInfo.put(EVENT_KEY_AD_HASH, Integer.toHexString(baseNativeAd.hashCode()));
            adInfo.put(decodeChars(9, 389, '\0').intern(), baseNativeAd.getClass().getName());
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeChars(30, 0, '\0').intern(), decodeChars(40, 398, '\u1603').intern(),
                    decodeChars(5, 53, '\uee26').intern(), e);
        }
        return adInfo;
    }

    private static long key = -2268650381854623143L;

    private static char[] charTable = Placeholders.chars(438);

    // Decodes an obfuscated string from the character table:
    private static String decodeChars(int length, int offset, char mask) {

        char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            chars[i] = (char) (charTable[offset + i] ^ key * i ^ mask);
        }
        return new String(chars);
    }

    // Fields used for reflection:
    private static Field listenerField = null;

    private static Field listenerNativeAdField = null;

    private static Field adFirstSetField = null;

    private static Field adSecondSetField = null;

    private static Field eventSetField = null;

    /**
     * {@code TrackingListener} wraps the onAd* callbacks of the original
     * {BaseNativeAd.NativeEventListener} to generate our own
     * events and functionality.
     */
    final class TrackingListener implements BaseNativeAd.NativeEventListener {

        //Keeps a reference to the original listener from the SDK provider:
        private BaseNativeAd.NativeEventListener wrappedListener;

        //keeps an weak reference to the ad:
        private WeakReference<NativeAd> adRef;

        /**
         * Constructor.
         * @param wrappedListener
         * 			- the original listener
         * @param nativeAd
         * 			- the native ad
         */
        TrackingListener(BaseNativeAd.NativeEventListener wrappedListener, NativeAd nativeAd) {
            this.wrappedListener = wrappedListener;
            this.adRef = new WeakReference<NativeAd>(nativeAd);
        }

        @Override
        public final void onAdImpressed() {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {

                    NativeAd cachedAd;
                    if ((cachedAd = adRef.get()) != null) {
                        if (!hasImpressionUrls(cachedAd))
                           return;

                        // Build the base ad info from the given {@code BaseNativeAd}:
                        JSONObject baseAdInfo = buildAdInfo(cachedAd.getBaseNativeAd());

                        //Check if the NativeAdInfo provide additional information about this ad:
                        BaseNativeAd baseNativeAd = cachedAd.getBaseNativeAd();
                        if (baseNativeAd instanceof ImpressionInterface ) {

                            ImpressionInterface impressionInterface = null;
                            impressionInterface = (ImpressionInterface) baseNativeAd;

                            try {
                                // Use the current time minus the impression minimal time viewed
                                // of the native advertisement as timestamp:
                                long impressionMinTimeViewed = impressionInterface.getImpressionMinTimeViewed();
                                baseAdInfo.put(EVENT_KEY_TIMESTAMP, getAgent().currentTimeInMilis() - impressionMinTimeViewed);
                            } catch (JSONException e) {
                                LogUtils.LogError(decodeChars(30, 0, '\0').intern(), decodeChars(34, 143, '\0').intern(), e);
                            }
                        }
                        //Create the event data and extras, then build the payload for the event
                        JSONObject eventData = new JSONObject();
                        JSONObject queryParams = new JSONObject();
                        JSONObject extras = new JSONObject();
                        fillEventData(cachedAd, eventData, queryParams, extras);

                        // Copy the event data fetched from the ad to the base ad info
                        getAgent().copyJSONEntries(baseAdInfo, eventData);
                        // Copy the build Extras into the base ad info
                        getAgent().copyJSONEntries(baseAdInfo, extras);

                        // Send the ad info:
                        sendEvent(EVENT_AD_DISPLAYED,
                                buildTrackingPayload(baseAdInfo, Advertising.AdType.NATIVE,
                                        cachedAd.getAdUnitId(), queryParams));
                    }
                }
            });

            // Notify the listener of the callback:
            if (wrappedListener != null) {
                wrappedListener.onAdImpressed();
            }
        }

        @Override
        public final void onAdClicked() {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {

                    NativeAd cachedAd;
                    if ((cachedAd = adRef.get()) == null) {
                        return;
                    }

                    if (!hasImpressionUrls(cachedAd))
                        return;

                    // Build the base ad info from the given {@code BaseNativeAd}:
                    JSONObject baseAdInfo = buildAdInfo(cachedAd.getBaseNativeAd());

                    //Create the event data and extras, then build the payload for the event
                    JSONObject eventData = new JSONObject();
                    JSONObject queryParams = new JSONObject();
                    JSONObject extras = new JSONObject();
                    fillEventData(cachedAd, eventData, queryParams, extras);

                    // Copy the extras fetched from the ad to the base ad info
                    getAgent().copyJSONEntries(baseAdInfo, extras);

                    sendEvent(EVENT_AD_CLICKED,
                            buildTrackingPayload(baseAdInfo, Advertising.AdType.NATIVE,
                                    cachedAd.getAdUnitId(), queryParams));
                }
            });

            // Notify the listener of the callback:
            if (wrappedListener != null) {
                wrappedListener.onAdClicked();
            }
        }

        /**
         * @return Returns the wrapped listener.
         */
        final BaseNativeAd.NativeEventListener getWrappedListener() {
            return wrappedListener;
        }

    }

}
