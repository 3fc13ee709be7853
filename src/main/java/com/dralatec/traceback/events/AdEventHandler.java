/*
 * Connects one connector to the agent. It routes named ad events to the agent's ad event sender,
 * keeps a map of local event listeners keyed by event name, and turns activity lifecycle callbacks
 * and wrapped ad callbacks into lookups in that map. The constructor caches the connector and
 * sender, registers with ActivityTracker, then runs setupListeners and register. Ad listeners
 * passed to the setup methods are wrapped and stored in an AdHandlerRegistry. The rest delegates
 * threading, remote-config lookups, listener replacement and field reads to the agent, the
 * connector or the main thread.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.dralatec.traceback.ActivityAdListener;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnectorAdListener;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.ViewAdListener;
import com.dralatec.traceback.ViewFilter;
import com.dralatec.traceback.WindowViewAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base connector listener that forwards ad and activity events of a connector
 * to the agent's ad event sender and to registered local event listeners.
 */
public abstract class AdEventHandler extends LocalEventConsts implements IConnectorAdListener,
        ConnectorEventListener {

    /**
     * Set once in the constructor; every getter below reaches the context, agent and config
     * through it.
     */
    private DralatecConnector mConnector;
    /**
     * Fetched once at construction; sendEvent always uses this cached sender, while
     * addEventExpander asks the agent for its sender again.
     */
    private AdEventTracker mAdEventSender;

    /**
     * Written only by setCurrentJson and read only by getCurrentJson; both pass it through the
     * agent's copyJSONObject.
     */
    private JSONObject mCurrentJson;
    // contains listeners for the interior local events
    Map<String, LocalEvent> mEventListeners;
    /**
     * Holds the wrapped activity, window-view and view handlers; each clear*Handlers method below
     * empties one kind.
     */
    private AdHandlerRegistry mHandlerRegistry;

    protected AdEventHandler(DralatecConnector connector) {
        mConnector = connector;
        // The connector's agent must already be available, since the sender is read here and never
        // refreshed.
        mAdEventSender = mConnector.getAgent().getAdEventSender();
        mEventListeners = new HashMap<>();
        mHandlerRegistry = new AdHandlerRegistry();

        // Lifecycle callbacks then arrive at the onActivity* and onApp* methods below; only
        // unregisterFromAllEvents removes this registration.
        ActivityTracker.getInstance().addListener(this);

        // These run last, after every field above is set. An override in a subclass runs before
        // that subclass's own field initializers, because Java constructs the superclass first.
        setupListeners();
        register();
    }

    protected final void registerAdHandler(SessionId sessionId) {
        mHandlerRegistry.register(sessionId);
    }

    @Override
    public DralatecConnector getConnector() {
        return mConnector;
    }

    @Override
    public Context getContext() {
        return getConnector().getContext();
    }

    /**
     * Returns the agent of this handler's connector.
     */
    @Override
    public IAgent getAgent() {
        return getConnector().getAgent();
    }

    @Override
    public void addEventExpander(ConnectorEventExpander eventExpander) {
        getAgent().getAdEventSender().addExpander(eventExpander);
    }

    @Override
    @Deprecated
    public void setupActivityListener(JSONObject sessionDetails) {
        // The event name is read under a key produced by decodeString; a missing key yields
        // optString's default. The null immediate listener is replaced by a default in
        // setupActivityAdHandler.
        final String eventName = sessionDetails.optString(decodeString(118, true, 14, 10, Placeholders.text(14)).intern());

        setupActivityAdHandler(sessionDetails, null, new AdEventHandler$2(this, eventName));
    }

    @Override
    @Deprecated
    public void removeActivityListener(JSONObject sessionDetails) {
        // sessionDetails is not used; the registry's activity handlers are cleared as a whole.
        clearActivityAdHandlers();
    }

    @Override
    @Deprecated
    public void setupWindowViewListener(JSONObject sessionDetails) {
        final String eventName = sessionDetails.optString(decodeString(118, true, 14, 10, Placeholders.text(14)).intern());

        setupWindowViewAdHandler(sessionDetails, null, new AdEventHandler$8(this, eventName));
    }

    @Override
    @Deprecated
    public void removeWindowViewListener(JSONObject sessionDetails) {
        clearWindowViewAdHandlers();
    }

    @Override
    @Deprecated
    public void setupViewListeners(JSONObject sessionDetails) {
        // Passes a null filter, so the filter overload below is reached.
        setupViewListeners(sessionDetails, null);
    }

    @Override
    @Deprecated
    public void setupViewListeners(JSONObject sessionDetails, ViewFilter filter) {
        final String eventName = sessionDetails.optString(decodeString(118, true, 14, 10, Placeholders.text(14)).intern());

        setupViewAdsHandler(sessionDetails, null, new AdEventHandler$6(this, eventName), filter);
    }

    @Override
    @Deprecated
    public void removeViewListeners(JSONObject sessionDetails) {
        clearViewAdsHandlers();
    }

    @Override
    public void setupFrameListener(FrameListener listener) {
        getAgent().setupFrameListener(listener);
    }

    @Override
    public void removeFrameListener(FrameListener listener) {
        getAgent().removeFrameListener(listener);
    }

    @Override
    public void setupActivityAdHandler(JSONObject sessionDetails, IActivityAdListener l) {
        this.setupActivityAdHandler(sessionDetails, l, null);
    }

    @Override
    public void setupActivityAdHandler(JSONObject sessionDetails, IActivityAdListener l1,
                                       IActivityAdListener l2) {
        // Null arguments become default ActivityAdListener instances, so the wrapper never holds
        // null. l1 is the deferred listener and l2 the immediate one, and the wrapper receives
        // them in the order immediate, deferred.
        IActivityAdListener adListener = (l1 != null) ? l1 : new ActivityAdListener();
        IActivityAdListener immediateListener = (l2 != null) ? l2 : new ActivityAdListener();
        // A new lifecycle adapter is built on every call and registered together with the ad
        // wrapper.
        mHandlerRegistry.registerActivityHandler(sessionDetails,
                new AdEventHandler$1(this, immediateListener, adListener),
                new AdEventHandler$7(this));
    }

    @Override
    public void clearActivityAdHandlers() {
        mHandlerRegistry.clearActivityHandlers();
    }

    @Override
    public void setupWindowViewAdHandler(JSONObject sessionDetails, IWindowViewAdListener l) {
        this.setupWindowViewAdHandler(sessionDetails, l, null);
    }

    @Override
    public void setupWindowViewAdHandler(JSONObject sessionDetails, IWindowViewAdListener l1,
                                         IWindowViewAdListener l2) {
        // Same null handling as the activity version: l1 becomes the deferred listener, l2 the
        // immediate one, and each defaults to a new WindowViewAdListener.
        IWindowViewAdListener adListener = (l1 != null) ? l1 : new WindowViewAdListener();
        IWindowViewAdListener immediateListener = (l2 != null) ? l2 : new WindowViewAdListener();
        mHandlerRegistry.registerWindowViewHandler(sessionDetails,
                new AdEventHandler$3(this, immediateListener, adListener));
    }

    @Override
    public void clearWindowViewAdHandlers() {
        mHandlerRegistry.clearWindowViewHandlers();
    }

    @Override
    public void setupViewAdsHandler(JSONObject sessionDetails, IViewAdListener l) {
        // The cast to IViewAdListener is needed because a bare null would match both the listener
        // overload and the ViewFilter overload, which would not compile.
        this.setupViewAdsHandler(sessionDetails, l, (IViewAdListener) null);
    }

    @Override
    public void setupViewAdsHandler(JSONObject sessionDetails, IViewAdListener l1,
                                    IViewAdListener l2) {
        mHandlerRegistry.registerViewHandler(sessionDetails, wrapViewAdListener(l1, l2));
    }

    @Override
    public void setupViewAdsHandler(JSONObject sessionDetails, IViewAdListener l,
            ViewFilter filter) {
        // With four parameters a bare null is unambiguous, so no cast is needed.
        this.setupViewAdsHandler(sessionDetails, l, null, filter);
    }

    @Override
    public void setupViewAdsHandler(JSONObject sessionDetails, IViewAdListener l1,
                                    IViewAdListener l2, ViewFilter filter) {
        mHandlerRegistry.registerViewHandler(sessionDetails, wrapViewAdListener(l1, l2), filter);
    }

    // Calls the second listener right away and the first one on the connector thread
    private IViewAdListener wrapViewAdListener(IViewAdListener l1, IViewAdListener l2) {
        // Null arguments are replaced by default ViewAdListener instances, so neither listener
        // inside the returned wrapper is ever null.
        IViewAdListener adListener = (l1 != null) ? l1 : new ViewAdListener();
        IViewAdListener immediateListener = (l2 != null) ? l2 : new ViewAdListener();
        return new IViewAdListener() {
            @Override
            public void onAdClicked(JSONObject sessionInfo, Object root, Object ad, Object activity) {
                // The casts run before either listener is called, so a wrong argument type throws
                // ClassCastException and neither listener sees the event.
                final View innerRoot = (View) root;
                final Activity innerActivity = (Activity) activity;
                // The immediate listener runs synchronously on the caller's thread; if it throws,
                // the deferred call is never scheduled.
                immediateListener.onAdClicked(sessionInfo, innerRoot, ad, innerActivity);
                final AdClickedTask<Object, Object> adClickedTask = new AdClickedTask<>();
                // runOnConnectorThread runs the task inline when the caller is already on the
                // connector looper, so the deferred listener may finish before this method
                // returns; from any other thread it is queued. The captured finals give the queued
                // task the values of this call.
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        adListener.onAdClicked(sessionInfo, innerRoot, ad, innerActivity);
                    }
                });
            }

            @Override
            public void onAdClickedFromJs(JSONObject sessionInfo, Object root, Object ad, Object activity) {
                final View innerRoot = (View) root;
                final Activity innerActivity = (Activity) activity;
                immediateListener.onAdClickedFromJs(sessionInfo, innerRoot, ad, innerActivity);
                final AdClickedFromJsTask<Object, Object> adClickedFromJsTask =
                        new AdClickedFromJsTask<>();
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        adListener.onAdClickedFromJs(sessionInfo, innerRoot, ad, innerActivity);
                    }
                });
            }

            @Override
            public void onAdClosed(JSONObject sessionInfo, Object root, Object activity) {
                final View innerRoot = (View) root;
                final Activity innerActivity = (Activity) activity;
                immediateListener.onAdClosed(sessionInfo, innerRoot, innerActivity);
                final AdClosedTask<Object, Object> adClosedTask = new AdClosedTask<>();
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        adListener.onAdClosed(sessionInfo, innerRoot, innerActivity);
                    }
                });
            }

            @Override
            public void onAdDisplayed(JSONObject sessionInfo, Object root, Object activity) {
                final View innerRoot = (View) root;
                final Activity innerActivity = (Activity) activity;
                immediateListener.onAdDisplayed(sessionInfo, innerRoot, innerActivity);
                final AdDisplayedTask<Object, Object> adDisplayedTask = new AdDisplayedTask<>();
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        adListener.onAdDisplayed(sessionInfo, innerRoot, innerActivity);
                    }
                });
            }

            @Override
            public void onAdDisplayedExtra(JSONObject sessionInfo, Object root, Object activity) {
                final View innerRoot = (View) root;
                final Activity innerActivity = (Activity) activity;
                immediateListener.onAdDisplayedExtra(sessionInfo, innerRoot, innerActivity);
                final AdDisplayedExtraTask<Object, Object> adDisplayedExtraTask = new AdDisplayedExtraTask<>();
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        adListener.onAdDisplayedExtra(sessionInfo, innerRoot, innerActivity);
                    }
                });
            }

            @Override
            public void onCustomEvent(JSONObject sessionInfo, Object root, Object activity) {
                final View innerRoot = (View) root;
                final Activity innerActivity = (Activity) activity;
                immediateListener.onCustomEvent(sessionInfo, innerRoot, innerActivity);
                final CustomEventTask<Object, Object> customEventTask = new CustomEventTask<>();
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        adListener.onCustomEvent(sessionInfo, innerRoot, innerActivity);
                    }
                });
            }

            @Override
            public void onViewAttached(JSONObject sessionInfo, Object root, Object activity) {
                final View innerRoot = (View) root;
                final Activity innerActivity = (Activity) activity;
                immediateListener.onViewAttached(sessionInfo, innerRoot, innerActivity);
                final ViewAttachedTask<Object, Object> viewAttachedTask = new ViewAttachedTask<>();
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        adListener.onViewAttached(sessionInfo, innerRoot, innerActivity);
                    }
                });
            }

            @Override
            public void onWebChromeClientEvent(JSONObject sessionInfo, Object root, Object ad, Object activity) {
                final View innerRoot = (View) root;
                final Activity innerActivity = (Activity) activity;
                immediateListener.onWebChromeClientEvent(sessionInfo, innerRoot, ad, innerActivity);
                final WebChromeClientEventTask<Object, Object> dispatchTask = new WebChromeClientEventTask<>();
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        adListener.onWebChromeClientEvent(sessionInfo, innerRoot, ad, innerActivity);
                    }
                });
            }
        };
    }

    @Override
    public void clearViewAdsHandlers() {
        mHandlerRegistry.clearViewHandlers();
    }

    @Override
    public JSONObject getCurrentJson() {
        // Each read goes through the agent's copyJSONObject rather than returning the field
        // directly.
        return getAgent().copyJSONObject(mCurrentJson);
    }

    @Override
    public void setCurrentJson(JSONObject json) {
        // The store path passes true to copyJSONObject, which the read path does not.
        mCurrentJson = getAgent().copyJSONObject(json, true);
    }

    /**
     * Forwards an ad event to the agent's ad event sender.
     *
     * @param eventName Tracking event name
     * @param eventJson Custom event attributes
     */
    @Override
    public void sendEvent(String eventName, JSONObject eventJson) {
        // The copy is made before dispatch, even for names that match no branch, and the sender
        // receives intgJson rather than eventJson.
        JSONObject intgJson = getAgent().copyJSONObject(eventJson);

        // Each constant is compared in turn and only the first match is called. An unknown name
        // does nothing, and a null eventName throws NullPointerException here. The timer branch
        // ignores the JSON entirely. Example: EVENT_ACT_PAUSED fails 26 comparisons and matches
        // the 27th, calling onAdActivityPaused.
        if (eventName.equals(EVENT_START_DISPLAY_TIMER)) {
            mAdEventSender.resetTimer();
        } else if (eventName.equals(EVENT_AD_DISPLAYED)) {
            mAdEventSender.onAdDisplayed(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_REQUEST)) {
            mAdEventSender.onAdRequest(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_FAILED)) {
            mAdEventSender.onAdFailed(intgJson);
        } else if (eventName.equals(EVENT_IMP_EXTRA)) {
            mAdEventSender.onImpressionExtra(intgJson);
        } else if (eventName.equals(EVENT_VIDEO_COMPLETED)) {
            mAdEventSender.onVideoCompleted(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_REWARDED)) {
            mAdEventSender.onAdRewarded(intgJson);
        } else if (eventName.equals(EVENT_AD_CLICKED)) {
            mAdEventSender.onAdClicked(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_UPDATED)) {
            mAdEventSender.onAdUpdated(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_PENDING)) {
            mAdEventSender.onAdPending(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_INVALIDATED)) {
            mAdEventSender.onAdInvalidated(intgJson);
        } else if (eventName.equals(EVENT_VIDEO_STARTED)) {
            mAdEventSender.onVideoStarted(intgJson);
        } else if (eventName.equals(EVENT_CLICK_EXTRA)) {
            mAdEventSender.onClickExtra(intgJson);
        } else if (eventName.equals(EVENT_AD_CLOSED)) {
            mAdEventSender.onAdClosed(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_RETRY)) {
            mAdEventSender.onAdRetry(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_READY)) {
            mAdEventSender.onAdReady(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_EXPIRED)) {
            mAdEventSender.onAdExpired(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_TIMEOUT)) {
            mAdEventSender.onAdTimeout(intgJson);
        } else if (eventName.equals(EVENT_BROWSER_CLICKED)) {
            mAdEventSender.onBrowserClicked(intgJson);
        } else if (eventName.equals(EVENT_BROWSER_DISPLAYED)) {
            mAdEventSender.onBrowserDisplayed(intgJson);
        } else if (eventName.equals(EVENT_BROWSER_CLOSED)) {
            mAdEventSender.onBrowserClosed(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_CANCELLED)) {
            mAdEventSender.onAdCancelled(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_CANCEL)) {
            mAdEventSender.onAdCancel(intgJson);
        } else if (eventName.equals(EVENT_VIDEO_SKIPPED)) {
            mAdEventSender.onVideoSkipped(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_REPLAY)) {
            mAdEventSender.onAdReplay(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_PAUSED)) {
            mAdEventSender.onAdPaused(intgJson);
        } else if (eventName.equals(EVENT_ACT_PAUSED)) {
            mAdEventSender.onAdActivityPaused(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_MUTED)) {
            mAdEventSender.onAdMuted(intgJson);
        } else if (eventName.equals(EVENT_ACT_RESUMED)) {
            mAdEventSender.onAdActivityResumed(intgJson);
        } else if (eventName.equals(AdEventNames.EVENT_AD_UNMUTE)) {
            mAdEventSender.onAdUnmute(intgJson);
        }
    }

    @Override
    public void registerForEvent(String event, LocalEvent listener) {
        // The listener is wrapped in AdEventHandler$4 and stored under the same key, so a later
        // registration for the same event replaces this one.
        registerForEventOnMainThread(event, new AdEventHandler$4(this, listener));
    }

    @Override
    public synchronized void registerForEventOnMainThread(String event, LocalEvent listener) {
        // HashMap.put keeps one listener per key. Writes here and in unregisterFromAllEvents are
        // synchronized on the handler, but the lookups in dispatchLocalEvent and notifyLocalEvent*
        // are not.
        mEventListeners.put(event, listener);
    }

    public synchronized void unregisterFromAllEvents() {
        // Listeners are dropped before lifecycle callbacks stop. Registry handlers are left in
        // place; the clear*Handlers methods remove those.
        mEventListeners.clear();
        ActivityTracker.getInstance().removeListener(this);
    }

    // CallbackSafeRunnable
    @Override
    public void onCallbackReceived(CallbackSafeRunnable callbackRunnable) {
        onCallbackReceived(callbackRunnable, false);
    }

    // Failures while posting the callback are ignored
    @Override
    public void onCallbackReceived(final CallbackSafeRunnable callbackRunnable,
            boolean runInIntegrationThread) {
        if (runInIntegrationThread) {
            try {
                // The first hop goes to the main thread, and from there the callback is posted to
                // the connector queue. It therefore waits behind work already pending on the main
                // thread before joining the connector queue.
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        postOnConnectorThread(callbackRunnable);
                    }
                });
            } catch (Throwable ignored) {
            }
        } else {
            try {
                // The callback is posted even when the caller is already on the connector thread,
                // so it runs later rather than inline, unlike runOnConnectorThread.
                postOnConnectorThread(callbackRunnable);
            } catch (Throwable ignored) {
            }
        }
    }
    // CallbackSafeRunnable

    // ThreadUtils
    @Override
    public void runOnMainThread(SafeRunnable runnable) {
        ThreadUtils.runOnMainThread(runnable);
    }

    @Override
    public void postOnMainThread(SafeRunnable runnable) {
        ThreadUtils.postToMainThread(runnable);
    }

    @Override
    @Deprecated
    public void postDeplayedOnMainThread(SafeRunnable runnable, long delay) {
        // Behaves the same as postDelayedOnMainThread; both pass the delay straight to
        // ThreadUtils.
        ThreadUtils.postToMainThreadDelayed(runnable, delay);
    }

    @Override
    public void postDelayedOnMainThread(SafeRunnable runnable, long delay) {
        ThreadUtils.postToMainThreadDelayed(runnable, delay);
    }

    @Override
    public void runOnConnectorThread(SafeRunnable runnable) {
        // Looper.myLooper() is null on a thread without a looper, so such callers never match and
        // always post.
        boolean onMyThread = (Looper.myLooper() == getAgent().getConnectorHandler().getLooper());
        if (onMyThread) {
            // Runs synchronously in the current call, so any work queued earlier on the connector
            // thread still runs after this one.
            runnable.run();
        } else {
            postOnConnectorThread(runnable);
        }
    }

    @Override
    public void postOnConnectorThread(SafeRunnable runnable) {
        // The runnable is queued on the agent's connector handler; this method does not wait for
        // it to run.
        getAgent().getConnectorHandler().post(runnable);
    }

    @Override
    public void postDelayedOnConnectorThread(SafeRunnable runnable, long delay) {
        getAgent().getConnectorHandler().postDelayed(runnable, delay);
    }
    // ThreadUtils

    // JsHelper
    @Override
    public String getWebViewJs() {
        return getConnector().getWebViewScript();
    }

    @Override
    public void callUtilsJsFunction(JsCallback callback, String functionName, Object... args) {
        // Both outcomes are handed to postOnMainThread before they reach the caller's callback, so
        // the callback runs on the main thread whatever thread the connector answers on. The
        // callback must not be null.
        getConnector().invokeUtilsJsFunction(new JsCallback() {
            @Override
            public void onResult(final String response) {
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        callback.onResult(response);
                    }
                });
            }

            @Override
            public void onError(final String error) {
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        callback.onError(error);
                    }
                });
            }
        }, functionName, args);
    }

    @Override
    public JSONObject getRemoteConfig() {
        return getConnector().getRemoteConfigJson();
    }

    @Override
    public JSONObject getConfigRegexJson() {
        JSONObject jsonObject;
        // An absent key gives a new empty object. A key holding a non-object value makes
        // optJSONObject return null, so callers can still get null. getRemoteConfig is called
        // twice, and each call goes back to the connector.
        if (getRemoteConfig().has(REMOTE_CONF_REGEX_KEY)) {
            jsonObject = getRemoteConfig().optJSONObject(REMOTE_CONF_REGEX_KEY);
        } else {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    @Override
    public JSONArray getConfigRegexArray(String name) {
        JSONArray jsonArray;
        // Same rule for arrays. Example: with regex config {"a":[...]}, the name "b" yields a new
        // empty JSONArray, while a non-array value under "a" yields null.
        if (getConfigRegexJson().has(name)) {
            jsonArray = getConfigRegexJson().optJSONArray(name);
        } else {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    @Override
    public JSONObject getConfigQueryParamsJson() {
        JSONObject jsonObject;
        if (getRemoteConfig().has(REMOTE_CONF_QUERY_PARAMS_KEY)) {
            jsonObject = getRemoteConfig().optJSONObject(REMOTE_CONF_QUERY_PARAMS_KEY);
        } else {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    @Override
    public JSONArray getConfigQueryParamArray(String name) {
        JSONArray jsonArray;
        // Reads the query-params section through getConfigQueryParamsJson twice, so the remote
        // config is fetched up to three times per call.
        if (getConfigQueryParamsJson().has(name)) {
            jsonArray = getConfigQueryParamsJson().optJSONArray(name);
        } else {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    @Override
    public JSONObject getConfigKeysJson() {
        JSONObject jsonObject;
        if (getRemoteConfig().has(REMOTE_CONF_KEY_KEYS)) {
            jsonObject = getRemoteConfig().optJSONObject(REMOTE_CONF_KEY_KEYS);
        } else {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    @Override
    public JSONArray getConfigKeyArray(String name) {
        JSONArray jsonArray;
        // Arrays under the keys section name which object keys to try; getFirstValueForArrayKey
        // consumes them.
        if (getConfigKeysJson().has(name)) {
            jsonArray = getConfigKeysJson().optJSONArray(name);
        } else {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    @Override
    public String getFirstValueForArrayKey(JSONObject object, String key) {
        // The agent picks a key from the configured array, and its value is read with optString,
        // which falls back to its default when that key is absent.
        return object.optString(getAgent().getFirstKey(object, getConfigKeyArray(key)));
    }

    @Override
    public String getFirstMatchForRegexArrayKey(String query, String key) {
        return getAgent().getFirstRegexMatch(query, getConfigRegexArray(key));
    }

    @Override
    public boolean matchesOneFromRegexJson(String match, String key) {
        // Unlike getConfigRegexArray, this uses optJSONArray directly, so a missing key passes
        // null to matchesOne instead of an empty array.
        return getAgent().matchesOne(match, getConfigRegexJson().optJSONArray(key));
    }

    @Override
    public String getFirstQueryParamForArrayKey(String url, String name) {
        return getAgent().getFirstQueryParam(url, getConfigQueryParamArray(name));
    }

    @Override
    public void replaceOnClickListener(final View view, final View.OnClickListener clickListener) {
        // Android views must be changed on the UI thread, so the swap goes through
        // runOnMainThread; every replace* method below does the same.
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                view.setOnClickListener(clickListener);
            }
        });
    }

    @Override
    public void replaceOnTouchListener(final View view,
                                       final View.OnTouchListener touchListener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                view.setOnTouchListener(touchListener);
            }
        });
    }

    @Override
    @Deprecated
    public void replaceOnMediaCompletionListener(final View view,
                                                 final MediaPlayer.OnCompletionListener listener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // The view must be a VideoView or the cast throws inside the runnable. The nested
                // call schedules again through runOnMainThread.
                replaceOnMediaCompletionListener(
                        getMediaPlayer(((VideoView) view)), listener);
            }
        });
    }

    @Override
    public void replaceOnMediaCompletionListener(final MediaPlayer player,
                                                 final MediaPlayer.OnCompletionListener listener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                player.setOnCompletionListener(listener);
            }
        });
    }

    @Override
    @Deprecated
    public void replaceOnMediaPreparedListener(final View view, final MediaPlayer.OnPreparedListener listener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // Same pattern as the completion variant: cast to VideoView, fetch the player from
                // the agent, then delegate to the player overload.
                replaceOnMediaPreparedListener(
                        getMediaPlayer(((VideoView) view)), listener);
            }
        });
    }

    @Override
    public void replaceOnMediaPreparedListener(final MediaPlayer player, final MediaPlayer.OnPreparedListener listener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                player.setOnPreparedListener(listener);
            }
        });
    }

    @Override
    public void replaceOnMediaInfoListener(final MediaPlayer player,
                                           final MediaPlayer.OnInfoListener onInfoListener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                player.setOnInfoListener(onInfoListener);
            }
        });
    }

    @Override
    public MediaPlayer getMediaPlayer(VideoView videoView) {
        return getAgent().getMediaPlayer(videoView);
    }

    @Override
    public <T> T getObject(Class type, FieldDefinition field) {
        // The (Object) cast selects the defaultValue overload; a bare null would match both
        // three-argument forms and would not compile.
        return (T) this.getObject(type, field, (Object) null);
    }

    @Override
    public <T> T getObject(Class type, FieldDefinition field, T defaultValue) {
        // The null target object is passed to the four-argument form; the agent decides how a null
        // target is read.
        return (T) this.getObject(type, null, field, defaultValue);
    }

    @Override
    public <T> T getObject(Class type, Object object, FieldDefinition field) {
        // The cast again selects the four-argument form, with a null default.
        return (T) this.getObject(type, object, field, (Object) null);
    }

    @Override
    public <T> T getObject(Class type, Object object, FieldDefinition field, T defaultValue) {
        try {
            // Only Exception is caught; an Error propagates to the caller.
            return (T) getAgent().getObject(type, object, field, defaultValue);
        } catch (Exception e) {
            // Reports the failure with the field's getTypeToFind, the class and the connector
            // display name, joined with decodeString texts, and then returns the caller's default
            // instead of throwing.
            getAgent().sendErrorForIntegration(decodeString(107, false, 34, 29, Placeholders.text(34)).intern(),
                    decodeString(107, true, 14, 6, Placeholders.text(14)).intern() + field.getTypeToFind()
                            + decodeString(101, true, 11, 4, Placeholders.text(11)).intern() + type
                            + decodeString(106, true, 6, 5, Placeholders.text(6)).intern(),
                    getConnector().getConnectorDisplayName(), e);
            return defaultValue;
        }
    }

    /**
     * Empty generic inner classes with private constructors; wrapViewAdListener builds one per
     * callback, and each instance holds a reference to its handler.
     */
    final class AdClickedTask<K, T> {
        private AdClickedTask() {
        }
    }

    final class AdClickedFromJsTask<K, T> {
        private AdClickedFromJsTask() {
        }
    }

    final class AdClosedTask<K, T> {
        private AdClosedTask() {
        }
    }

    final class AdDisplayedTask<K, T> {
        private AdDisplayedTask() {
        }
    }

    final class AdDisplayedExtraTask<K, T> {
        private AdDisplayedExtraTask() {
        }
    }

    final class CustomEventTask<K, T> {
        private CustomEventTask() {
        }
    }

    final class ViewAttachedTask<K, T> {
        private ViewAttachedTask() {
        }
    }

    final class WebChromeClientEventTask<K, T> {
        private WebChromeClientEventTask() {
        }
    }

    // Activities

    private void dispatchLocalEvent(String event, Activity activity, Bundle bundle) {
        // The key is the bare event name, with no prefix or separator, unlike the ad event keys.
        LocalEvent listener = mEventListeners.get(event);
        // True only when a listener is registered; each call passes a new empty JSONObject.
        if ((listener != null ? 0 : 1) != 1) {
            listener.onEvent(new JSONObject(), activity, bundle);
        }
    }

    @Override
    public void onAppSentToBackground(Activity currentActivity) {
        // Forwards with a null bundle; only the created and save-instance-state callbacks pass a
        // real bundle.
        dispatchLocalEvent(EVENT_APP_TO_BACKGROUND, currentActivity, null);
    }

    @Override
    public void onAppReturnedToForeground(Activity currentActivity) {
        dispatchLocalEvent(EVENT_APP_TO_FOREGROUND, currentActivity, null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Passes the system's saved-state bundle through unchanged.
        dispatchLocalEvent(EVENT_ACTIVITY_CREATED, activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        dispatchLocalEvent(EVENT_ACTIVITY_STARTED, activity, null);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        dispatchLocalEvent(EVENT_ACTIVITY_RESUMED, activity, null);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatchLocalEvent(EVENT_ACTIVITY_PAUSED, activity, null);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        dispatchLocalEvent(EVENT_ACTIVITY_STOPPED, activity, null);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        dispatchLocalEvent(EVENT_ACTIVITY_SAVE_INSTANCE_STATE, activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatchLocalEvent(EVENT_ACTIVITY_DESTROYED, activity, null);
    }

    // Builds the event attributes describing the connector and the given activity
    final JSONObject createActivityJson(Activity activity) {
        // Keys are written in order, so if put throws a JSONException the earlier entries stay and
        // the partial object is still returned after logging. The activity's class name goes under
        // a key produced by decodeString.
        JSONObject object = new JSONObject();
        try {
            object.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            object.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
            object.put(EVENT_KEY_SIV, getConnector().getFullSdkVersion());
            object.put(decodeString(111, false, 7, 4, Placeholders.text(7)).intern(),
                    activity.getClass().getName());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(107, false, 34, 29, Placeholders.text(34)).intern(),
                    decodeString(108, false, 30, 26, Placeholders.text(30)).intern());
        }
        return object;
    }

    // Passes an event to the local listener registered for the prefix and name, if any
    static void notifyLocalEvent(AdEventHandler handler, String eventPrefix, String name,
                                 JSONObject object, View view, Object target) {
        // The key is prefix, a one-character separator from decodeString, then name. Example:
        // EVENT_INTG_AD_CLOSED, separator, eventName. With no listener under that key the event is
        // dropped.
        LocalEvent listener = handler.mEventListeners.get(eventPrefix
                + decodeString(70, true, 1, 1, Placeholders.text(1)).intern() + name);
        if (listener != null) {
            listener.onEvent(object, view, target);
        }
    }

    // Like notifyLocalEvent, with an additional event value before the target
    static void notifyLocalEventWithData(AdEventHandler handler, String eventPrefix, String name,
                                         JSONObject object, View view, Object data, Object target) {
        LocalEvent listener = handler.mEventListeners.get(eventPrefix
                + decodeString(70, true, 1, 1, Placeholders.text(1)).intern() + name);
        if (listener != null) {
            // Same lookup as notifyLocalEvent, but calls the four-argument onEvent with data
            // before the target.
            listener.onEvent(object, view, data, target);
        }
    }

    // Decodes an obfuscated string constant
    static String decodeString(int shift, boolean flip, int length, int rotation, String input) {
        // input must hold at least length characters; only the first length are used.
        char[] val = (input == null) ? null : input.toCharArray();
        char[] buffer = new char[length];

        for (int d = 0; d < length; d++) {
            // Each char gets +shift and then -sDecodeKey, with char arithmetic wrapping at 65536.
            // Example: shift 12 against key 12 leaves every char unchanged.
            buffer[d] = (char) (val[d] + shift);
            buffer[d] = (char) (buffer[d] - sDecodeKey);
        }

        // Rotates left by rotation. Example: length 4, rotation 1 turns [a,b,c,d] into [b,c,d,a].
        // A rotation above length makes arraycopy throw.
        if (rotation > 0) {
            char[] cbuf = new char[length];
            System.arraycopy(buffer, 0, cbuf, 0, length);
            System.arraycopy(cbuf, 0, buffer, length - rotation, rotation);
            System.arraycopy(cbuf, rotation, buffer, 0, length - rotation);
        }

        // Reversal runs after rotation, so [b,c,d,a] becomes [a,d,c,b]; swapping the two steps
        // changes the result.
        if (flip) {
            char[] reversed = new char[length];
            for (int d = 0; d < reversed.length; d++) {
                reversed[d] = buffer[buffer.length - d - 1];
            }
            buffer = reversed;
        }

        return new String(buffer);
    }

    /**
     * Subtracted from every char in decodeString, so changing it changes every listener key,
     * config key and message built through that method.
     */
    private static int sDecodeKey = 12;
}
