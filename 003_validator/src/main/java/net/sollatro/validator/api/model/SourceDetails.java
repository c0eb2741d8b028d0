package net.sollatro.validator.api.model;

/**
 * Describes what a diagnostic was found in, such as the define file.
 */
public interface SourceDetails {

    /**
     * Data is the only kind of reference.
     */
    enum Reference { Data }

    enum Property { Name, Location, Label }

    Reference getReference();

    /**
     * Returns null when the property is not set.
     */
    Object getProperty(Property property);
}
