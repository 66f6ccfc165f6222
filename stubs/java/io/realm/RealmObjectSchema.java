// Stand-in for Realm (io.realm): one stored class as written in the Realm file (its field names and
// rows of field values); a migration adds and removes fields on it.
package io.realm;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

public class RealmObjectSchema implements Serializable {

    private static final long serialVersionUID = 1L;

    final String className;
    final ArrayList<String> fields = new ArrayList<>();
    final ArrayList<HashMap<String, Object>> rows = new ArrayList<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public boolean hasField(String fieldName) {
        return fields.contains(fieldName);
    }

    /**
     * Existing rows get the type's default value: null for objects, false or 0 for primitives.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (hasField(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        Object initialValue = Array.get(Array.newInstance(fieldType, 1), 0);
        fields.add(fieldName);
        for (HashMap<String, Object> row : rows) {
            row.put(fieldName, initialValue);
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!hasField(fieldName)) {
            throw new IllegalArgumentException(fieldName + " does not exist.");
        }
        fields.remove(fieldName);
        for (HashMap<String, Object> row : rows) {
            row.remove(fieldName);
        }
        return this;
    }
}
