/*
 * Name and value pair mapped for JSON. Each JsonKey annotation ties a field to a key of the same
 * name, and the class offers a public no-argument constructor plus setters. Its toString labels
 * the object "Pair".
 */
package com.galdarix.uhome.smart.protocol;

import com.galdarix.library.json.annotation.JsonKey;

public class NameValuePair {

    @JsonKey(name = "name")
    private String name;

    @JsonKey(name = "value")
    private String value;

    public NameValuePair() {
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
        return "Pair{" +
                "name=" + name +
                ", value=" + value +
                '}';
    }
}
