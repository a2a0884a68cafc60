package com.galdarix.uhome.control.base.json;

import com.galdarix.uhome.smart.protocol.NameValuePair;

/**
 * One alarm of a device alarm notify: its name and value.
 */
public class Alarm extends NameValuePair {
}
