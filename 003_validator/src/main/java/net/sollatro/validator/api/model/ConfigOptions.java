/*
 * Holds a validation's options as two read-only snapshots taken from a Builder: an ordered list of
 * configuration arguments and an insertion-ordered map of named properties. Callers fill the
 * builder and call build; later changes to that builder do not reach an options object already
 * built, because the constructor copies both collections.
 */
package net.sollatro.validator.api.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The options of a validation: its configuration arguments (the second names the standard file)
 * and named properties such as {@code standard=<OID>} or {@code SetClassLoader}.
 */
public final class ConfigOptions {

    private final List<String> configs;
    private final Map<String, String> properties;

    private ConfigOptions(Builder builder) {
        this.configs = Collections.unmodifiableList(new ArrayList<>(builder.configs));
        // The LinkedHashMap keeps properties in the order their keys were first added, so
        // getProperties iterates in that order.
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.properties));
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getConfigs() {
        return configs;
    }

    /**
     * The property keys.
     */
    public Set<String> getProperties() {
        return properties.keySet();
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public boolean hasProperty(String key) {
        // getProperty returns null both for a missing key and for a key stored with a null value;
        // this tells the two apart.
        return properties.containsKey(key);
    }

    public static final class Builder {
        private final List<String> configs = new ArrayList<>();
        private final Map<String, String> properties = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder withConfigs(String[] configs) {
            this.configs.addAll(Arrays.asList(configs));
            return this;
        }

        public Builder withProperty(String key, String value) {
            // A repeated key replaces the earlier value but keeps its first position.
            this.properties.put(key, value);
            return this;
        }

        public ConfigOptions build() {
            return new ConfigOptions(this);
        }
    }
}
