/*
 * A runtime-retained marker annotation for methods; it has no members and only tags the method.
 */
package net.sollatro.define.validator.content;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ForExternalVendor {
}
