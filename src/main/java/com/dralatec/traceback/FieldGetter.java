/*
 * Supplies the reflective fields to inspect for a given object.
 */
package com.dralatec.traceback;

import java.lang.reflect.Field;

public interface FieldGetter {

    Field[] get(Object object);
}
