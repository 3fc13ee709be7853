/*
 * Gives connectors one object through which they reach a dedicated background thread, the ad event
 * tracker and a set of JSON, URL, view and reflection helpers, most of which forward straight to
 * static utilities. The constructor starts a HandlerThread and wraps its looper in a handler, so
 * work posted through getConnectorHandler runs in order on that one thread until shutdown quits
 * it. Reflection lookups share one FieldFinder instance, while the object-field search builds its
 * finder lazily under the instance lock.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.ViewFilter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent that the connector manager hands to its connectors: it owns the connector thread and
 * the ad event tracker, and gives the connectors the SDK's JSON, URL, reflection and view helpers.
 */
final class AgentImpl implements IAgent {

    /**
     * Started once in the constructor and never restarted; after shutdown the handler built on its
     * looper no longer runs newly posted tasks.
     */
    private final HandlerThread connectorThread;
    private final Handler connectorHandler;
    private final AdEventTracker adEventTracker;
    private final FieldFinder fieldFinder = new FieldFinder();
    /**
     * Created on first use inside the synchronized getObjectField, so every access to it happens
     * under this agent's lock.
     */
    private ObjectFieldFinder objectFieldFinder;

    AgentImpl(Context context, ValueLoader valueLoader, EventEngine eventEngine, SyncManager syncManager) {
        connectorThread = new HandlerThread(AgentImpl.class.getSimpleName());
        // The thread must be started before getLooper is called, since getLooper returns null for
        // a thread that is not alive.
        connectorThread.start();
        connectorHandler = new Handler(connectorThread.getLooper());
        // Unlike the connector handler, the tracker gets a handler on the main looper, so whatever
        // it posts there runs on the UI thread.
        adEventTracker = new AdEventTracker(context, new Handler(Looper.getMainLooper()), eventEngine,
                syncManager);
    }

    @Override
    public AdEventTracker getAdEventSender() {
        return adEventTracker;
    }

    @Override
    public Handler getConnectorHandler() {
        return connectorHandler;
    }

    // Stops the connector thread once the tasks already posted to it have run
    @Override
    public void shutdown() {
        connectorThread.quitSafely();
    }

    @Override
    public void setupFrameListener(FrameListener listener) {
        // Listeners go to the process-wide FrameDispatcher singleton rather than to this agent,
        // and shutdown does not remove them.
        FrameDispatcher.getInstance().addFrameListener(listener);
    }

    @Override
    public void removeFrameListener(FrameListener listener) {
        FrameDispatcher.getInstance().removeFrameListener(listener);
    }

    @Override
    public JSONObject copyJSONObject(JSONObject json) {
        return JsonUtils.copyJson(json);
    }

    @Override
    public JSONObject copyJSONObject(JSONObject json, boolean withoutId) {
        return JsonUtils.copyJsonWithoutId(json, withoutId);
    }

    @Override
    public void copyJSONEntries(JSONObject target, JSONObject source) {
        JsonUtils.mergeJson(target, source);
    }

    @Override
    public void copyJSONEntries(JSONObject target, JSONObject source, boolean withoutId) {
        JsonUtils.mergeJsonWithoutId(target, source, withoutId);
    }

    @Override
    public String getFirstKey(JSONObject object, JSONArray keys) {
        return JsonUtils.findFirstExistingKey(object, keys);
    }

    @Override
    public String getFirstRegexMatch(String value, JSONArray patterns) {
        return UrlUtils.findFirstMatch(value, patterns);
    }

    @Override
    public boolean matchesOne(String value, JSONArray patterns) {
        return JsonUtils.matchesAnyPattern(value, patterns);
    }

    @Override
    public String getFirstQueryParam(String url, JSONArray names) {
        return UrlUtils.findFirstValue(url, names);
    }

    @Override
    public String getQueryParameter(String url, String name) {
        return UrlUtils.getQueryParam(url, name);
    }

    @Override
    public String extractPackageNameFromString(String value) {
        return UrlUtils.matchKnownPattern(value);
    }

    @Override
    public int versionCompare(String first, String second) {
        return UrlUtils.compareVersions(first, second);
    }

    @Override
    public long currentTimeInMilis() {
        return UrlUtils.getCurrentTimeMillis();
    }

    @Override
    public Activity getCurrentActivity() {
        return ActivityTracker.getInstance().getCurrentActivity();
    }

    // The WebView at the index (from the end when negative) among those the filter keeps in the activity
    @Override
    public WebView getAdWebViewFromActivity(Activity activity, int index, ViewFilter filter) {
        // No activity or no window gives null before any view traversal.
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        List<WebView> webViews = new ArrayList<WebView>();
        // Walks the decor view tree depth-first in child order, so the list follows layout order
        // from the root.
        collectWebViews(activity.getWindow().getDecorView(), filter, webViews);
        // A negative index counts from the end: with three kept WebViews, index -1 gives position
        // 2, while index -4 gives -1, which fails the range check and returns null, as does any
        // index of 3 or more.
        int position = index < 0 ? webViews.size() + index : index;
        return position >= 0 && position < webViews.size() ? webViews.get(position) : null;
    }

    /**
     * Preorder recursion: a view is tested before its children, and a null filter keeps every
     * WebView; a WebView is also a ViewGroup, so its children are searched too.
     */
    static void collectWebViews(View view, ViewFilter filter, List<WebView> webViews) {
        if (view instanceof WebView && (filter == null || filter.shouldKeep(view))) {
            webViews.add((WebView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWebViews(group.getChildAt(i), filter, webViews);
            }
        }
    }

    @Override
    public View.OnClickListener getOnClickListener(View view) {
        return ListenerAccessor.getClickListener(view);
    }

    @Override
    public MediaPlayer getMediaPlayer(VideoView videoView) {
        try {
            // Reads the first MediaPlayer-typed field declared on VideoView from the given
            // instance; any exception becomes null, and a missing field or null value also gives
            // null because the default passed is null.
            return (MediaPlayer) getObject(VideoView.class, videoView,
                    createFieldDefBuilder().setTypeToFind(MediaPlayer.class).build(), null);
        } catch (Exception e) {
            return null;
        }
    }

    // The value of the first field of the definition in the type, read from the object (static when null)
    @Override
    public Object getObject(Class type, Object object, FieldDefinition field, Object defaultValue)
            throws Exception {
        // A missing field gives the default instead of an exception, but found.get can still
        // throw, for example IllegalAccessException, and that reaches the caller.
        Field found = fieldFinder.findField(type, field);
        if (found == null) {
            return defaultValue;
        }
        Object value = found.get(object);
        // A field holding null also falls back to the default.
        return value != null ? value : defaultValue;
    }

    @Override
    public FieldDefinitionBuilder createFieldDefBuilder() {
        return FieldFinder.createFieldDefinitionBuilder();
    }

    @Override
    public Field getField(Class type, FieldDefinition definition) {
        return fieldFinder.findField(type, definition);
    }

    @Override
    public Field[] getFields(Object object, boolean searchInSuperclass) {
        // Fields come from the object's runtime class, so a null object throws
        // NullPointerException here.
        return FieldFinder.getAllFields(object.getClass(), searchInSuperclass, -1);
    }

    @Override
    public List<Field> getFields(Class type, FieldDefinition definition) {
        return fieldFinder.findFields(type, definition);
    }

    @Override
    public Field getFirstFieldOfType(Object instanceOrClass, Class fieldType) {
        // Accepts a Class or an instance; an instance is searched through its runtime class, and
        // each overload below builds a fresh definition and goes through getField, so all share
        // FieldFinder's matching rules.
        Class type = instanceOrClass instanceof Class ? (Class) instanceOrClass : instanceOrClass.getClass();
        return getField(type, createFieldDefBuilder().setTypeToFind(fieldType).build());
    }

    @Override
    public Field getFirstFieldOfType(Class type, Class fieldType, boolean exactType) {
        return getField(type, createFieldDefBuilder().setTypeToFind(fieldType)
                .searchForExactType(exactType).build());
    }

    @Override
    public Field getFirstFieldOfType(Class type, Class fieldType, int skipFields) {
        return getField(type, createFieldDefBuilder().setTypeToFind(fieldType).skipFields(skipFields).build());
    }

    @Override
    public Field getFirstFieldOfType(Class type, Class fieldType, int modifiersToInclude, int skipFields) {
        return getField(type, createFieldDefBuilder().setTypeToFind(fieldType)
                .addModifiersToInclude(modifiersToInclude).skipFields(skipFields).build());
    }

    @Override
    public Field getFirstFieldWithPrefix(Class type, String typeNamePrefix) {
        return fieldFinder.findFieldByTypeName(type, typeNamePrefix);
    }

    @Override
    public String getFirstString(Object instanceOrClass, String regex) {
        // A Class argument is searched for static String fields matching the regex; anything else
        // is read as an instance.
        if (instanceOrClass instanceof Class) {
            return FieldFinder.findStaticStringField((Class) instanceOrClass, regex);
        }
        return FieldFinder.findStringFieldValue(instanceOrClass, regex);
    }

    @Override
    public synchronized ObjectField getObjectField(Object root, ObjectFieldChecker checker, FieldGetter getter,
                                                   List<String> packageFilters, int depth) {
        // Lazy creation is race-free because the method is synchronized; the search itself also
        // runs under the lock, so concurrent callers take turns.
        if (objectFieldFinder == null) {
            objectFieldFinder = new ObjectFieldFinder();
        }
        return objectFieldFinder.find(root, checker, getter, packageFilters, depth, false);
    }

    @Override
    public void sendErrorForIntegration(String tag, String message, String integration, Throwable e) {
        ErrorLogger.logWithCaller(tag, message, integration, e);
    }

    @Override
    public void sendErrorForIntegration(String tag, String message, String integration, Throwable e,
                                        JSONObject extra) {
        // Same as the overload above, but also hands the extra JSON to the error logger.
        ErrorLogger.logWithJson(tag, message, integration, e, extra);
    }
}
