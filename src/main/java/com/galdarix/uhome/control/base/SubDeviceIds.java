/*
 * Builds, recognizes and splits sub-device ids made of twelve hex digits, the separator "_1-",
 * then a decimal sub number. Each reading method first matches the whole id against
 * SUBDEVICE_ID_PATTERN and returns null, 0 or false on empty or non-matching input. isParentOf and
 * isRelated compare through extractParentId. It also checks ids against a fixed interconnect id
 * list.
 */
package com.galdarix.uhome.control.base;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 用于处理subdevice deviceId 的类
 *
 */
public class SubDeviceIds {


    /**
     * 分隔备份和数目的分隔符
     */
    private static final String SUBDEVICE_SEPARATOR = "_1-";

    /**
     * 48位的MAC地址正则表达式
     */
    private static final String MAC_ID_PATTERN = "[0-9a-fA-F]{12}";

    /**
     * subdevice id 的正则表达式格式
     */
    private static final String SUBDEVICE_ID_PATTERN = String.format("%s(%s)\\d+", MAC_ID_PATTERN, SUBDEVICE_SEPARATOR);

    /**
     * 互联互通设备id定义
     */
    private static final List<String> UPLUS_DEVICE_IDS = Collections.singletonList("01c12002400081034080000000100000");

    /**
     * Private so the class is only used through its static methods.
     */
    private SubDeviceIds(){

    }

    /**
     * 构建子设备id
     * @param parentId 主设备id
     * @param subNo 子设备备份号
     * @return 子设备的id
     */
    public static String buildSubdeviceId(String parentId, int subNo) {
        // No check is made on parentId; the result only passes isSubdeviceId when parentId is
        // exactly twelve hex digits. Locale.ENGLISH keeps the digits of subNo ASCII so the
        // pattern's \d+ still matches.
        return String.format(Locale.ENGLISH, "%s%s%d", parentId, SUBDEVICE_SEPARATOR, subNo);
    }


    /**
     * 从subDeviceId 中提取出当前subdevice的主设备id
     * @param subdeviceId 子设备id
     * @return 主设备id
     */
    public static String extractParentId(final String subdeviceId) {
        String parentId = null;
        // The match ensures the id is exactly twelve hex digits, then "_1-", then at least one
        // digit, so there is nothing before or after.
        if(!TextUtils.isEmpty(subdeviceId) && Pattern.matches(SUBDEVICE_ID_PATTERN, subdeviceId)) {
            // Given the full match, the first separator always starts at index 12, so
            // "0007A8B3C4D5_1-2" yields "0007A8B3C4D5".
            parentId = subdeviceId.substring(0, subdeviceId.indexOf(SUBDEVICE_SEPARATOR));
        }
        return parentId;
    }

    /**
     * 从subDeviceId 中提取出当前subdevice的备份号
     * @param subdeviceId 子设备id
     * @return 子设备备份号
     */
    public static int parseSubNo(final String subdeviceId) {
        int subNo = 0;
        if (!TextUtils.isEmpty(subdeviceId) && Pattern.matches(SUBDEVICE_ID_PATTERN, subdeviceId)) {
            try {
                // Adding 3 skips the separator's length, so "0007A8B3C4D5_1-15" yields 15. The
                // pattern already ensures only digits follow, so the catch is reached only when
                // they overflow an int; subNo then stays 0.
                subNo = Integer.parseInt(subdeviceId.substring(subdeviceId.lastIndexOf(SUBDEVICE_SEPARATOR) + 3));
            } catch (NumberFormatException e) {
                uSDKLogger.d("parseSubNo %s Error~", subdeviceId);
            }
        }
        return subNo;
    }

    /**
     * 判断传入的deviceId是不是subdevice id
     * @param subdeviceId 子设备id
     * @return 如果传入的deviceId是subdevice id，返回true；否则false
     */
    public static boolean isSubdeviceId(String subdeviceId) {
        return !TextUtils.isEmpty(subdeviceId) && Pattern.matches(SUBDEVICE_ID_PATTERN, subdeviceId);
    }

    /**
     * 判断mainDeviceId 和 subdeviceId 是不是一对主从的关系
     * @param maindeviceId 主设备id
     * @param subdeviceId 子设备id
     * @return 如果传入的两个deviceid，主和从设备id并且是一对关系，返回true；否则false
     */
    public static boolean isParentOf(String maindeviceId, String subdeviceId) {
        boolean isParent = false;
        // The main id must be exactly twelve hex digits, so a sub-device id can never be a parent
        // here.
        if (!TextUtils.isEmpty(maindeviceId) && !TextUtils.isEmpty(subdeviceId)
                && Pattern.matches(MAC_ID_PATTERN, maindeviceId)
                && Pattern.matches(SUBDEVICE_ID_PATTERN, subdeviceId)) {
            // String.equals is case-sensitive, so a lowercase parent does not match an uppercase
            // prefix.
            isParent = maindeviceId.equals(extractParentId(subdeviceId));
        }
        return isParent;
    }

    /**
     * 判断是否是同一个设备（设备和主子关系）
     * @param devId1 设备id 1
     * @param devId2 设备id 2
     * @return 如果是同一个设备（设备和主子关系）返回true，否则false
     */
    public static boolean isRelated(String devId1, String devId2) {
        boolean isRelated = false;
        if (!TextUtils.isEmpty(devId1) && !TextUtils.isEmpty(devId2)) {
            // True only when one id is the parent prefix of the other. Two sub-devices of the same
            // parent, or two identical plain ids, give false because extractParentId returns null
            // for non-sub ids.
            isRelated = devId1.equals(extractParentId(devId2))
                    || devId2.equals(extractParentId(devId1));
        }
        return isRelated;
    }

    /**
     * 判断是不是互联互通设备
     * @param deviceId 设备id
     * @return 如果是互联互通设备id，返回true；否则false
     */
    public static boolean isUplusDevice(String deviceId) {
        boolean isUplus = false;
        if (!TextUtils.isEmpty(deviceId)) {
            for (String tmpId : UPLUS_DEVICE_IDS) {
                // Matching ignores case, so an id written with uppercase hex letters still matches
                // the stored lowercase id.
                if (tmpId.equalsIgnoreCase(deviceId)) {
                    isUplus = true;
                    break;
                }
            }
        }
        return isUplus;
    }


}
