package net.sollatro.define.validator.util;

/*
Functional interface that can replace a boolean.
 */
@FunctionalInterface
public interface Flag {
    /**
     * Callers signal an event by calling mark() instead of setting a boolean.
     */
    void mark();
}
