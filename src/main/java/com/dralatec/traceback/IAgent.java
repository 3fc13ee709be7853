/*
 * Lists the services that connectors get from the SDK: the ad event tracker and the connector
 * handler, frame listeners, JSON copying and matching helpers, the current activity and its ad
 * WebViews, reflective field lookups, and error reports for integrations.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dralatec.traceback.events.AdEventTracker;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The services the SDK offers to its connectors.
 */
public interface IAgent {

    AdEventTracker getAdEventSender();

    Handler getConnectorHandler();

    void shutdown();

    void setupFrameListener(FrameListener listener);

    void removeFrameListener(FrameListener listener);

    JSONObject copyJSONObject(JSONObject json);

    JSONObject copyJSONObject(JSONObject json, boolean withId);

    void copyJSONEntries(JSONObject target, JSONObject source);

    void copyJSONEntries(JSONObject target, JSONObject source, boolean withId);

    /**
     * In these helpers each JSONArray holds candidates (keys, patterns or names) that are set
     * against one object, value or URL.
     */
    String getFirstKey(JSONObject object, JSONArray keys);

    String getFirstRegexMatch(String value, JSONArray patterns);

    boolean matchesOne(String value, JSONArray patterns);

    String getFirstQueryParam(String url, JSONArray names);

    String getQueryParameter(String url, String name);

    String extractPackageNameFromString(String value);

    int versionCompare(String first, String second);

    long currentTimeInMilis();

    Activity getCurrentActivity();

    WebView getAdWebViewFromActivity(Activity activity, int index, ViewFilter filter);

    View.OnClickListener getOnClickListener(View view);

    MediaPlayer getMediaPlayer(VideoView videoView);

    /**
     * Declares Exception, so every caller must catch or pass on a failed reflective read.
     */
    Object getObject(Class type, Object object, FieldDefinition field, Object defaultValue) throws Exception;

    /**
     * The builder returned here yields the FieldDefinition that getObject, getField and getFields
     * take.
     */
    FieldDefinitionBuilder createFieldDefBuilder();

    Field getField(Class type, FieldDefinition definition);

    Field[] getFields(Object object, boolean searchInSuperclass);

    List<Field> getFields(Class type, FieldDefinition definition);

    Field getFirstFieldOfType(Object instanceOrClass, Class fieldType);

    Field getFirstFieldOfType(Class type, Class fieldType, boolean exactType);

    Field getFirstFieldOfType(Class type, Class fieldType, int skipFields);

    Field getFirstFieldOfType(Class type, Class fieldType, int modifiersToInclude, int skipFields);

    Field getFirstFieldWithPrefix(Class type, String typeNamePrefix);

    String getFirstString(Object instanceOrClass, String regex);

    /**
     * Takes an ObjectFieldChecker to test candidate ObjectFields, a FieldGetter to supply each
     * object's fields, package filters and a depth.
     */
    ObjectField getObjectField(Object root, ObjectFieldChecker checker, FieldGetter getter,
                               List<String> packageFilters, int depth);

    void sendErrorForIntegration(String tag, String message, String integration, Throwable e);

    /**
     * Same as the overload above, with an extra JSON object sent along.
     */
    void sendErrorForIntegration(String tag, String message, String integration, Throwable e,
                                 JSONObject extra);
}
