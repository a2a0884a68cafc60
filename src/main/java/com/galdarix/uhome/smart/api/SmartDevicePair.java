/*
 * Holds one mutable name and value string pair. SmartDevice.writePairs and readPairs pass lists of
 * these to the service, and SmartOpRsp carries them back.
 */
package com.galdarix.uhome.smart.api;

public class SmartDevicePair {
    private String name;

    private String value;

    /**
     * Neither argument is checked, so a null name or value is stored as is.
     */
    public SmartDevicePair(String name, String val) {
        this.name = name;
        this.value = val;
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
        return "SmartDevicePair{" +
                "mName= " + name +
                ", mValue=" + value +
                '}';
    }
}
