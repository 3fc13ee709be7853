/*
 * Finds a field somewhere in the object graph reachable from a root object by reflection, and
 * gathers string values spread through such a graph. find runs a depth-first walk through
 * collectFields, tests each field with a checker, and records in a FieldTracker the chain of
 * fields leading to the first match. That chain is cached under a key built from the root class,
 * checker class, getter class, filters and depth, so later calls with an equal key replay it with
 * followPath instead of walking again. Matches come back as BoundField objects that pair a Field
 * with the object holding it, and log texts are produced by decodeString from a static character
 * table.
 */
package com.dralatec.traceback.events;

import android.app.Activity;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectFieldFinder {

    /**
     * Pairs a reflective Field with the instance it belongs to, so every read and write goes
     * through that instance.
     */
    final class BoundField<T> implements ObjectField<T> {

        private Field field;
        private Object target;

        BoundField(Field field, Object target) {
            this.field = field;
            this.target = target;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final T getValue() {
            T result;
            // Any exception from the reflective read yields null, so null means either an unset
            // field or one that could not be read; the cast to T is unchecked and does not throw
            // here.
            try {
                result = (T) this.field.get(this.target);
            } catch (Exception e) {
                result = null;
            }
            return result;
        }

        @Override
        public final void setValue(T value) {
            // Failures such as an inaccessible field or a value of the wrong type are swallowed,
            // so callers cannot tell whether the write happened.
            try {
                this.field.set(this.target, value);
            } catch (Exception e) {
            }
        }

        @Override
        public final Field getField() {
            return this.field;
        }
    }

    /**
     * Holds the chain of fields from the root to the position currently being examined:
     * collectFields pushes a field before testing it and pops it afterwards unless a match ended
     * the walk, so after a successful stop-at-first search the list is the path to the match.
     */
    final class FieldTracker {

        private List<Field> trackedFields;

        private FieldTracker() {
            this.trackedFields = new ArrayList<Field>();
        }

        final void track(Field field) {
            this.trackedFields.add(field);
        }

        final void untrack(Field field) {
            // Removes the last occurrence, not the first, because one Field can appear several
            // times on the path when objects of the same class nest; this keeps the list behaving
            // as a stack. The field must be present, since lastIndexOf returning -1 makes remove
            // throw.
            this.trackedFields.remove(this.trackedFields.lastIndexOf(field));
        }

        final List<Field> getFields() {
            return this.trackedFields;
        }
    }

    /**
     * Two searches share a cached path only when all five parts are equal; checker and getter are
     * compared by class rather than by instance, which is why find re-checks a replayed field with
     * the actual checker.
     */
    final class CacheKey {

        private Class objectClass;
        private Class<? extends ObjectFieldChecker> checkerClass;
        private Class<? extends FieldGetter> getterClass;
        private List<String> packageFilters;
        private int depth;

        CacheKey(Class objectClass,
                Class<? extends ObjectFieldChecker> checkerClass,
                Class<? extends FieldGetter> getterClass,
                List<String> packageFilters,
                int depth) {
            this.objectClass = objectClass;
            this.checkerClass = checkerClass;
            this.getterClass = getterClass;
            this.packageFilters = packageFilters;
            this.depth = depth;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            CacheKey cacheKey = (CacheKey) o;

            if (!(depth == cacheKey.depth)) {
                return false;
            }
            if (!(objectClass != null ? objectClass.equals(cacheKey.objectClass) : cacheKey.objectClass == null)) {
                return false;
            }
            if (!(checkerClass != null ? checkerClass.equals(cacheKey.checkerClass)
                    : cacheKey.checkerClass == null)) {
                return false;
            }
            if (!(getterClass != null ? getterClass.equals(cacheKey.getterClass)
                    : cacheKey.getterClass == null)) {
                return false;
            }
            // List.equals compares elements in order, so the same filters listed in a different
            // order make a different key.
            if (packageFilters != null) {
                return packageFilters.equals(cacheKey.packageFilters);
            }
            return cacheKey.packageFilters == null;
        }

        @Override
        public final int hashCode() {
            // Combines the same five parts that equals compares, with null parts counting as 0, so
            // equal keys always hash alike.
            int result = objectClass != null ? objectClass.hashCode() : 0;
            result = 31 * result + (checkerClass != null ? checkerClass.hashCode() : 0);
            result = 31 * result + (getterClass != null ? getterClass.hashCode() : 0);
            result = 31 * result + (packageFilters != null ? packageFilters.hashCode() : 0);
            result = 31 * result + depth;
            return result;
        }
    }

    private Map<CacheKey, FieldTracker> cache = new HashMap<CacheKey, FieldTracker>();
    /**
     * Read only by decodeString, together with seed; every log text in this class is derived from
     * slices of these 192 entries.
     */
    private static char[] charTable = Placeholders.chars(192);
    private static long seed = -2804064895797296108L;
    private boolean debugEnabled;

    public ObjectFieldFinder() {
        // Test mode is read once here, so later changes do not affect this instance; it gates only
        // the messages in find, while the error logs in followPath and collectFields are written
        // regardless.
        this.debugEnabled = TracebackManager.getInstance().isTestMode();
    }

    /**
     * Returns the first field in the graph that passes checker, or null. baseObject, checker and
     * fieldGetter must be non-null because getClass is called on each. depth counts levels: 1
     * examines only the root's own fields, 0 examines nothing, and a negative value never matches
     * the stop test. trace decides whether WeakReference fields are followed.
     */
    public final <T> ObjectField<T> find(Object baseObject, ObjectFieldChecker checker, FieldGetter fieldGetter,
                                   List<String> packageFilters, int depth, boolean trace) {

        final long startMillis = System.currentTimeMillis();

        CacheKey cacheKey = new CacheKey(baseObject.getClass(), checker.getClass(), fieldGetter.getClass(),
                packageFilters, depth);
        FieldTracker fieldTracker = cache.get(cacheKey);
        if (fieldTracker != null) {
            ObjectField<T> objectField = followPath(baseObject, fieldTracker);
            // A replayed field must still pass the current checker, because the graph may have
            // changed since the path was recorded or a different checker instance of the same
            // class may be in use.
            if (objectField != null && passesCheck(checker, objectField)) {
                final String msg = decodeString('\u7a73', 0, 31).intern()
                        + (System.currentTimeMillis() - startMillis) + decodeString('\ueeda', 31, 2).intern();
                if (debugEnabled) {
                    LogUtils.LogDebug(decodeString('\u72da', 96, 19).intern(), msg);
                }
                return objectField;
            }
            final String msg = decodeString('\0', 33, 21).intern();
            if (debugEnabled) {
                LogUtils.LogError(decodeString('\u72da', 96, 19).intern(), msg);
            }
            // A stale entry is dropped and the code falls through to a full walk, which re-caches
            // the new path if it succeeds.
            cache.remove(cacheKey);
        }

        fieldTracker = new FieldTracker();
        List<ObjectField> results = new ArrayList<ObjectField>();
        // The visited set compares by identity, so objects with custom equals are not merged; each
        // instance is walked once, which also stops cycles.
        Set<Object> processed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        collectFields(baseObject, checker, fieldGetter, packageFilters, depth, 0, trace, processed,
                fieldTracker, results, true);

        if (!(results.size() > 0)) {
            final String msg = decodeString('\0', 75, 21).intern();
            if (debugEnabled) {
                LogUtils.LogDebug(decodeString('\u72da', 96, 19).intern(), msg);
            }
            return null;
        }
        final String msg = decodeString('\ub3fa', 54, 21).intern()
                + (System.currentTimeMillis() - startMillis) + decodeString('\ueeda', 31, 2).intern();
        if (debugEnabled) {
            LogUtils.LogDebug(decodeString('\u72da', 96, 19).intern(), msg);
        }
        // Only successful searches are cached, so a search that finds nothing repeats the full
        // walk on every call.
        cache.put(cacheKey, fieldTracker);

        return results.get(0);
    }

    /**
     * Replays the recorded chain from the root: each field moves from the current object to its
     * value, unwrapping WeakReference fields, and the final field is bound to the object that
     * holds it. A null link or cleared reference throws inside the loop, which is logged and
     * turned into null.
     */
    private <T> ObjectField<T> followPath(Object baseObject, FieldTracker fieldTracker) {

        ObjectField<T> trackedBoundField;

        try {
            Object currentObject = baseObject;
            Object lastObject = null;
            Field currentField = null;
            for (Field field : fieldTracker.getFields()) {
                currentField = field;
                lastObject = currentObject;
                if (WeakReference.class.isAssignableFrom(field.getType())) {
                    currentObject = ((WeakReference) field.get(currentObject)).get();
                } else {
                    currentObject = field.get(currentObject);
                }
            }
            // Binds the last field to its holder rather than to its value, the same way
            // collectFields builds its matches.
            trackedBoundField = new BoundField<T>(currentField, lastObject);
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\u72da', 96, 19).intern(), decodeString('\u75b8', 115, 35).intern(), e);
            return null;
        }

        return trackedBoundField;
    }

    /**
     * Depth-first walk over field values. A matching field is collected and not descended into;
     * other values are followed through lists, weak references or plain references. With
     * stopAtFirst the walk unwinds as soon as result is non-empty, and a null fieldTracker
     * disables path recording.
     */
    @SuppressWarnings("unchecked")
    private void collectFields(Object baseObject, ObjectFieldChecker checker, FieldGetter fieldGetter,
                               List<String> packageFilters, int maxDepth, int depth,
                               boolean trace, Set<Object> processed,
                               FieldTracker fieldTracker, List<ObjectField> result, boolean stopAtFirst) {
        // The depth limit is an equality test, so the walk stops exactly when depth reaches
        // maxDepth; a negative maxDepth is bounded only by the visited set.
        if (depth == maxDepth || baseObject == null || processed.contains(baseObject)) {
            return;
        }
        // activities below the root object are not descended into
        if (depth > 0 && baseObject instanceof Activity) {
            return;
        }
        // Marked before its fields are read, so a back-reference to this object from deeper in the
        // graph is skipped.
        processed.add(baseObject);

        Field[] fields;
        try {
            // A getter failure abandons only this object, which stays in processed and is not
            // retried by later paths.
            fields = fieldGetter.get(baseObject);
        } catch (Throwable e) {
            LogUtils.LogError(decodeString('\u72da', 96, 19).intern(), decodeString('\u6703', 157, 25).intern(), e);
            return;
        }
        for (Field field : fields) {
            try {
                try {
                    // The field is tracked before it is tested, so a recorded path ends with the
                    // matching field itself.
                    field.setAccessible(true);
                    if (fieldTracker != null) {
                        fieldTracker.track(field);
                    }
                    ObjectField objectField = new BoundField(field, baseObject);
                    if (passesCheck(checker, objectField)) {
                        result.add(objectField);
                    } else {
                        // List values are walked element by element with no scope check on the
                        // elements. A WeakReference is unwrapped only when trace is on and its
                        // referent is non-null and in scope; otherwise the field's own value is
                        // tested for scope.
                        if (!(field.get(baseObject) instanceof List)) {
                            if (field.get(baseObject) instanceof WeakReference
                                    && ((WeakReference) field.get(baseObject)).get() != null && trace
                                    && isInScope(((WeakReference) field.get(baseObject)).get(), packageFilters)) {
                                collectFields(((WeakReference) field.get(baseObject)).get(),
                                        checker,
                                        fieldGetter,
                                        packageFilters,
                                        maxDepth,
                                        depth + 1,
                                        trace,
                                        processed,
                                        fieldTracker,
                                        result,
                                        stopAtFirst);
                            } else if (isInScope(field.get(baseObject), packageFilters)) {
                                collectFields(field.get(baseObject),
                                        checker,
                                        fieldGetter,
                                        packageFilters,
                                        maxDepth,
                                        depth + 1,
                                        trace,
                                        processed,
                                        fieldTracker,
                                        result,
                                        stopAtFirst);
                            }
                        } else {
                            List<Object> listValues = (List<Object>) field.get(baseObject);
                            // toArray takes a copy, so changes to the list during the walk do not
                            // disturb this loop.
                            for (Object listValue : listValues.toArray()) {
                                collectFields(listValue,
                                        checker,
                                        fieldGetter,
                                        packageFilters,
                                        maxDepth,
                                        depth + 1,
                                        trace,
                                        processed,
                                        fieldTracker,
                                        result,
                                        stopAtFirst);
                            }
                        }
                    }
                    // stop at the first match, leaving the path to it in the tracker
                    if (stopAtFirst && result.size() > 0) {
                        return;
                    }
                    // Popping only after a non-match returns the tracker to this object's level
                    // before the next sibling field is examined.
                    if (fieldTracker != null) {
                        fieldTracker.untrack(field);
                    }
                } catch (IllegalAccessException e) {
                    // An access failure on one field is logged and the loop moves on to the next
                    // field.
                    LogUtils.LogError(decodeString('\u72da', 96, 19).intern(),
                            decodeString('\ub171', 150, 7).intern() + e.getLocalizedMessage());
                }
            } catch (Throwable e) {
                // Any other failure abandons the remaining fields of this object.
                LogUtils.LogError(decodeString('\u72da', 96, 19).intern(), decodeString('\u6703', 157, 25).intern(), e);
                return;
            }
        }
    }

    /**
     * Collects every String field value, and the String elements of every List field whose first
     * element is a String, across the graph. It records no path and does not stop at the first
     * match, so every match reachable within depth is gathered; trace is fixed to true, so weak
     * references are followed. For example, a list holding "a", 3 and "b" passes the check and
     * contributes "a" and "b", while a list starting with 3 is not a match and is descended into.
     */
    public final List<String> findStringValues(Object baseObject, List<String> packageFilters, int depth) {

        ObjectFieldChecker checker = new ObjectFieldChecker() {
            @Override
            public final boolean check(ObjectField objectField) {
                // Each getValue call repeats the reflective read, and a read that fails yields
                // null and so no match.
                return objectField.getField().getType() != null
                        && objectField.getValue() != null
                        && ((objectField.getValue() instanceof String
                                || (((objectField.getValue() instanceof List))
                                        && ((List) objectField.getValue()).size() > 0
                                        && ((List) objectField.getValue()).get(0) instanceof String)));
            }
        };
        FieldGetter fieldGetter = new FieldGetter() {
            @Override
            public final Field[] get(Object baseObject) {
                return FieldFinder.getAllFields(baseObject.getClass(), true, -1);
            }
        };

        List<ObjectField> results = new ArrayList<ObjectField>();
        // The null tracker makes collectFields skip all track and untrack calls.
        collectFields(baseObject, checker, fieldGetter, packageFilters, depth, 0,
                true, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()), null,
                results, false);

        List<String> strings = new ArrayList<String>();
        for (ObjectField objectField : results) {
            // The checker accepted only Strings and Lists whose first element is a String, so a
            // non-list value here holds a String; list elements of other types are skipped.
            if (!(objectField.getValue() instanceof List)) {
                strings.add((String) objectField.getValue());
            } else {
                for (Object value : (List<Object>) objectField.getValue()) {
                    if (value instanceof String) {
                        strings.add((String) value);
                    }
                }
            }
        }

        return strings;
    }

    /**
     * A checker that throws is treated as reporting no match, so the field is then descended into
     * like any other non-match.
     */
    private static boolean passesCheck(ObjectFieldChecker checker, ObjectField objectField) {
        boolean passesCheck;
        try {
            passesCheck = checker.check(objectField);
        } catch (Exception e) {
            return false;
        }
        return passesCheck;
    }

    /**
     * Decides whether a value may be descended into. A null value is never in scope, and an empty
     * filter list admits every object. Otherwise each filter is a plain prefix of the fully
     * qualified class name, so filter "a.b" admits "a.b.C" and also "a.bc.D".
     */
    private static boolean isInScope(Object object, List<String> packageFilters) {
        if (!(object != null)) {
            return false;
        }

        // packageFilters must be non-null, since isEmpty is called on it directly.
        if (packageFilters.isEmpty()) {
            return true;
        }
        for (String filter : packageFilters) {
            // an empty entry matches classes in the default package
            if (filter.equals("") && (object.getClass().getPackage() == null
                    || object.getClass().getPackage().getName().equals(""))) {
                return true;
            }

            if (!filter.equals("") && object.getClass().getName().startsWith(filter)) {
                return true;
            }
        }
        // When no filter matched, the result depends on this class's own name: if it starts with
        // the decoded prefix, nothing more is admitted; otherwise objects in this class's package
        // are admitted, including the case where both are in the unnamed package.
        if (ObjectFieldFinder.class.getName().startsWith(decodeString('\0', 182, 10).intern())) {
            return false;
        }
        if (ObjectFieldFinder.class.getPackage() == null && object.getClass().getPackage() == null) {
            return true;
        }
        return ObjectFieldFinder.class.getPackage() != null
                && ObjectFieldFinder.class.getPackage().equals(object.getClass().getPackage());
    }

    /**
     * Wraps a field and the object holding it as an ObjectField.
     */
    public final <T> ObjectField<T> wrap(Field field, Object object) {
        // BoundField never calls setAccessible, so a private field wrapped here reads as null and
        // ignores writes unless the caller made it accessible.
        return new BoundField<T>(field, object);
    }

    /**
     * Each output character is the table entry at offset plus k, XORed with k times seed and with
     * key; for k equal to 0 the seed term vanishes, leaving the entry XORed with key. offset plus
     * length must stay within the 192 table entries or the array read throws.
     */
    private static String decodeString(char key, int offset, int length) {
        char[] copy = new char[length];
        for (int k = 0; k < length; k++) {
            // Multiplication binds tighter than XOR, so k times seed is a long, the XORs happen in
            // long arithmetic, and the cast keeps only the low 16 bits.
            copy[k] = (char) (charTable[offset + k] ^ k * seed ^ key);
        }

        String decoded = new String(copy);
        return decoded;
    }
}
