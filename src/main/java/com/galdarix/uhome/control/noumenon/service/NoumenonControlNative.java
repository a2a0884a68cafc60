/*
 * Concrete subclass of BaseNative with no members of its own; each NoumenonNativeSender creates
 * one.
 */
package com.galdarix.uhome.control.noumenon.service;

import com.galdarix.uhome.usdk.base.service.BaseNative;

public class NoumenonControlNative extends BaseNative {
}
