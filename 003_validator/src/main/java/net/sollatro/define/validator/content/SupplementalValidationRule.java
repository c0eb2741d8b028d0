/*
 * A runtime-retained method annotation that carries a single required id string, readable by
 * reflection.
 */
package net.sollatro.define.validator.content;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SupplementalValidationRule {
    String id();
}
