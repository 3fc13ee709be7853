/*
 * Holds the settings for a field search and exposes them read-only through the FieldDefinition
 * getters. The settings are the type to find, how many matches to skip, exact-type matching,
 * include and exclude modifier masks, superclass search depth and types to ignore. Values arrive
 * either all at once through configure or step by step through the nested builder, which writes
 * straight into one instance's fields. Both configure and the builder's reset start from the
 * defaults that resetFields sets.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.util.ArrayList;
import java.util.List;

public final class FieldSearchConfig implements FieldDefinition {
    private Class typeToFind;
    private int skipFields;
    private boolean exactType;
    private int modifiersToInclude;
    private int modifiersToExclude;
    private boolean searchInSuperclass;
    private int superLevelLimit;
    /**
     * Only the builder's addTypeToIgnore adds to this list, and the getter hands out this same
     * list object.
     */
    private List<Class> typesToIgnore = new ArrayList();

    public FieldSearchConfig() {
        this.resetFields();
    }

    /**
     * Exact-type matching is on, every number is zero and superclass search is off. The list is
     * cleared in place rather than replaced, so references already taken from getTypesToIgnore see
     * it empty.
     */
    final void resetFields() {
        this.typeToFind = null;
        this.skipFields = 0;
        this.exactType = true;
        this.modifiersToInclude = 0;
        this.modifiersToExclude = 0;
        this.searchInSuperclass = false;
        this.superLevelLimit = 0;
        this.typesToIgnore.clear();
    }

    /**
     * Resetting first empties the ignore list, and configure offers no way to refill it.
     */
    public final void configure(Class typeToFind, int skipFields, boolean exactType, int modifiersToInclude, int modifiersToExclude, boolean searchInSuperclass, int superLevelLimit) {
        this.resetFields();
        this.typeToFind = typeToFind;
        this.skipFields = skipFields;
        this.exactType = exactType;
        this.modifiersToInclude = modifiersToInclude;
        this.modifiersToExclude = modifiersToExclude;
        this.searchInSuperclass = searchInSuperclass;
        this.superLevelLimit = superLevelLimit;
    }

    @Override
    public final Class getTypeToFind() {
        return this.typeToFind;
    }

    @Override
    public final int getSkipFields() {
        return this.skipFields;
    }

    @Override
    public final boolean shouldSearchForExactType() {
        return this.exactType;
    }

    @Override
    public final int getModifiersToInclude() {
        return this.modifiersToInclude;
    }

    @Override
    public final int getModifiersToExclude() {
        return this.modifiersToExclude;
    }

    @Override
    public final boolean shouldSearchInSuperclass() {
        return this.searchInSuperclass;
    }

    @Override
    public final int getSuperLevelLimit() {
        return this.superLevelLimit;
    }

    @Override
    public final List<Class> getTypesToIgnore() {
        return this.typesToIgnore;
    }

    /**
     * build returns the single instance made in the constructor, not a copy, so setter calls after
     * build change the definition already returned.
     */
    public static final class FieldSearchConfigBuilder implements FieldDefinitionBuilder {
        private FieldSearchConfig definition;

        public FieldSearchConfigBuilder() {
            this.definition = new FieldSearchConfig();
        }

        @Override
        public final FieldDefinitionBuilder setTypeToFind(Class type) {
            this.definition.typeToFind = type;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder skipFields(int count) {
            this.definition.skipFields = count;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder searchForExactType(boolean exactType) {
            this.definition.exactType = exactType;
            return this;
        }

        /**
         * Bits are ORed in, so calls accumulate: adding 1 then 8 leaves 9. The exclude mask works
         * the same way, and only reset clears either mask.
         */
        @Override
        public final FieldDefinitionBuilder addModifiersToInclude(int modifiers) {
            this.definition.modifiersToInclude |= modifiers;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder addModifiersToExclude(int modifiers) {
            this.definition.modifiersToExclude |= modifiers;
            return this;
        }

        /**
         * Stores -1 as the level limit, unlike reset's 0 and unlike the overload below, which
         * takes the limit from the caller.
         */
        @Override
        public final FieldDefinitionBuilder searchInSuperclass(boolean searchInSuperclass) {
            this.definition.searchInSuperclass = searchInSuperclass;
            this.definition.superLevelLimit = -1;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder searchInSuperclass(boolean searchInSuperclass, int superLevelLimit) {
            this.definition.searchInSuperclass = searchInSuperclass;
            this.definition.superLevelLimit = superLevelLimit;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder addTypeToIgnore(Class type) {
            this.definition.typesToIgnore.add(type);
            return this;
        }

        @Override
        public final FieldDefinitionBuilder reset() {
            this.definition.resetFields();
            return this;
        }

        @Override
        public final FieldDefinition build() {
            return this.definition;
        }
    }
}
