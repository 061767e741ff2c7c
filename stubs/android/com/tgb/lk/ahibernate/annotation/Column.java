// Stand-in for the AHibernate annotation ORM (com.tgb.lk.ahibernate.annotation.Column): maps a
// field to a column. type is the SQL type (taken from the field's Java type when empty); length
// makes a text column VARCHAR(length).
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name();

	String type() default "";

	int length() default 0;
}
