package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * One alarm of a device alarm notify: its name and value.
 */
public class Alarm {

    @JsonKey(name = "name")
    private String name;

    @JsonKey(name = "value")
    private String value;

    public Alarm() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Alarm{" + "name=" + name + ", value=" + value + '}';
    }
}
