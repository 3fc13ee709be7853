/*
 * Reaches Android framework internals by reflection: the click and touch listeners a View stores
 * in its listener info, the scroll listener field of AbsListView, and the list of window root
 * views held by WindowManagerGlobal. Each accessor catches every exception and answers null or an
 * empty list, so callers never see a reflection failure. Only the window lookup is cached, in two
 * statics set on first use.
 */
package com.dralatec.traceback.events;

import android.view.View;
import android.widget.AbsListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads, by reflection on the Android framework, the listeners that a view holds and the root views
 * of the app's windows.
 */
final class ListenerAccessor {

    private ListenerAccessor() {
    }

    /**
     * Both getters go through getListener, so a null result does not tell a view with no listener
     * from one whose fields could not be read.
     */
    static View.OnClickListener getClickListener(View view) {
        return (View.OnClickListener) getListener(view, "mOnClickListener");
    }

    static View.OnTouchListener getTouchListener(View view) {
        return (View.OnTouchListener) getListener(view, "mOnTouchListener");
    }

    /**
     * Returns the field made accessible, so callers can read it from any AbsListView; null when
     * the lookup fails.
     */
    static Field getScrollListenerField() {
        try {
            Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            return null;
        }
    }

    // Looked up once: the views are read on every frame
    private static Object windowManagerGlobal;
    private static volatile Field viewsField;

    // The root views of the windows that the app shows now
    static List<View> getViews() {
        try {
            // viewsField is assigned last, after windowManagerGlobal, so a thread that sees the
            // volatile field set also sees the instance; two threads racing here both do the
            // lookup and store equal values.
            if (viewsField == null) {
                Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
                windowManagerGlobal = globalClass.getMethod("getInstance").invoke(null);
                Field field = globalClass.getDeclaredField("mViews");
                field.setAccessible(true);
                viewsField = field;
            }
            // The copy is made inside the lock on the global instance, and the caller gets a list
            // of its own that later framework changes do not touch.
            synchronized (windowManagerGlobal) {
                return new ArrayList<View>((List<View>) viewsField.get(windowManagerGlobal));
            }
        } catch (Exception e) {
            // Any failure, such as the class or field being absent on this platform version,
            // yields an empty list.
            return new ArrayList<View>();
        }
    }

    private static Object getListener(View view, String name) {
        try {
            // Unlike getViews, nothing is cached here: the field is looked up and made accessible
            // on every call.
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) {
                return null;
            }
            Field listenerField = info.getClass().getDeclaredField(name);
            listenerField.setAccessible(true);
            return listenerField.get(info);
        } catch (Exception e) {
            return null;
        }
    }
}
