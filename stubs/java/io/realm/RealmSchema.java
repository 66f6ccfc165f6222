// Stand-in for Realm (io.realm): the classes of a stored file, by simple class name, as seen by a
// migration.
package io.realm;

import java.util.Map;

public final class RealmSchema {

    private final Map<String, RealmObjectSchema> tables;

    RealmSchema(Map<String, RealmObjectSchema> tables) {
        this.tables = tables;
    }

    /**
     * Every model class has a table in a Realm file from its first use on; a class the file holds
     * no table for yet gets an empty schema that is not kept.
     */
    public RealmObjectSchema get(String className) {
        for (RealmObjectSchema table : tables.values()) {
            if (table.className.endsWith("." + className) || table.className.equals(className)) {
                return table;
            }
        }
        return new RealmObjectSchema(className);
    }
}
