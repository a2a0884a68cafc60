/*
 * String tags naming search channels; the class extends UsdkConstants, so the inherited constants
 * can also be reached through it.
 */
package com.galdarix.uhome.search;

import com.galdarix.uhome.usdk.base.UsdkConstants;

public class SearchTypes extends UsdkConstants {
    public static final String SEARCH = "SEARCH";
    public static final String SOCKET = "SCK";
    public static final String LOCAL = "LO";
    public static final String SOFT_AP = "SCA";
    public static final String CONFIG = "CFG";
    public static final String BLE = "BLE";

}
