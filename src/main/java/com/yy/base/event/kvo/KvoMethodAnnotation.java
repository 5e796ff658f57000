package com.yy.base.event.kvo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking a KvoEventIntent as the receiver of changes of the field name of a
 * sourceClass object. thread 1 runs it on the main thread; 0 on the thread that made the change.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface KvoMethodAnnotation {
    /**
     * Must name a field of the source, declared by its class or a superclass.
     */
    String name();

    Class<?> sourceClass();

    /**
     * Any value other than 1 behaves like 0.
     */
    int thread() default 0;
}
