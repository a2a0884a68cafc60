/*
 * Holds only the two constants, with no fields, constructor or methods.
 */
package com.galdarix.uhome.usdk.scanner;

/**
 * Who binds a configurable device to the user: the phone, or the device itself.
 */
public enum BindType {
    PHONE,
    DEVICE
}
