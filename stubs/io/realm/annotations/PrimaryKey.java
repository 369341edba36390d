// Stand-in for Realm Java's io.realm.annotations.PrimaryKey (Realm cannot run here): marks the field
// that the in-memory replacement uses to match rows on createOrUpdate/insertOrUpdate.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
