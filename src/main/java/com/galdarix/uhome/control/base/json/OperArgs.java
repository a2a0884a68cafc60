/*
 * Name-value argument whose constructor fills both parts through the inherited setters.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.uhome.smart.protocol.NameValuePair;

/**
 * One argument of a device operation request: its name and value.
 */
public class OperArgs extends NameValuePair {

    public OperArgs(String name, String value) {
        setName(name);
        setValue(value);
    }
}
