/*
 * Lists what an integration's ad listener offers: its connector, context and agent; setup and
 * removal of activity, window-view, view and frame listeners; ad handlers for each listener kind;
 * event sending and registration; running or posting SafeRunnables on the main or connector
 * thread; utils JS calls; remote config lookups; replacement of view and media player listeners;
 * and reflective reads driven by FieldDefinitions.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The API a connector's ad listener offers to its integration code.
 */
public interface IConnectorAdListener {

    void setupListeners();

    void register();

    void destroy();

    DralatecConnector getConnector();

    Context getContext();

    IAgent getAgent();

    void addEventExpander(ConnectorEventExpander eventExpander);

    /**
     * Each listener setup that takes sessionDetails is paired with a remove method taking the same
     * JSON. The ad-handler setups further down are undone instead by a clear method that takes no
     * arguments.
     */
    void setupActivityListener(JSONObject sessionDetails);

    void removeActivityListener(JSONObject sessionDetails);

    void setupWindowViewListener(JSONObject sessionDetails);

    void removeWindowViewListener(JSONObject sessionDetails);

    void setupViewListeners(JSONObject sessionDetails);

    void setupViewListeners(JSONObject sessionDetails, ViewFilter filter);

    void removeViewListeners(JSONObject sessionDetails);

    void setupFrameListener(FrameListener f);

    void removeFrameListener(FrameListener f);

    void setupActivityAdHandler(JSONObject sessionDetails, IActivityAdListener l);

    /**
     * Every ad-handler setup accepts one or two listeners of its kind. The view variants can also
     * take a ViewFilter.
     */
    void setupActivityAdHandler(JSONObject sessionDetails, IActivityAdListener l1, IActivityAdListener l2);

    void clearActivityAdHandlers();

    void setupWindowViewAdHandler(JSONObject sessionDetails, IWindowViewAdListener l);

    void setupWindowViewAdHandler(JSONObject sessionDetails, IWindowViewAdListener l1, IWindowViewAdListener l2);

    void clearWindowViewAdHandlers();

    void setupViewAdsHandler(JSONObject sessionDetails, IViewAdListener l);

    void setupViewAdsHandler(JSONObject sessionDetails, IViewAdListener l1, IViewAdListener l2);

    void setupViewAdsHandler(JSONObject sessionDetails, IViewAdListener l, ViewFilter filter);

    void setupViewAdsHandler(JSONObject sessionDetails, IViewAdListener l1, IViewAdListener l2, ViewFilter filter);

    void clearViewAdsHandlers();

    JSONObject getCurrentJson();

    void setCurrentJson(JSONObject json);

    void sendEvent(String eventName, JSONObject eventJson);

    /**
     * Takes an event name, such as the EVENT_ constants in LocalEventConsts, and a LocalEvent
     * whose onEvent receives the data. The method below it is the main-thread variant.
     */
    void registerForEvent(String event, LocalEvent listener);

    void registerForEventOnMainThread(String event, LocalEvent listener);

    void onCallbackReceived(CallbackSafeRunnable callbackRunnable);

    /**
     * The flag chooses whether the callback runs on the integration's thread.
     */
    void onCallbackReceived(CallbackSafeRunnable callbackRunnable, boolean runInIntegrationThread);

    void runOnMainThread(SafeRunnable runnable);

    /**
     * For each thread there is an immediate run, a post, and a post with a delay. The main thread
     * has two delayed-post methods with the same signature.
     */
    void postOnMainThread(SafeRunnable runnable);

    void postDeplayedOnMainThread(SafeRunnable runnable, long delay);

    void postDelayedOnMainThread(SafeRunnable runnable, long delay);

    void runOnConnectorThread(SafeRunnable runnable);

    void postOnConnectorThread(SafeRunnable runnable);

    void postDelayedOnConnectorThread(SafeRunnable runnable, long delay);

    /**
     * On the connector, the matching invokeUtilsJsFunction passes the function name to the
     * callback's onError when no utils JS was loaded, so callers must handle that path.
     */
    String getWebViewJs();

    void callUtilsJsFunction(JsCallback callback, String functionName, Object... args);

    JSONObject getRemoteConfig();

    /**
     * Each remote config section has a JSON getter and an array getter by name. The helpers below
     * take such a name where IAgent's counterparts take a JSONArray.
     */
    JSONObject getConfigRegexJson();

    JSONArray getConfigRegexArray(String name);

    JSONObject getConfigQueryParamsJson();

    JSONArray getConfigQueryParamArray(String name);

    JSONObject getConfigKeysJson();

    JSONArray getConfigKeyArray(String name);

    String getFirstValueForArrayKey(JSONObject object, String key);

    String getFirstMatchForRegexArrayKey(String query, String key);

    boolean matchesOneFromRegexJson(String match, String key);

    String getFirstQueryParamForArrayKey(String url, String name);

    /**
     * Each replace method takes a view or a MediaPlayer plus the new listener.
     */
    void replaceOnClickListener(View view, View.OnClickListener clickListener);

    void replaceOnTouchListener(View view, View.OnTouchListener touchListener);

    void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener);

    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener);

    void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener);

    void replaceOnMediaPreparedListener(MediaPlayer player, MediaPlayer.OnPreparedListener listener);

    void replaceOnMediaInfoListener(MediaPlayer player, MediaPlayer.OnInfoListener onInfoListener);

    MediaPlayer getMediaPlayer(VideoView videoView);

    <T> T getObject(Class type, FieldDefinition field);

    <T> T getObject(Class type, FieldDefinition field, T defaultValue);

    <T> T getObject(Class type, Object object, FieldDefinition field);

    <T> T getObject(Class type, Object object, FieldDefinition field, T defaultValue);
}
