/*
 * Holds one key/value pair of a device module as two plain strings, with no check on either.
 */
package com.galdarix.uhome.account.model.uacmodel;

/**
 * One key/value item of a device module, for example key "softwareType".
 */
public class UacModulesInfoItem {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
