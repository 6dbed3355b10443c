// Stand-in for the bamboostorage library (com.pushtorefresh.bamboostorage), which is not served by
// Maven Central; written from this app's calls.
package com.pushtorefresh.bamboostorage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Says where a storable type lives: BambooStorage reads it at run time to build the content Uri
 * and to find the row id column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BambooStorableTypeMeta {

    /**
     * Path under the storage's authority, which the provider takes as the table name.
     */
    String contentPath();

    /**
     * Name of the column that holds the row id (the item's internal id).
     */
    String internalIdFieldName();
}
