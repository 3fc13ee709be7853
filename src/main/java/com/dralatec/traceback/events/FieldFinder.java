/*
 * Finds fields by reflection and uses them to read values or to splice extra listeners into views
 * and media players. The findField and findFields paths hand a FieldDefinition to a FieldFilter
 * and run collectMatchingFields over the fields chosen by getFieldsForDefinition, which draws on
 * getAllFields, concatFields and distinctFields when superclasses are searched. The scratch
 * objects searchOptions, definitionFilter and foundFields are touched only while
 * FieldSearchLock.class is held, a lock shared by every FieldFinder. The listener helpers leave a
 * listener alone if it is already their wrapper type, and otherwise install a wrapper holding the
 * old and new listeners.
 */
package com.dralatec.traceback.events;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AbsListView;
import android.widget.VideoView;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

public final class FieldFinder {
    private static int stateA = 1;
    private static int stateB = 0;
    /**
     * Key passed to CharCipher.apply and mixed into every char after the first four in
     * decodeString.
     */
    private static long salt = -3355032360854969364L;
    /**
     * Reused by the eight-argument findField and reconfigured on each call, so it must only be
     * used under the FieldSearchLock class lock.
     */
    private FieldSearchConfig searchOptions;
    /**
     * Reused by collectFields; setDefinition resets its skip count before each search.
     */
    private FieldFilter definitionFilter;
    /**
     * Scratch list shared by findField and findFieldByTypeName; it is cleared before each search
     * and only its first element is handed out.
     */
    private List<Field> foundFields;
    /**
     * Reused by isViewVisible so no Rect is allocated per call.
     */
    private Rect hitRect = new Rect();

    /**
     * Passing a null instance means only static String fields can be read, because Field.get on an
     * instance field with null throws, and that exception is swallowed by the loop.
     */
    public static String findStaticStringField(Class searchClass, String searchValue) {
        stateA = (stateB + 7) % 128;
        String value = searchStringField(null, searchClass, searchValue);
        int i = stateB + 101;
        stateA = i % 128;
        if (i % 2 == 0) {
            ((FieldFinder) null).baseHashCode();
        }
        return value;
    }

    /**
     * Only fields declared by the runtime class of instance are searched, not those inherited from
     * superclasses.
     */
    public static String findStringFieldValue(Object instance, String searchValue) {
        stateA = (stateB + 53) % 128;
        String value = searchStringField(instance, instance.getClass(), searchValue);
        stateA = (stateB + 93) % 128;
        return value;
    }

    /**
     * Returns the first non-null String field, in getDeclaredFields order, whose whole value
     * matches the regex. For example, pattern "ab.*" accepts "abc" but not "xabc". If the pattern
     * itself is invalid, every field throws, is skipped, and the result is null.
     */
    private static String searchStringField(Object instance, Class searchClass, String searchValue) {
        Field[] declaredFields = searchClass.getDeclaredFields();
        int i = 0;
        while (i < declaredFields.length) {
            if (declaredFields[i].getType().equals(String.class)) {
                declaredFields[i].setAccessible(true);
                try {
                    String value = (String) declaredFields[i].get(instance);
                    if (value != null) {
                        stateB = (stateA + 49) % 128;
                        if (Pattern.compile(searchValue).matcher(value).matches()) {
                            return value;
                        }
                    }
                    stateA = (stateB + 113) % 128;
                } catch (Exception e) {
                    // Fields that cannot be read or matched are skipped
                }
            }
            i++;
            stateA = (stateB + 33) % 128;
        }
        return null;
    }

    /**
     * Matches on a case-insensitive prefix of the fully qualified type name: "android.media"
     * matches a field of type android.media.MediaPlayer. This anonymous filter has no definition,
     * so getFieldsForDefinition searches only the fields declared by searchClass.
     */
    public final Field findFieldByTypeName(Class searchClass, final String typeName) {
        FieldFilter fieldFilter = new FieldFilter() {
            @Override
            public final boolean matches(Field candidate) {
                return candidate.getType().getName().toLowerCase().startsWith(typeName.toLowerCase());
            }
        };
        Field field;
        // Java monitors are reentrant, so holding this lock and then entering it again inside
        // collectFields cannot deadlock.
        synchronized (FieldSearchLock.class) {
            if (foundFields == null) {
                foundFields = new ArrayList<>();
            }
            foundFields.clear();
            collectMatchingFields(searchClass, fieldFilter, foundFields);
            if (foundFields.isEmpty()) {
                return null;
            }
            field = foundFields.get(0);
        }
        return field;
    }

    /**
     * All criteria are written into the shared searchOptions. The lock keeps a concurrent call
     * from reconfiguring it before this search ends.
     */
    public final <T> Field findField(Class searchClass, Class<T> fieldType, int skipFields, boolean searchForExactType, int modifiersToInclude, int modifiersToExclude, boolean searchInSuperclass, int superLevelLimit) {
        Field field;
        synchronized (FieldSearchLock.class) {
            if (searchOptions == null) {
                searchOptions = new FieldSearchConfig();
            }
            searchOptions.configure(fieldType, skipFields, searchForExactType, modifiersToInclude, modifiersToExclude, searchInSuperclass, superLevelLimit);
            field = findField(searchClass, searchOptions);
        }
        return field;
    }

    /**
     * Returns the first matching field in search order, or null when nothing matches.
     */
    public final Field findField(Class searchClass, FieldDefinition fieldDefinition) {
        Field field;
        synchronized (FieldSearchLock.class) {
            if (foundFields == null) {
                foundFields = new ArrayList<>();
            }
            foundFields.clear();
            collectFields(searchClass, fieldDefinition, foundFields);
            if (foundFields.isEmpty()) {
                return null;
            }
            field = foundFields.get(0);
        }
        return field;
    }

    /**
     * Collects into a fresh list, so the caller owns the result and later searches cannot change
     * it.
     */
    public final List<Field> findFields(Class searchClass, FieldDefinition fieldDefinition) {
        ArrayList<Field> fields = new ArrayList<>();
        collectFields(searchClass, fieldDefinition, fields);
        int i = stateB + 25;
        stateA = i % 128;
        if (i % 2 == 0) {
            int guard = 26 / 0;
        }
        return fields;
    }

    /**
     * setDefinition must run before matching because FieldFilter.matches consumes the skip count.
     * Without the reset, a second search would start with the count left over from the last one.
     */
    private void collectFields(Class searchClass, FieldDefinition fieldDefinition, List<Field> outputList) {
        synchronized (FieldSearchLock.class) {
            if (definitionFilter == null) {
                definitionFilter = new FieldFilter();
            }
            definitionFilter.setDefinition(fieldDefinition);
            collectMatchingFields(searchClass, definitionFilter, outputList);
        }
    }

    /**
     * The returned FieldSearchConfigBuilder is typed as FieldDefinitionBuilder, so callers depend
     * only on that interface.
     */
    public static FieldDefinitionBuilder createFieldDefinitionBuilder() {
        FieldSearchConfig.FieldSearchConfigBuilder builder = new FieldSearchConfig.FieldSearchConfigBuilder();
        stateA = (stateB + 97) % 128;
        return builder;
    }

    public final boolean isViewVisible(View view) {
        int i = stateB + 117;
        stateA = i % 128;
        boolean visible;
        if (i % 2 != 0) {
            view.getHitRect(this.hitRect);
            // getGlobalVisibleRect overwrites hitRect and returns true if any part of the view is
            // visible on screen.
            visible = view.getGlobalVisibleRect(this.hitRect);
        } else {
            view.getHitRect(this.hitRect);
            visible = view.getGlobalVisibleRect(this.hitRect);
            int guard = 29 / 0;
        }
        int i2 = stateB + 77;
        stateA = i2 % 128;
        if (i2 % 2 == 0) {
            int guard = 67 / 0;
        }
        return visible;
    }

    /**
     * If the current listener is already a ClickListenerWrapper, nothing changes. Repeated calls
     * therefore never nest wrappers, but a second, different listenerToAdd is not added either.
     * The existing listener may be null when the view has none.
     */
    public static void addOnClickListener(View targetView, View.OnClickListener listenerToAdd) {
        stateA = (stateB + 11) % 128;
        View.OnClickListener existingListener = ListenerAccessor.getClickListener(targetView);
        if (!(existingListener instanceof ClickListenerWrapper)) {
            targetView.setOnClickListener(new ClickListenerWrapper(existingListener, listenerToAdd));
            stateB = (stateA + 55) % 128;
        }
    }

    /**
     * Follows the same rule as addOnClickListener, using TouchListenerChain as the marker type.
     */
    public static void addOnTouchListener(View targetView, View.OnTouchListener listenerToAdd) {
        View.OnTouchListener existingListener = ListenerAccessor.getTouchListener(targetView);
        if (!(existingListener instanceof TouchListenerChain)) {
            targetView.setOnTouchListener(new TouchListenerChain(existingListener, listenerToAdd));
            stateB = (stateA + 83) % 128;
        }
        stateB = (stateA + 9) % 128;
    }

    public final void attachCompletionListener(Class searchClass, Object instance, MediaPlayer.OnCompletionListener completionListener) {
        int i = stateB + 13;
        stateA = i % 128;
        try {
            Field listenerField;
            if (i % 2 != 0) {
                // Looks for the first field whose type is exactly OnCompletionListener, declared
                // directly on searchClass and not final: the exclude mask 16 is Modifier.FINAL,
                // and the include mask 0 accepts any modifiers.
                listenerField = findField(searchClass, MediaPlayer.OnCompletionListener.class, 0, true, 0, 16, false, 0);
                if (listenerField == null) {
                    return;
                }
            } else {
                listenerField = findField(searchClass, MediaPlayer.OnCompletionListener.class, 1, true, 1, 65, false, 1);
                if (listenerField == null) {
                    return;
                }
            }
            MediaPlayer.OnCompletionListener existingListener = (MediaPlayer.OnCompletionListener) listenerField.get(instance);
            // A field that already holds a wrapper is left alone, so attaching twice does not
            // chain two wrappers.
            if (existingListener instanceof CompletionListenerWrapper) {
                return;
            }
            listenerField.set(instance, new CompletionListenerWrapper(existingListener, completionListener));
        } catch (Exception exception) {
            ErrorLogger.logError(decodeString(Placeholders.text(8)).intern(), decodeString(Placeholders.text(8)).intern(), exception, false);
            return;
        }
        stateA = (stateB + 61) % 128;
    }

    public final void attachPreparedListener(View videoView, MediaPlayer.OnPreparedListener preparedListener) {
        try {
            // The field is looked up on VideoView.class itself rather than on the view's runtime
            // class. A videoView that is not a VideoView makes Field.get throw, and that exception
            // is logged below.
            Field listenerField = findField(VideoView.class, new FieldSearchConfig.FieldSearchConfigBuilder().setTypeToFind(MediaPlayer.OnPreparedListener.class).build());
            if (listenerField != null) {
                int i = stateB + 41;
                stateA = i % 128;
                MediaPlayer.OnPreparedListener existingListener;
                boolean alreadyWrapped;
                if (i % 2 != 0) {
                    existingListener = (MediaPlayer.OnPreparedListener) listenerField.get(videoView);
                    alreadyWrapped = existingListener instanceof PreparedListenerWrapper;
                } else {
                    existingListener = (MediaPlayer.OnPreparedListener) listenerField.get(videoView);
                    alreadyWrapped = existingListener instanceof PreparedListenerWrapper;
                    ((FieldFinder) null).baseHashCode();
                }
                if (!alreadyWrapped) {
                    // The wrapper keeps the previous listener, which may be null, next to the new
                    // one, so the view's own prepared handling is not lost.
                    listenerField.set(videoView, new PreparedListenerWrapper(existingListener, preparedListener));
                    stateA = (stateB + 71) % 128;
                }
            }
        } catch (Exception exception) {
            ErrorLogger.logError(decodeString(Placeholders.text(8)).intern(), decodeString(Placeholders.text(8)).intern(), exception, false);
            return;
        }
        int i2 = stateB + 5;
        stateA = i2 % 128;
        if (i2 % 2 == 0) {
            ((FieldFinder) null).baseHashCode();
        }
    }

    /**
     * Returns null both when ListenerAccessor cannot supply the field and when reading it fails.
     */
    public static AbsListView.OnScrollListener getScrollListener(AbsListView targetView) {
        try {
            Field scrollListenerField = ListenerAccessor.getScrollListenerField();
            if (scrollListenerField != null) {
                return (AbsListView.OnScrollListener) scrollListenerField.get(targetView);
            }
        } catch (Exception e) {
            stateA = (stateB + 9) % 128;
            return null;
        }
        stateB = (stateA + 91) % 128;
        stateA = (stateB + 9) % 128;
        return null;
    }

    public static Field[] getAllFields(Class searchClass, boolean searchInSuperclass, int superLevelLimit) {
        // getFields also returns inherited public fields, so duplicates are already possible here.
        // They are removed by distinctFields.
        Field[] fields = concatFields(searchClass.getDeclaredFields(), searchClass.getFields());
        if (!searchInSuperclass) {
            return distinctFields(fields);
        }
        int i = 0;
        Class superclass = searchClass.getSuperclass();
        while (superclass != null) {
            stateA = (stateB + 117) % 128;
            // superLevelLimit counts superclasses added. A limit of 1 adds only the direct
            // superclass, and 0 adds none. A negative limit never equals i, so the walk continues
            // up to Object.
            if (i == superLevelLimit) {
                break;
            }
            stateA = (stateB + 59) % 128;
            fields = concatFields(concatFields(fields, superclass.getDeclaredFields()), superclass.getFields());
            superclass = superclass.getSuperclass();
            i++;
            stateA = (stateB + 99) % 128;
        }
        return distinctFields(fields);
    }

    // A public field comes both declared and public, and public again in each subclass: it is kept once, where it first comes
    private static Field[] distinctFields(Field[] fields) {
        return new LinkedHashSet<Field>(Arrays.asList(fields)).toArray(new Field[0]);
    }

    /**
     * Builds a new array with baseFields first and appendFields after; neither input array is
     * changed.
     */
    public static Field[] concatFields(Field[] baseFields, Field[] appendFields) {
        stateA = (stateB + 85) % 128;
        int length = baseFields.length;
        int appendLength = appendFields.length;
        Field[] fields = new Field[(length + appendLength)];
        System.arraycopy(baseFields, 0, fields, 0, length);
        System.arraycopy(appendFields, 0, fields, length, appendLength);
        int i = stateA + 15;
        stateB = i % 128;
        if (i % 2 != 0) {
            int guard = ((Object[]) null).length;
        }
        return fields;
    }

    /**
     * Appends to outputList without clearing it, so callers that reuse a list must clear it first.
     * Each accepted field is made accessible before it is added.
     */
    private static void collectMatchingFields(Class searchClass, FieldFilter fieldFilter, List<Field> outputList) {
        int step = stateA + 93;
        stateB = step % 128;
        Field[] fieldsForDefinition = getFieldsForDefinition(searchClass, fieldFilter.getDefinition());
        int length;
        if (step % 2 != 0) {
            length = fieldsForDefinition.length;
        } else {
            length = fieldsForDefinition.length;
        }
        for (int i = 0; i < length; i++) {
            int next = stateA + 105;
            stateB = next % 128;
            Field field;
            if (next % 2 != 0) {
                field = fieldsForDefinition[i];
                boolean matches = fieldFilter.matches(field);
                int guard = ((Object[]) null).length;
                if (!matches) {
                    continue;
                }
            } else {
                field = fieldsForDefinition[i];
                if (!fieldFilter.matches(field)) {
                    continue;
                }
            }
            field.setAccessible(true);
            outputList.add(field);
        }
    }

    /**
     * A null definition, or one without superclass search, yields only the fields searchClass
     * declares. Otherwise getAllFields also adds public and superclass fields up to the level
     * limit.
     */
    private static Field[] getFieldsForDefinition(Class searchClass, FieldDefinition filterDefinition) {
        int i = stateB + 29;
        stateA = i % 128;
        if (i % 2 == 0) {
            int guard = ((Object[]) null).length;
            if (filterDefinition == null) {
                return searchClass.getDeclaredFields();
            }
        } else if (filterDefinition == null) {
            return searchClass.getDeclaredFields();
        }
        if (filterDefinition.shouldSearchInSuperclass()) {
            stateB = (stateA + 123) % 128;
            return getAllFields(searchClass, filterDefinition.shouldSearchInSuperclass(), filterDefinition.getSuperLevelLimit());
        }
        return searchClass.getDeclaredFields();
    }

    private static String decodeString(String obfuscatedString) {
        char[] cA = null;
        stateA = (stateB + 119) % 128;
        if (obfuscatedString != null) {
            int i = stateB + 57;
            stateA = i % 128;
            if (i % 2 == 0) {
                cA = obfuscatedString.toCharArray();
                int guard = 15 / 0;
            } else {
                cA = obfuscatedString.toCharArray();
            }
        }
        char[] apply = CharCipher.apply(salt, cA);
        // The first four chars are the key block, the rest is XOR-decoded against it
        for (int i2 = 4; i2 < apply.length; i2++) {
            // The long product is cast to int and then to char, so only its low 16 bits reach the
            // result.
            apply[i2] = (char) (int) (apply[i2] ^ apply[i2 % 4] ^ (i2 - 4) * salt);
        }
        return new String(apply, 4, apply.length - 4);
    }

    /**
     * Matches fields against a FieldDefinition and carries a skip count, so instances are stateful
     * and must be reset with setDefinition before each search.
     */
    class FieldFilter {
        private FieldDefinition definition;
        private int skipCount;

        public final void setDefinition(FieldDefinition filterDefinition) {
            this.definition = filterDefinition;
            this.skipCount = this.definition.getSkipFields();
        }

        public final FieldDefinition getDefinition() {
            return this.definition;
        }

        /**
         * A field passes only if its modifiers contain every include bit and no exclude bit, and
         * its type is not ignored. Its type must then equal the target, or be assignable to it
         * when exactness is off. With skipFields 2, the first two type matches return false and
         * every later one returns true. A null definition never matches.
         */
        public boolean matches(Field field) {
            boolean matched = false;
            if (this.definition != null && (field.getModifiers() & this.definition.getModifiersToInclude()) == this.definition.getModifiersToInclude() && (field.getModifiers() & this.definition.getModifiersToExclude()) == 0 && !this.definition.getTypesToIgnore().contains(field.getType())) {
                boolean typeMatches = this.definition.shouldSearchForExactType() ? field.getType().equals(this.definition.getTypeToFind()) : this.definition.getTypeToFind().isAssignableFrom(field.getType());
                if (typeMatches) {
                    if (this.skipCount == 0) {
                        matched = true;
                    } else {
                        this.skipCount--;
                    }
                }
            }
            return matched;
        }
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
