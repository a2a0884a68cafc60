package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * One argument of a device operation request: its name and value.
 */
public class OperArgs {

    @JsonKey(name = "name")
    private String name;

    @JsonKey(name = "value")
    private String value;

    public OperArgs(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "OperArgs{" + "name=" + name + ", value=" + value + '}';
    }
}
