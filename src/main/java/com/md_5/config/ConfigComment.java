/*
 * Defines a field-only annotation carrying a string array, kept at runtime so reflection can read
 * it.
 */
package com.md_5.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(value =
{
    ElementType.FIELD
})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigComment {

    // Has no default, so every use must supply the strings.
    public String[] value();
}
