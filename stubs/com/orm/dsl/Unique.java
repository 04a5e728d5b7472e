package com.orm.dsl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Sugar ORM's Unique annotation. This stand-in adds no constraint for it: the marked
 * server-id fields are never filled by Jackson (they stay 0), so a constraint would fold every
 * row into one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Unique {
}
