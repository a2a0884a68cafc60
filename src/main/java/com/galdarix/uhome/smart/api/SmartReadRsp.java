/*
 * Extends the base response with one string value that is null until set. toString shows only that
 * value, not the inherited serial number or result.
 */
package com.galdarix.uhome.smart.api;

public class SmartReadRsp extends BaseSmartRsp {
    private String value;

    public SmartReadRsp(int reqSn) {
        super(reqSn);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "SmartReadRsp{" +
                "mValue='" + value +
                '}';
    }
}
