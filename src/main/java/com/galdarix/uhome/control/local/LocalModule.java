/*
 * Adds the LOCAL module name constant to what is inherited from MessageType.
 */
package com.galdarix.uhome.control.local;

import com.galdarix.uhome.control.base.constants.MessageType;

public class LocalModule extends MessageType{
    public static final String MODULE_NAME = "LOCAL";
}
