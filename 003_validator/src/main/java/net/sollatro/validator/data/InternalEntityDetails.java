package net.sollatro.validator.data;

import java.util.Map;

import net.sollatro.validator.api.model.SourceDetails;

/**
 * Source details of an entity that the validator reads itself, such as the define file.
 */
public final class InternalEntityDetails implements SourceDetails {

    private final Reference reference;
    private final Map<Property, Object> properties;
    private final SourceDetails parent;

    /**
     * @param parent the entity this one belongs to, or null
     */
    public InternalEntityDetails(Reference reference, Map<Property, Object> properties, SourceDetails parent) {
        this.reference = reference;
        // The map is held as given, not copied, so the caller's later changes show through
        // getProperty.
        this.properties = properties;
        this.parent = parent;
    }

    @Override
    public Reference getReference() {
        return reference;
    }

    @Override
    public Object getProperty(Property property) {
        // Null for a property that is not in the map, as SourceDetails requires.
        return properties.get(property);
    }
}
