/*
 * Immutable description of one command variable: id, name, label, type, description, allowed
 * values, default value, format and whether it is required. The values collection is kept as
 * given.
 */
package com.zensadex.android.voicecontrolcommons.parser;

import java.util.Collection;

public final class VariableSpec {
    public final int id;
    public final String name;
    public final String label;
    public final String type;
    public final String description;
    public final Collection<String> values;
    public final Object defaultValue;
    public final String format;
    public final boolean required;

    /**
     * Parameter order differs from field order: defaultValue precedes description, and id comes
     * second to last.
     */
    public VariableSpec(String name, String label, String type,
                        Object defaultValue, String description,
                        Collection<String> values, String format, int id, boolean required) {
        super();
        this.name = name;
        this.label = label;
        this.type = type;
        this.defaultValue = defaultValue;
        this.description = description;
        this.values = values;
        this.format = format;
        this.required = required;
        this.id = id;
    }
}
