/*
 * Holds control-layer constants on top of those inherited from UsdkConstants.
 */
package com.galdarix.uhome.control.base;

import com.galdarix.uhome.usdk.base.UsdkConstants;

/**
 * usdk所用到的常量
 *
 */
public class ControlConstants extends UsdkConstants {


    public static final int ERROR_CODE = -10;


}
