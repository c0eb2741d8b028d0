/*
 * A runtime-retained method annotation carrying a required rule id and an isPreCheck flag that is
 * false unless set.
 */
package net.sollatro.define.validator.content;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
/**
 * Annotation used for content validations.
 */
public @interface ValidationRule {
    String id();
    boolean isPreCheck() default false;
}
