package com.dralatec.traceback;

import java.lang.reflect.Field;

/**
 * A field bound to the object that holds it.
 */
public interface ObjectField<T> {

    T getValue();

    void setValue(T value);

    Field getField();
}
