// Stand-in for Realm (io.realm): a query over the stored objects of one class. Conditions are
// and-ed; or() starts an alternative (and binds tighter than or, as in Realm).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        alternatives.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, String.class, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, Boolean.class, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, String.class, fieldValue -> !Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return add(fieldName, Long.class, fieldValue -> fieldValue != null && ((Number) fieldValue).longValue() > value);
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (E object : store.all(clazz)) {
            if (matches(object)) {
                matches.add(object);
            }
        }
        // Realm's results stay live and follow later writes, but this list is fixed at the matches
        // found now.
        return new RealmResults<>(clazz, matches);
    }

    /**
     * Returns null when nothing matches.
     */
    public E findFirst() {
        for (E object : store.all(clazz)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAll().sort(fieldName, sortOrder);
    }

    private boolean matches(E object) {
        for (List<Predicate<Object>> conditions : alternatives) {
            boolean all = true;
            for (Predicate<Object> condition : conditions) {
                all = all && condition.test(object);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like Realm, refuses a field the class lacks or one whose type does not fit the condition.
     */
    private RealmQuery<E> add(String fieldName, Class<?> valueType, Predicate<Object> test) {
        // Realm follows dotted names through links, such as a linked object's field, but here only
        // the class's own fields are found, so such a name throws.
        final Field field = RealmStore.field(clazz, fieldName);
        if (valueType(field.getType()) != valueType) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch, " + field.getType().getSimpleName() + " is not " + valueType.getSimpleName() + ".");
        }
        alternatives.get(alternatives.size() - 1).add(object -> test.test(RealmStore.get(field, object)));
        return this;
    }

    private static Class<?> valueType(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == Integer.class || type == Short.class || type == Byte.class) {
            return Long.class;
        }
        return type;
    }
}
