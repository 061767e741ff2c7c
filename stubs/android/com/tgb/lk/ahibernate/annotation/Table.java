// Stand-in for the AHibernate annotation ORM (com.tgb.lk.ahibernate.annotation.Table): names the
// SQLite table an entity class is stored in.
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
