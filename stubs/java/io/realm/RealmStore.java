// Stand-in for Realm (io.realm): the object store of one Realm file. The objects are the live
// model instances, kept per class in insertion order. The file holds every object's persisted
// (non-static, non-transient) field values, written with Java serialization; a link to another
// object is stored as its class and row.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final File file;
    final ReentrantLock writeLock = new ReentrantLock();
    private final long schemaVersion;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();

    private RealmStore(RealmConfiguration configuration) {
        this.file = configuration.file;
        this.schemaVersion = configuration.getSchemaVersion();
    }

    // MARK: - Fields

    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Realm also leaves out fields marked @Ignore, but this filter does not, so such
                // fields are snapshotted, saved and loaded like any other.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName() + ".");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an instance of " + clazz.getName(), e);
        }
    }

    // MARK: - Objects

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        return new ArrayList<>((List<E>) table(clazz));
    }

    synchronized void add(RealmObject object) {
        table(object.getClass()).add(object);
    }

    synchronized boolean remove(RealmObject object) {
        List<RealmObject> objects = table(object.getClass());
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == object) {
                objects.remove(i);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E createOrUpdate(Class<E> clazz, JSONObject json) throws JSONException {
        Field key = null;
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = field;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key defined");
        }
        if (!json.has(key.getName())) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field '" + key.getName() + "'.");
        }
        Object id = valueFromJson(key, json);
        E object = null;
        for (RealmObject candidate : table(clazz)) {
            if (object == null && Objects.equals(id, get(key, candidate))) {
                object = (E) candidate;
            }
        }
        if (object == null) {
            object = newInstance(clazz);
            table(clazz).add(object);
        }
        for (Field field : fields(clazz)) {
            if (json.has(field.getName())) {
                set(field, object, valueFromJson(field, json));
            }
        }
        return object;
    }

    /**
     * Converts like Realm's JSON import: numbers and booleans from their JSON form, a Date from
     * milliseconds, a linked object from a nested JSON object (created or updated in turn).
     */
    @SuppressWarnings("unchecked")
    private Object valueFromJson(Field field, JSONObject json) throws JSONException {
        String name = field.getName();
        Class<?> type = field.getType();
        if (json.isNull(name)) {
            if (type.isPrimitive() || field.isAnnotationPresent(Required.class)) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + name + "' to null.");
            }
            return null;
        }
        if (type == String.class) {
            return json.getString(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return json.getBoolean(name);
        } else if (type == int.class || type == Integer.class) {
            return json.getInt(name);
        } else if (type == long.class || type == Long.class) {
            return json.getLong(name);
        } else if (type == float.class || type == Float.class) {
            return (float) json.getDouble(name);
        } else if (type == double.class || type == Double.class) {
            return json.getDouble(name);
        } else if (type == Date.class) {
            Object value = json.get(name);
            // Realm also parses a string in the /Date(ms)/ form, but here a string must hold plain
            // digits or Long.parseLong throws.
            return new Date(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString()));
        } else if (RealmObject.class.isAssignableFrom(type)) {
            // For a linked class with no primary key, Realm creates a new object, but here
            // createOrUpdate throws because that class has no key.
            return createOrUpdate((Class<? extends RealmObject>) type, json.getJSONObject(name));
        }
        // Realm also imports short, byte, byte array and RealmList fields from JSON, but here each
        // of them ends in this throw.
        throw new IllegalArgumentException("Field '" + name + "' has a type Realm does not store: " + type.getName());
    }

    // MARK: - Transactions

    static final class Snapshot {
        private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
        private final Map<RealmObject, Object[]> values = new IdentityHashMap<>();
    }

    synchronized Snapshot snapshot() {
        Snapshot snapshot = new Snapshot();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            snapshot.tables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            List<Field> fields = fields(entry.getKey());
            for (RealmObject object : entry.getValue()) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = get(fields.get(i), object);
                }
                snapshot.values.put(object, values);
            }
        }
        return snapshot;
    }

    synchronized void restore(Snapshot snapshot) {
        tables.clear();
        tables.putAll(snapshot.tables);
        for (Map.Entry<RealmObject, Object[]> entry : snapshot.values.entrySet()) {
            List<Field> fields = fields(entry.getKey().getClass());
            for (int i = 0; i < fields.size(); i++) {
                set(fields.get(i), entry.getKey(), entry.getValue()[i]);
            }
        }
    }

    // MARK: - File

    private static final class Link implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String className;
        private final int row;

        Link(String className, int row) {
            this.className = className;
            this.row = row;
        }
    }

    /**
     * Writes every object; a link to an object that is no longer stored is cleared, as Realm
     * clears links to deleted objects.
     */
    synchronized void save() throws IOException {
        Map<RealmObject, Integer> rows = new IdentityHashMap<>();
        for (List<RealmObject> objects : tables.values()) {
            for (int i = 0; i < objects.size(); i++) {
                rows.put(objects.get(i), i);
            }
        }
        LinkedHashMap<String, RealmObjectSchema> stored = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            RealmObjectSchema table = new RealmObjectSchema(entry.getKey().getName());
            List<Field> fields = fields(entry.getKey());
            for (Field field : fields) {
                table.fields.add(field.getName());
            }
            for (RealmObject object : entry.getValue()) {
                HashMap<String, Object> row = new HashMap<>();
                for (Field field : fields) {
                    Object value = get(field, object);
                    if (value instanceof RealmObject) {
                        Integer linkedRow = rows.get(value);
                        if (linkedRow == null) {
                            set(field, object, null);
                        }
                        value = linkedRow == null ? null : new Link(value.getClass().getName(), linkedRow);
                    }
                    row.put(field.getName(), value);
                }
                table.rows.add(row);
            }
            stored.put(table.className, table);
        }
        file.getParentFile().mkdirs();
        File temporary = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temporary)))) {
            out.writeLong(schemaVersion);
            out.writeObject(stored);
        }
        if (!temporary.renameTo(file)) {
            throw new IOException("Could not replace " + file);
        }
    }

    @SuppressWarnings("unchecked")
    static RealmStore open(RealmConfiguration configuration) {
        RealmStore store = new RealmStore(configuration);
        if (!configuration.file.exists()) {
            return store;
        }
        long version;
        LinkedHashMap<String, RealmObjectSchema> stored;
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(configuration.file)))) {
            version = in.readLong();
            stored = (LinkedHashMap<String, RealmObjectSchema>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not read " + configuration.file, e);
        }
        long target = configuration.getSchemaVersion();
        if (version > target) {
            throw new IllegalArgumentException("Provided schema version " + target + " is less than last set version " + version + ".");
        }
        if (version < target) {
            if (configuration.migration == null) {
                // Realm throws RealmMigrationNeededException here, but this stub throws a plain
                // IllegalStateException, so code that catches that exception type will not catch
                // this one.
                throw new IllegalStateException("Realm on disk need to migrate from v" + version + " to v" + target);
            }
            configuration.migration.migrate(new DynamicRealm(new RealmSchema(stored)), version, target);
        }
        // Realm refuses to open a file whose stored fields differ from the models unless a
        // migration runs, even at the same version. Here load sets only the fields a row holds, so
        // new fields keep their Java defaults and dropped ones are ignored.
        store.load(stored);
        if (version < target) {
            try {
                store.save();
            } catch (IOException e) {
                throw new IllegalStateException("Could not write " + configuration.file, e);
            }
        }
        return store;
    }

    /**
     * Creates the objects of every stored class that still exists, then sets their fields that
     * the file holds.
     */
    private void load(Map<String, RealmObjectSchema> stored) {
        Map<String, List<RealmObject>> objectsByClass = new HashMap<>();
        for (RealmObjectSchema table : stored.values()) {
            try {
                Class<?> clazz = Class.forName(table.className);
                List<RealmObject> objects = table(clazz);
                for (int i = 0; i < table.rows.size(); i++) {
                    objects.add((RealmObject) newInstance(clazz));
                }
                objectsByClass.put(table.className, objects);
            } catch (ClassNotFoundException e) {
                // A model class that no longer exists has no table.
            }
        }
        for (RealmObjectSchema table : stored.values()) {
            List<RealmObject> objects = objectsByClass.get(table.className);
            for (int i = 0; objects != null && i < objects.size(); i++) {
                Map<String, Object> row = table.rows.get(i);
                for (Field field : fields(objects.get(i).getClass())) {
                    Object value = row.get(field.getName());
                    if (value instanceof Link) {
                        List<RealmObject> linked = objectsByClass.get(((Link) value).className);
                        value = linked == null ? null : linked.get(((Link) value).row);
                    }
                    if (row.containsKey(field.getName())) {
                        set(field, objects.get(i), value);
                    }
                }
            }
        }
    }
}
