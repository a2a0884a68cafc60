package com.galdarix.uhome.control.base.json;

import com.galdarix.uhome.smart.protocol.NameValuePair;

/**
 * One attribute of a device attribute notify: its name and value.
 */
public class Attr extends NameValuePair {
}
