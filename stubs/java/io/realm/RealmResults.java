// Stand-in for Realm (io.realm): the objects a query found, in store order, as a read-only list;
// sort returns new results.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> clazz;
    private final List<E> objects;

    RealmResults(Class<E> clazz, List<E> objects) {
        this.clazz = clazz;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        // Realm throws when results are read on another thread or after their Realm closes, but
        // get here makes no such check.
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[] {fieldName1, fieldName2}, new Sort[] {sortOrder1, sortOrder2});
    }

    private RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        Comparator<E> order = (a, b) -> 0;
        for (int i = 0; i < fieldNames.length; i++) {
            final Field field = RealmStore.field(clazz, fieldNames[i]);
            final int direction = sortOrders[i] == Sort.DESCENDING ? -1 : 1;
            order = order.thenComparing((a, b) -> direction * compare(RealmStore.get(field, a), RealmStore.get(field, b)));
        }
        List<E> sorted = new ArrayList<>(objects);
        sorted.sort(order);
        return new RealmResults<>(clazz, sorted);
    }

    /**
     * Like Realm: null before any value, strings alphabetically with upper case before lower case
     * of the same letter.
     */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String) {
            int result = ((String) a).compareToIgnoreCase((String) b);
            return result != 0 ? result : ((String) a).compareTo((String) b);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
