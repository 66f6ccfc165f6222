// Stand-in for Realm (io.realm.annotations): marks a field that may not be null; createOrUpdateObjectFromJson refuses a JSON null for it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
