/*
 * Declares an abstract class with no members, so it cannot be instantiated directly.
 */
package com.md_5.config;

public abstract class AnnotatedConfig {
}
