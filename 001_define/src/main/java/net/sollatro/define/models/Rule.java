/*
 * Describes a rule by ten scalar attributes plus a string-to-string property map. A Rule is built
 * either through the two constructors or through the nested Builder, whose build() passes every
 * field to the full constructor. The map is wrapped read-only when the Rule is constructed, so
 * getProperties hands out a view that rejects changes. The wrapper does not copy, so changes made
 * later to the original map still show through. RULE_ID_COMPARATOR gives an ordering by id.
 */
package net.sollatro.define.models;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("DuplicatedCode")
public class Rule {

    /**
     * Sorts by id in natural string order and puts rules with a null id last: ids "B", null, "A"
     * sort as "A", "B", null. The Rule objects themselves must not be null.
     */
    public static final Comparator<Rule> RULE_ID_COMPARATOR = Comparator.comparing(Rule::getId,
            Comparator.nullsLast(Comparator.naturalOrder()));

    private final String name;
    private final String id;
    private final String message;
    private final String description;
    private final String category;
    private final String type;
    private final String publisherId;
    private final String impact;
    private final Boolean isMetadata;
    private final Boolean ignoringContext;

    /**
     * Set once in the constructor and never null afterwards, because wrapping a null map throws
     * NullPointerException.
     */
    private final Map<String, String> properties;

    public Rule(String name, String id, String category, String message, String description,
                String type, String publisherId, String impact,
                Boolean isMetadata, Boolean ignoringContext) {
        // Supplies a fresh empty map, so getProperties returns an empty read-only map rather than
        // null.
        this(name, id, category, message, description, type, publisherId, impact, isMetadata,
                ignoringContext, new HashMap<>());
    }

    /**
     * The parameters put category before message, unlike the field order; positional callers must
     * follow this order.
     */
    public Rule(String name, String id, String category, String message, String description,
                String type, String publisherId, String impact,
                Boolean isMetadata, Boolean ignoringContext, Map<String, String> properties) {
        this.name = name;
        this.id = id;
        this.category = category;
        this.message = message;
        this.description = description;
        this.type = type;
        this.publisherId = publisherId;
        this.impact = impact;
        this.isMetadata = isMetadata;
        this.ignoringContext = ignoringContext;

        // Wraps without copying: later changes to the caller's map are visible here, but writes
        // through getProperties throw UnsupportedOperationException.
        this.properties = Collections.unmodifiableMap(properties);
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public String getImpact() {
        return impact;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public Boolean getIgnoringContext() {
        return ignoringContext;
    }

    /**
     * Returns the Boolean as given, so it may be null; unboxing it in a condition then throws
     * NullPointerException.
     */
    public Boolean isMetadata() {
        return isMetadata;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable builder whose setters store a value and return this. build() may be called more than
     * once, and each call creates a new Rule from the current values. Rules built from the same
     * builder share its properties map.
     */
    public static final class Builder {
        private String name;
        private String id;
        private String message;
        private String description;
        private String category;
        private String type;
        private String publisherId;
        private String impact;
        private Boolean isMetadata;
        private Boolean ignoringContext;
        /**
         * Defaults to an empty map, so build() works without setProperties; passing null to
         * setProperties makes build() throw NullPointerException.
         */
        private Map<String, String> properties = new HashMap<>();

        private Builder() {
        }

        public Builder setName(String name) {
            this.name = name;

            return this;
        }

        public Builder setId(String id) {
            this.id = id;

            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;

            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;

            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;

            return this;
        }

        public Builder setType(String type) {
            this.type = type;

            return this;
        }

        public Builder setPublisherId(String publisherId) {
            this.publisherId = publisherId;

            return this;
        }

        public Builder setImpact(String impact) {
            this.impact = impact;

            return this;
        }

        public Builder setIsMetadata(Boolean isMetadata) {
            this.isMetadata = isMetadata;

            return this;
        }

        public Builder setIgnoringContext(Boolean ignoringContext) {
            this.ignoringContext = ignoringContext;

            return this;
        }

        public Builder setProperties(Map<String, String> properties) {
            this.properties = properties;

            return this;
        }

        /**
         * Arguments follow the full constructor's order, with category before message.
         */
        public Rule build() {
            return new Rule(
                    name,
                    id,
                    category,
                    message,
                    description,
                    type,
                    publisherId,
                    impact,
                    isMetadata,
                    ignoringContext,
                    properties
            );
        }
    }
}
