package com.pelmebex.moment.command;

/**
 * A vehicle parameter to write: its name (at most 16 characters) and value.
 */
public class ParamValue {
    final String name;
    final Double value;

    public ParamValue(String name, Double value) {
        this.name = name;
        this.value = value;
    }
}
