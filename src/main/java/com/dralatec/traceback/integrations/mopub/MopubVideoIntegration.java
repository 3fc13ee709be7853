/*
 * Hooks a rewarded-video ad integration into two ad-library activity classes and reports display,
 * click and close events for them. setupListeners and destroy add and remove matching activity
 * listeners, and register wires three local events to the tracking methods. loadAd prefers the
 * rewarded activity path and falls back to the video player activity, where it dispatches a report
 * on the main thread and registers broadcast receivers. The receivers live in two fields that
 * trackClose unregisters and clears.
 */
package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.RewardedMraidActivity;
import com.mopub.mobileads.VastVideoConfig;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.WebViewClientWrapper;
import com.dralatec.traceback.events.Placeholders;

import org.json.JSONObject;

final class MopubVideoIntegration extends MopubAdAdapter {

    private static final long XOR_KEY = -6846721157362685101L;

    private BroadcastReceiver videoReceiver;
    private BroadcastReceiver rewardedReceiver;

    MopubVideoIntegration(DralatecConnector dralatecConnector) {
        super(dralatecConnector);
    }

    @Override
    public final void setupListeners() {
        // RewardedMraidActivity may not be available at runtime
        try {
            // The catch swallows any failure here, so the plain video player listener below is
            // still set up when the rewarded class cannot be loaded.
            setupActivityListener(newFlaggedListenerConfig(
                    RewardedMraidActivity.class.getName(),
                    decode(Placeholders.text(18, 1)).intern()));
        } catch (Throwable e) {}
        setupActivityListener(newListenerConfig(
                MraidVideoPlayerActivity.class.getName(),
                decode(Placeholders.text(18, 1)).intern()));
    }

    @Override
    public final void register() {
        // Lets the anonymous listeners call the outer tracking methods; each event name joins a
        // base constant with two strings built by decode.
        final MopubVideoIntegration self = this;

        registerForEvent(EVENT_INTG_AD_DISPLAYED + decode(Placeholders.text(2, 20)).intern() +
                decode(Placeholders.text(18, 1)).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... params) {
                // Index 1 of params is expected to hold the Activity; index 0 is not used for
                // display or close.
                self.trackDisplay(data, (Activity) getParam(1, params));
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + decode(Placeholders.text(2, 20)).intern() +
                decode(Placeholders.text(18, 1)).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... params) {
                self.handleClick(data, (WebView) getParam(0, params),
                        (WebViewClientWrapper) getParam(1, params));
            }
        });

        registerForEvent(EVENT_INTG_AD_CLOSED + decode(Placeholders.text(2, 20)).intern() +
                decode(Placeholders.text(18, 1)).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... params) {
                self.trackClose(data, (Activity) getParam(1, params));
            }
        });
    }

    @Override
    public final void destroy() {
        try {
            // Removal builds the same flagged config as setupListeners so the same listener is
            // matched, and it tolerates a missing class in the same way.
            removeActivityListener(newFlaggedListenerConfig(
                    RewardedMraidActivity.class.getName(),
                    decode(Placeholders.text(18, 1)).intern()));
        } catch (Throwable e) {}
        removeActivityListener(newListenerConfig(
                MraidVideoPlayerActivity.class.getName(),
                decode(Placeholders.text(18, 1)).intern()));
    }

    @Override
    final Advertising.AdType getAdType() {
        return Advertising.AdType.REWARDED_VIDEO;
    }

    @Override
    final void loadAd(final Activity activity, final Runnable ready) {
        // When the rewarded receiver is registered, loading is finished here and nothing else
        // runs.
        if(!registerRewardedReceiver(activity, ready)) {
            if(!(activity instanceof MraidVideoPlayerActivity)) {
                // Activities of any other type are not tracked, so the caller is released at once.
                ready.run();
                return;
            }
            VastVideoConfig vastConfig = getVastConfig(activity);
            if(vastConfig == null || !vastConfig.isRewardedVideo()) {
                // A missing or non-rewarded config returns without running ready.
                return;
            }
            MraidVideoPlayerActivity videoActivity = (MraidVideoPlayerActivity) activity;

            final MopubAdAdapter.ReportCallback impressionReady = new VideoPlayerCallback(this,
                    videoActivity, vastConfig, ready);

            // The report is sent on the main thread; VideoPlayerCallback is handed the ready
            // runnable.
            runOnMainThread(new ReportDispatchRunnable(this, vastConfig, impressionReady));

            registerClickReceiver(activity);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(decode(Placeholders.text(2, 23)).intern());
            videoReceiver = new VideoBroadcastReceiver(this);
            // The receiver is kept in videoReceiver so that trackClose can unregister it.
            LocalBroadcastManager.getInstance(activity)
                    .registerReceiver(videoReceiver, intentFilter);
        }
    }

    private boolean registerRewardedReceiver(Activity activity, Runnable ready) {
        // The instanceof check fails with NoClassDefFoundError when RewardedMraidActivity is missing
        try {
            // Returns false for any other activity type, which sends loadAd to the video player
            // path.
            if (!(activity instanceof RewardedMraidActivity)) {
                return false;
            }
            hookMraidController((RewardedMraidActivity) activity, ready);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(decode(Placeholders.text(2, 26)).intern());
            rewardedReceiver = new RewardedBroadcastReceiver(this);
            LocalBroadcastManager.getInstance(activity)
                    .registerReceiver(rewardedReceiver, intentFilter);
        } catch (NoClassDefFoundError err) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only for a video player activity whose config is null or not rewarded; any
     * other activity type gives false.
     */
    @Override
    final boolean canShowAd(Activity activity) {
        if (!(activity instanceof MraidVideoPlayerActivity)) {
            return false;
        }
        VastVideoConfig vastConfig = getVastConfig(activity);
        if (vastConfig == null || !vastConfig.isRewardedVideo()) {
            return true;
        }
        return false;
    }

    @Override
    final void trackClose(JSONObject adInfo, Activity activity) {

        super.trackClose(adInfo, activity);

        // Each field is cleared after unregistering, so a second close does not unregister the
        // same receiver again.
        if (videoReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(videoReceiver);
            videoReceiver = null;
        }
        if (rewardedReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(rewardedReceiver);
            rewardedReceiver = null;
        }
    }

    // The first char is the per-string key; the rest is XORed with index * key and XOR_KEY
    private static String decode(String encoded) {
        // Output is one char shorter than the input, and an empty input throws at chars[0]. The
        // multiply binds before the XORs, so each char becomes chars[i] ^ (i * key) ^ XOR_KEY as a
        // long, and the char cast keeps only its low 16 bits.
        char[] chars = encoded.toCharArray();
        char key = chars[0];
        char[] result = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            result[i - 1] = (char) (chars[i] ^ i * key ^ XOR_KEY);
        }
        return new String(result);
    }
}
