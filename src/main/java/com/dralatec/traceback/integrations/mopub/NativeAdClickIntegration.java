/*
 * Hooks MoPub native ad views so their ads can be found and tracked. A view filter keeps only
 * ViewGroups whose click listener is declared inside NativeClickHandler or MoPubVideoNativeAd.
 * When the ad-displayed event arrives, a runnable on the main thread reads the view's BaseNativeAd
 * out of that listener by reflection. It then swaps the renderer's WeakHashMap field for a
 * RendererMapSwapper and posts a NativeAdRunnable for the ad. The reflected Field objects are
 * cached in statics and shared by all instances.
 */
package com.dralatec.traceback.integrations.mopub;

import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.ClickInterface;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubCustomEventVideoNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeClickHandler;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewFilter;
import com.dralatec.traceback.events.Placeholders;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class NativeAdClickIntegration extends NativeAdTracker {
    /**
     * When true, MediaLayout groups are rejected by the filter even if their click listener would
     * match.
     */
    private boolean skipMediaLayouts;
    private static Field clickInterfaceField;
    private static Field videoAdField;
    private static char[] STRING_DATA = Placeholders.chars(216);
    private static long STRING_KEY = -5165949862129983229L;

    NativeAdClickIntegration(MoPubConnector connector, boolean skipMediaLayouts) {
        super(connector);
        this.skipMediaLayouts = skipMediaLayouts;
    }

    @Override
    public final void setupListeners() {
        setupViewListeners(buildFilterConfig(), new ViewFilter() {
            @Override
            public boolean shouldKeep(View view) {
                // Only ViewGroups can pass; plain views, and MediaLayouts when skipped, return
                // false before the listener is read.
                if (view instanceof ViewGroup) {
                    if (skipMediaLayouts && view instanceof MediaLayout) {
                        return false;
                    }

                    ViewGroup group = (ViewGroup) view;
                    View.OnClickListener listener = getAgent().getOnClickListener(group);
                    // These are the same two listener kinds that findNativeAd can pull an ad out
                    // of, so a kept view is one that can yield an ad.
                    if (isNativeClickHandler(listener) || isVideoAdListener(listener)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public final void register() {
        // Incoming
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decode('\0', 0, 1).intern() + decode('\ua538', 1, 11).intern(),
                new LocalEvent() {
            @Override
            public void onEvent(JSONObject payload, Object... args) {
                // The first event argument is taken as the ad's ViewGroup; the lookup is deferred
                // to the main thread rather than run inside the event callback.
                final ViewGroup view = (ViewGroup) getParam(0, args);

                postOnMainThread(new NativeAdLookupRunnable(NativeAdClickIntegration.this, view));
            }
        });
    }

    @Override
    public final void destroy() {
        // The config is rebuilt from the same constants, so it equals the one passed at
        // registration in setupListeners.
        removeViewListeners(buildFilterConfig());
    }

    /**
     * On JSONException the error is logged and the partly filled object is still returned, so
     * callers always get a non-null config.
     */
    private static JSONObject buildFilterConfig() {
        JSONObject filterCfg = new JSONObject();
        try {
            filterCfg.put(decode('\u6601', 12, 15).intern(), ViewGroup.class.getName());
            // This value is the same decoded suffix appended to the event name in register.
            filterCfg.put(decode('\0', 27, 14).intern(), decode('\ua538', 1, 11).intern());
            filterCfg.put(decode('\u7776', 41, 10).intern(), true);
            filterCfg.put(decode('\u3847', 51, 9).intern(), true);
            filterCfg.put(decode('\uff88', 60, 11).intern(), TracebackMoPub.class.getName());
            filterCfg.put(decode('\u75a6', 71, 12).intern(), decode('\0', 83, 1).intern());
        } catch (JSONException e) {
            LogUtils.LogError(decode('\u8a36', 84, 26).intern(), decode('\0', 110, 29).intern() + e
                    + decode('\u624d', 139, 3).intern() + e.getLocalizedMessage());
        }

        return filterCfg;
    }

    // MARK: View listener detection

    private static boolean isNativeClickHandler(View.OnClickListener listener) {
        try {
            // Matching is by enclosing class, so any inner or anonymous listener declared in
            // NativeClickHandler qualifies; any failure during reflection counts as no match.
            return listener != null && listener.getClass().getEnclosingClass() != null &&
                    listener.getClass().getEnclosingClass().equals(NativeClickHandler.class);
        } catch (Throwable e) {
            return false;
        }
    }

    @SuppressWarnings({"RedundantIfStatement"})
    private static boolean isVideoAdListener(View.OnClickListener listener) {
        try {
            if (listener != null && listener.getClass().getEnclosingClass() != null &&
                    listener.getClass().getEnclosingClass().equals(MoPubCustomEventVideoNative.MoPubVideoNativeAd.class)) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    // MARK: Native ad detection fn

    BaseNativeAd findNativeAd(ViewGroup group) {
        try {
            View.OnClickListener listener = getAgent().getOnClickListener(group);

            if (isNativeClickHandler(listener)) {
                // The field is resolved from the first matching listener and cached for every
                // later call; if none is found, null is returned and the lookup is retried next
                // time.
                if (clickInterfaceField == null) {
                    clickInterfaceField = getAgent().getFirstFieldOfType(listener, ClickInterface.class);
                    if (clickInterfaceField == null) {
                        return null;
                    }
                    clickInterfaceField.setAccessible(true);
                }

                // The ClickInterface-typed field is cast to BaseNativeAd; a failed cast or read
                // falls into the catch below.
                return (BaseNativeAd) clickInterfaceField.get(listener);
            } else if (isVideoAdListener(listener)) {
                if (videoAdField == null) {
                    videoAdField = getAgent().getFirstFieldOfType(listener, MoPubCustomEventVideoNative.MoPubVideoNativeAd.class);
                    if (videoAdField == null) {
                        return null;
                    }
                }

                return (BaseNativeAd) videoAdField.get(listener);
            } else {
                return null;
            }
        } catch (Exception e) {
            // Failures are reported to the agent and give null, so callers treat them the same as
            // a view without an ad.
            getAgent().sendErrorForIntegration(decode('\u8a36', 84, 26).intern(), decode('\u1b27', 142, 33).intern(),
                    decode('\u6d66', 175, 5).intern(), e);
            return null;
        }
    }

    // Decodes an obfuscated string from the packed character table
    static String decode(char mask, int offset, int length) {
        // Each char is the table entry at offset + i, XORed with i * STRING_KEY and the mask, then
        // cut to 16 bits. For i = 0 the key term is zero, so the first char is just
        // STRING_DATA[offset] ^ mask.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (STRING_DATA[offset + i] ^ i * STRING_KEY ^ mask);
        }
        return new String(chars);
    }

    // MARK: Inner Classes

    private static class NativeAdLookupRunnable extends SafeRunnable {
        /**
         * Both references stay strong until the runnable has run.
         */
        private NativeAdClickIntegration outer;
        private ViewGroup group;

        NativeAdLookupRunnable(NativeAdClickIntegration outer, ViewGroup view) {
            this.outer = outer;
            this.group = view;
        }

        @Override
        public void safeRun() {
            // Nothing is done unless the group still yields an ad when the runnable runs.
            BaseNativeAd baseNativeAd = outer.findNativeAd(group);
            if (baseNativeAd != null) {
                final NativeAd nativeAd = outer.getNativeAd(baseNativeAd);

                Field rendererMapField = null;
                try {
                    // The field to swap depends on the concrete renderer class; any other renderer
                    // leaves the field null.
                    MoPubAdRenderer renderer = nativeAd.getMoPubAdRenderer();
                    if (renderer instanceof MoPubStaticNativeAdRenderer) {
                        rendererMapField = outer.getAgent().getFirstFieldOfType(MoPubStaticNativeAdRenderer.class,
                                WeakHashMap.class);
                    } else if (renderer instanceof MoPubVideoNativeAdRenderer) {
                        rendererMapField = outer.getAgent().getFirstFieldOfType(MoPubVideoNativeAdRenderer.class,
                                WeakHashMap.class);
                    }
                    // The renderer's current map is handed to the swapper before the field is
                    // replaced, so later renderer access goes through RendererMapSwapper.
                    WeakHashMap map = (WeakHashMap) rendererMapField.get(renderer);

                    rendererMapField.set(renderer, new RendererMapSwapper(outer, map));
                } catch (Exception e) {
                    outer.getAgent().sendErrorForIntegration(decode('\u8a36', 84, 26).intern(),
                            decode('\u5972', 180, 36).intern(), decode('\u6d66', 175, 5).intern(), e);
                }

                // Posted even when the swap failed, because the catch does not return.
                outer.postOnMainThread(new NativeAdRunnable(outer, baseNativeAd));
            }
        }
    }
}
