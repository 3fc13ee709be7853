package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.webkit.WebView;

import com.mopub.common.AdReport;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.WebViewClientWrapper;
import com.dralatec.traceback.events.Placeholders;

import java.lang.reflect.Field;

import org.json.JSONObject;

final class MoPubAdIntegration extends MopubAdAdapter {

    // counters driving the control-flow guards
    private static int primaryCounter = 1;
    private static char cipherKey = '\u0006';
    private static int secondaryCounter;
    private static char[] charTable = Placeholders.chars(36);

    MoPubAdIntegration(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        secondaryCounter = (primaryCounter + 53) % 128;
        setupActivityListener(newListenerConfig(MoPubActivity.class.getName(), decryptString(Placeholders.text(17, 7), 17, (byte) 58).intern()));
        setupActivityListener(newFlaggedListenerConfig(MraidActivity.class.getName(), decryptString(Placeholders.text(17, 7), 17, (byte) 58).intern()));
        setupActivityListener(newListenerConfig(MraidVideoPlayerActivity.class.getName(), decryptString(Placeholders.text(17, 7), 17, (byte) 58).intern()));
        int next = primaryCounter + 91;
        secondaryCounter = next % 128;
        if (next % 2 != 0) {
            int trap = 1 / 0;
        }
    }

    @Override
    public final void register() {
        final String separator = decryptString(Placeholders.text(1, 14), 1, (byte) 105).intern();
        final String listenerName = decryptString(Placeholders.text(17, 7), 17, (byte) 58).intern();
        final MoPubAdIntegration owner = this;
        registerForEvent(EVENT_INTG_AD_DISPLAYED + separator + listenerName, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventJson, Object... params) {
                owner.trackDisplay(eventJson, (Activity) getParam(1, params));
            }
        });

        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + separator + listenerName, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventJson, Object... params) {
                owner.loadClickUrl(eventJson, (WebView) getParam(0, params));
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + separator + listenerName, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventJson, Object... params) {
                owner.handleClick(eventJson, (WebView) getParam(0, params), (WebViewClientWrapper) getParam(1, params));
            }
        });

        registerForEvent(EVENT_INTG_AD_CLOSED + separator + listenerName, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventJson, Object... params) {
                owner.trackClose(eventJson, (Activity) getParam(1, params));
            }
        });

        registerForEvent(EVENT_CUSTOM + separator + listenerName, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventJson, Object... params) {
                owner.trackImpression(eventJson);
            }
        });
        int next = primaryCounter + 13;
        secondaryCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void destroy() {
        secondaryCounter = (primaryCounter + 123) % 128;
        removeActivityListener(newListenerConfig(MoPubActivity.class.getName(), decryptString(Placeholders.text(17, 7), 17, (byte) 58).intern()));
        removeActivityListener(newFlaggedListenerConfig(MraidActivity.class.getName(), decryptString(Placeholders.text(17, 7), 17, (byte) 58).intern()));
        removeActivityListener(newListenerConfig(MraidVideoPlayerActivity.class.getName(), decryptString(Placeholders.text(17, 7), 17, (byte) 58).intern()));
        secondaryCounter = (primaryCounter + 45) % 128;
    }

    @Override
    final Advertising.AdType getAdType() {
        primaryCounter = (secondaryCounter + 41) % 128;
        Advertising.AdType adType = Advertising.AdType.INTERSTITIAL;
        int next = primaryCounter + 31;
        secondaryCounter = next % 128;
        if (next % 2 != 0) {
            int trap = 19 / 0;
        }
        return adType;
    }

    @Override
    final void loadAd(Activity activity, final Runnable onReport) {
        if (activity instanceof MoPubActivity) {
            MoPubActivity moPubActivity = ((MoPubActivity) activity);

            try {
                Field reportField = getAgent().getFirstFieldWithPrefix(moPubActivity.getClass().getSuperclass(), AdReport.class
                        .getName());
                reportField.setAccessible(true);
                AdReport adReport = ((AdReport) reportField.get(moPubActivity));

                Field responseField = getAgent().getFirstFieldOfType(adReport, AdResponse.class);
                responseField.setAccessible(true);
                final AdResponse adResponse = (AdResponse) responseField.get(adReport);

                sendAdInfoToJs(adResponse, new ResponseCallback(this, adResponse, onReport));
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(decryptString(Placeholders.text(32, 21), 32, (byte) 61).intern(), decryptString(Placeholders.text(43, 28), 43, (byte) 58).intern() + e.getLocalizedMessage(), decryptString(Placeholders.text(5, 35), 5, (byte) 42).intern(), e);
                onReport.run();
            }
        } else if (activity instanceof MraidActivity) {
            primaryCounter = (secondaryCounter + 95) % 128;
            hookMraidController((MraidActivity) activity, onReport);
            int next = secondaryCounter + 5;
            primaryCounter = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
        } else if (activity instanceof MraidVideoPlayerActivity) {
            VastVideoConfig vastConfig = this.getVastConfig(activity);
            // rewarded video ads are skipped
            if (vastConfig != null && vastConfig.isRewardedVideo()) {
                secondaryCounter = (primaryCounter + 67) % 128;
                return;
            }
            MraidVideoPlayerActivity videoPlayerActivity = (MraidVideoPlayerActivity) activity;
            final VideoPlayerCallback callback = new VideoPlayerCallback(this, videoPlayerActivity, vastConfig, onReport);
            runOnMainThread(new ReportDispatchRunnable(this, vastConfig, callback));
            registerClickReceiver(activity);
        } else {
            onReport.run();
        }
    }

    @Override
    final boolean canShowAd(Activity activity) {
        // true only for rewarded video players
        if (activity instanceof MraidVideoPlayerActivity) {
            VastVideoConfig config = getVastConfig(activity);
            if (config != null) {
                secondaryCounter = (primaryCounter + 47) % 128;
                if (config.isRewardedVideo()) {
                    secondaryCounter = (primaryCounter + 97) % 128;
                    primaryCounter = (secondaryCounter + 35) % 128;
                    return true;
                }
            }
        }
        return false;
    }

    private static String decryptString(String data, int size, byte key) {
        char[] para = null;
        if (data != null) {
            para = data.toCharArray();
            secondaryCounter = (primaryCounter + 61) % 128;
        }
        char[] STORE_ARRAY = charTable;
        char PASS_CHAR = cipherKey;
        char[] result = new char[size];
        int fromIndex = 0;

        if (size % 2 != 0) {
            result[--size] = (char) (para[size] - key);
        }
        if (size > 1) {
            secondaryCounter = (primaryCounter + 1) % 128;
            while (fromIndex < size) {
                secondaryCounter = (primaryCounter + 109) % 128;
                if (para[fromIndex] == para[fromIndex + 1]) {
                    secondaryCounter = (primaryCounter + 75) % 128;
                    result[fromIndex] = (char) (para[fromIndex] - key);
                    result[fromIndex + 1] = (char) (para[fromIndex + 1] - key);
                } else {
                    int parIndex0 = ModularMath.divide(para[fromIndex], PASS_CHAR);
                    int parIndex1 = ModularMath.remainder(para[fromIndex], PASS_CHAR);
                    int parIndex2 = ModularMath.divide(para[fromIndex + 1], PASS_CHAR);
                    int parIndex3 = ModularMath.remainder(para[fromIndex + 1], PASS_CHAR);
                    if (parIndex1 == parIndex3) {
                        parIndex0 = ModularMath.previousIndex(parIndex0, PASS_CHAR);
                        parIndex2 = ModularMath.previousIndex(parIndex2, PASS_CHAR);
                        parIndex0 = ModularMath.linearIndex(parIndex0, parIndex1, PASS_CHAR);
                        parIndex2 = ModularMath.linearIndex(parIndex2, parIndex3, PASS_CHAR);
                        result[fromIndex] = STORE_ARRAY[parIndex0];
                        result[fromIndex + 1] = STORE_ARRAY[parIndex2];
                    } else if (parIndex0 == parIndex2) {
                        parIndex1 = ModularMath.previousIndex(parIndex1, PASS_CHAR);
                        parIndex3 = ModularMath.previousIndex(parIndex3, PASS_CHAR);
                        parIndex0 = ModularMath.linearIndex(parIndex0, parIndex1, PASS_CHAR);
                        parIndex2 = ModularMath.linearIndex(parIndex2, parIndex3, PASS_CHAR);
                        result[fromIndex] = STORE_ARRAY[parIndex0];
                        result[fromIndex + 1] = STORE_ARRAY[parIndex2];
                    } else {
                        parIndex0 = ModularMath.linearIndex(parIndex0, parIndex3, PASS_CHAR);
                        parIndex2 = ModularMath.linearIndex(parIndex2, parIndex1, PASS_CHAR);
                        result[fromIndex] = STORE_ARRAY[parIndex0];
                        result[fromIndex + 1] = STORE_ARRAY[parIndex2];
                    }
                }
                fromIndex += 2;
                primaryCounter = (secondaryCounter + 47) % 128;
            }
        }
        return new java.lang.String(result);
    }
}
