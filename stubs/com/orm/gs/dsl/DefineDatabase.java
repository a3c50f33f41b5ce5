package com.orm.gs.dsl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the com.orm.gs ORM, which no registry serves: names the database that holds the
 * table of the annotated record class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DefineDatabase {
    String nameDatabase();
}
