/*
 * Builds a FieldDefinition step by step. Each setter returns the builder so calls can chain,
 * reset() starts over, and build() yields a definition whose getters match these settings.
 */
package com.dralatec.traceback;

public interface FieldDefinitionBuilder {

    FieldDefinitionBuilder setTypeToFind(Class type);

    FieldDefinitionBuilder skipFields(int count);

    FieldDefinitionBuilder searchForExactType(boolean exactType);

    FieldDefinitionBuilder addModifiersToInclude(int modifiers);

    FieldDefinitionBuilder addModifiersToExclude(int modifiers);

    FieldDefinitionBuilder searchInSuperclass(boolean searchInSuperclass);

    /**
     * This form also sets the superclass level limit.
     */
    FieldDefinitionBuilder searchInSuperclass(boolean searchInSuperclass, int superLevelLimit);

    FieldDefinitionBuilder addTypeToIgnore(Class type);

    FieldDefinitionBuilder reset();

    FieldDefinition build();
}
