package com.dralatec.traceback.integrations;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

// The integration tests reach the SDK's package-private parts as the SDK itself joins them
public final class Reflection {

    private Reflection() {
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
}
