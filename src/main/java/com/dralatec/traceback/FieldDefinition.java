package com.dralatec.traceback;

import java.util.List;

/**
 * Describes the fields a reflective search looks for.
 */
public interface FieldDefinition {

    Class getTypeToFind();

    int getSkipFields();

    boolean shouldSearchForExactType();

    int getModifiersToInclude();

    int getModifiersToExclude();

    boolean shouldSearchInSuperclass();

    int getSuperLevelLimit();

    List<Class> getTypesToIgnore();
}
