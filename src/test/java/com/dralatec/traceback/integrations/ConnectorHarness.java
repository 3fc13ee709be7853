package com.dralatec.traceback.integrations;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.events.AdEventHandler;
import com.dralatec.traceback.events.ConnectorManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

// The integration tests reach the SDK's package-private parts as the SDK itself joins them
public final class ConnectorHarness {

    private ConnectorHarness() {
    }

    public static Object call(Object owner, String method) throws Exception {
        Method target = owner.getClass().getDeclaredMethod(method);
        target.setAccessible(true);
        return target.invoke(owner);
    }

    public static Object create(String eventsClass, Object... args) throws Exception {
        Constructor<?> constructor = Class.forName("com.dralatec.traceback.events." + eventsClass)
                .getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    public static Object read(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Handler connectorHandler(Object connectorManager) throws Exception {
        return ((IAgent) read(connectorManager, "agent")).getConnectorHandler();
    }

    // Lets the main thread (moving its clock, so that frames come) and the connector thread run what was posted to them
    public static void settle(Object connectorManager) throws Exception {
        for (int round = 0; round < 4; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            CountDownLatch done = new CountDownLatch(1);
            connectorHandler(connectorManager).post(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    // Creates and starts the connector the way the SDK's start does it for a registry key
    public static Object startConnector(Object connectorManager, Class<?> type, String key, Context context)
            throws Exception {
        Runnable loader = (Runnable) create("ConnectorLoader", connectorManager, type.getName(), context, key,
                new ArrayList<String>());
        loader.run();
        // taken at once: the SDK's own start, when it is still finishing, lets go of the states (releaseStates)
        Object state = ((Map<?, ?>) call(connectorManager, "getStateMap")).get(key);
        Object connector = read(state, "connector");
        settle(connectorManager);
        if (!((List<?>) call(connectorManager, "getConnectors")).contains(connector)) {
            // ConnectorSetup stops at its SDK version check (compareVersions' separator is a hidden string):
            // start the connector as ConnectorSetup hands it on
            connectorHandler(connectorManager)
                    .post((Runnable) create("ConnectorStart", create("ConnectorSetup", loader, connector, state)));
            settle(connectorManager);
        }
        return connector;
    }

    // Calls the local event that the integration registered for the event (the core names it by a hidden suffix)
    @SuppressWarnings("unchecked")
    public static void fire(Object connectorManager, AdEventHandler integration, String event, JSONObject data,
                            Object... args) throws Exception {
        Field field = AdEventHandler.class.getDeclaredField("mEventListeners");
        field.setAccessible(true);
        Map<String, LocalEvent> listeners = (Map<String, LocalEvent>) field.get(integration);
        String key = null;
        for (String registered : listeners.keySet()) {
            if (registered.startsWith(event) && (key == null || registered.length() < key.length())) {
                key = registered;
            }
        }
        listeners.get(key).onEvent(data, args);
        settle(connectorManager);
    }

    // Records the app's ad callbacks as "displayed TYPE" / "closed TYPE" and each engine event as "type data"
    public static void recordAdsAndEvents(ConnectorManager manager, final List<String> appCallbacks,
                                          final List<String> engineEvents) {
        manager.addAdListener(new AdListener() {
            @Override
            public void adDisplayed(String provider, Advertising.AdType adType) {
                appCallbacks.add("displayed " + adType);
            }

            @Override
            public void adClosed(String provider, Advertising.AdType adType) {
                appCallbacks.add("closed " + adType);
            }
        });
        manager.getReporter().addExpander(new ConnectorEventExpander() {
            @Override
            public JSONObject getDataToExpand(String type, JSONObject data) {
                synchronized (engineEvents) {
                    engineEvents.add(type + " " + data);
                }
                return null;
            }
        });
    }

    // The recorded events whose text holds the given text
    public static int count(List<?> events, String text) {
        int count = 0;
        synchronized (events) {
            for (Object event : events) {
                if (event.toString().contains(text)) {
                    count++;
                }
            }
        }
        return count;
    }

    // The connector's ad listener of the given kind
    // The classes of the listeners that the connector's initialize() added
    public static List<Class<?>> listenerKinds(Object connector) throws Exception {
        List<Class<?>> kinds = new ArrayList<>();
        for (Object listener : (List<?>) read(connector, "adListeners")) {
            kinds.add(listener.getClass());
        }
        return kinds;
    }

    public static <T> T listener(Object connector, Class<T> type) throws Exception {
        for (Object listener : (List<?>) read(connector, "adListeners")) {
            if (type.isInstance(listener)) {
                return type.cast(listener);
            }
        }
        throw new AssertionError(type);
    }
}
