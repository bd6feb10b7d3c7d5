// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM: marks the field
// that copyToRealmOrUpdate/insertOrUpdate use to find the stored object to update.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
