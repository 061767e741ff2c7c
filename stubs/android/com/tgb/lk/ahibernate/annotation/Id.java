// Stand-in for the AHibernate annotation ORM (com.tgb.lk.ahibernate.annotation.Id): marks the
// integer column that is the table's auto-increment primary key.
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
