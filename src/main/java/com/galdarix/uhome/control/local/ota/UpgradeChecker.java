/*
 * Decides whether a module qualifies for an OTA firmware upgrade and, if so, which target version
 * and firmware file apply. A static initializer fills an exclusion list of module IDs and three
 * lookup tables before any call to checkUpgradeState. Each table is keyed by the hardware version
 * concatenated with the "e_"-prefixed software version. checkUpgradeState rejects short versions,
 * unsupported software types, excluded IDs and dryer or dish-washer types, then picks the
 * air-conditioner, washer or default table by device type. Every path returns an OtaInfoWrapper,
 * and isModuleNeedOta is true only after a table hit.
 */
package com.galdarix.uhome.control.local.ota;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.model.OtaInfo;
import com.galdarix.uhome.control.local.model.OtaInfoWrapper;
import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeChecker {

    public static final String UWT_SOFTWARE_TYPE = "UDISCOVERY_UWT";
    private static final String VERSION_PREFIX = "e_";
    /** 硬件版本最小长度 */
    private static final int HARDWARE_VERSION_MIN_LENGTH = 3;
    /** 软件版本最小长度 */
    private static final int SOFTWARE_VERSION_MIN_LENGTH = 6;

    // 不做ota检查的uplusID
    private static final List<String> EXCLUDE_LIST = new ArrayList<>(20);

    private static final String WIFI_AC_SOFTWARE_TYPE = "eSDK_WIFI_AC";

    // 需要升级到版本
    private static final String SOFT_VER_2_7_01 = "e_2.7.01";
    private static final String SOFT_VER_2_7_02 = "e_2.7.02";
    private static final String SOFT_VER_2_6_30 = "e_2.6.30";
    private static final String SOFT_VER_2_6_90 = "e_2.6.90";
    private static final String FIRMWARE_8710BNAC_2_6_90 = "uplug8710BNAC4.4.10_R_4.0.00_ota_e_2.6.90.bin";
    private static final String FIRMWARE_8710BNGP_2_7_01 = "uPlug8710BNGP4.5.0_R_4.0.00_ota_all_e_2.7.01.bin";
    private static final String FIRMWARE_8710BNGP_2_7_02 = "uPlug8710BNGP4.5.0_R_4.0.00_ota_all_e_2.7.02.bin";
    private static final String FIRMWARE_8711AF_AC_2_6_30 = "uPlug8711AF_AC3.5.0_R_1.0.00_ota_e_2.6.30.bin";
    private static final String FIRMWARE_8711AF_GP_2_6_30 = "uPlug8711AF_GP3.5.0_R_1.0.00_ota_e_2.6.30.bin";

    /**
     * Each table maps a key such as "R_4.0.00e_2.6.21" to the OtaInfo to upgrade to. Several keys
     * share one OtaInfo instance, so changing it through its setters affects every key mapped to
     * it.
     */
    private static final Map<String, OtaInfo> OTA_INFO_AC_MAP = new HashMap<>(8);
    private static final Map<String, OtaInfo> OTA_INFO_WASHER_MAP = new HashMap<>(2);
    private static final Map<String, OtaInfo> OTA_INFO_DEFAULT_MAP = new HashMap<>(10);

    static {
        // Runs once at class load. The shown code writes the tables nowhere else, and
        // checkUpgradeState depends on them being filled.
        initExcludeList();
        initAcMap();
        //washer 2.7.02版本比较
        initWasherMap();
        initDefaultMap();
    }

    private static void initExcludeList() {
        // Matched by exact string equality against uplusID; IDs listed here skip the upgrade even
        // when their versions appear in a table.
        EXCLUDE_LIST.add("111c120024000810040100318001350000000000000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318001350000000001000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318001180000000000000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318001180000000001000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318001450000000000000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318000990000000001000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318000990000000000000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318000994500000000000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318000994500000001000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318001380000000000000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810050101818000284100000000000000000000000000000000");
        EXCLUDE_LIST.add("201c80c70c50031c1102e4b10d06924de1158d66e6e5b852931d670f6c0b1740");
        EXCLUDE_LIST.add("2054a00039044b142105b777deda920000003547291855cb3b68db04e6cb6740");
        EXCLUDE_LIST.add("2054a0d610c6d21034012579020e18000000536ac509026f6264c86537688840");
        EXCLUDE_LIST.add("111c1200240008100d8101504018000000000000000000000000000000000000");
        EXCLUDE_LIST.add("111c1200240008100d8101504018004300000000000000000000000000000000");
        EXCLUDE_LIST.add("111c1200240008100d8101504018004400000000000000000000000000000000");
        EXCLUDE_LIST.add("111c1200240008100d8101504018004500000000000000000000000000000000");
        EXCLUDE_LIST.add("201c1200240008100d12f71c4094f300000080e384181627a2904f4940b24240");
        EXCLUDE_LIST.add("01c12002400081034080000000100000");
    }

    private static void initAcMap() {
        // In this table, "R_4.0.00" keys map to target e_2.6.90 and "R_1.0.00" keys map to
        // e_2.6.30.
        final OtaInfo ota8710 = new OtaInfo(SOFT_VER_2_6_90, FIRMWARE_8710BNAC_2_6_90);
        final OtaInfo ota8711 = new OtaInfo(SOFT_VER_2_6_30, FIRMWARE_8711AF_AC_2_6_30);

        OTA_INFO_AC_MAP.put("R_4.0.00e_2.5.11", ota8710);
        OTA_INFO_AC_MAP.put("R_4.0.00e_2.6.01", ota8710);
        OTA_INFO_AC_MAP.put("R_4.0.00e_2.6.10", ota8710);
        OTA_INFO_AC_MAP.put("R_4.0.00e_2.6.21", ota8710);
        OTA_INFO_AC_MAP.put("R_1.0.00e_2.3.21", ota8711);
        OTA_INFO_AC_MAP.put("R_1.0.00e_2.5.01", ota8711);
        OTA_INFO_AC_MAP.put("R_1.0.00e_2.5.11", ota8711);
        OTA_INFO_AC_MAP.put("R_1.0.00e_2.5.13", ota8711);
    }

    private static void initWasherMap() {
        final OtaInfo ota8710 = new OtaInfo(SOFT_VER_2_7_02, FIRMWARE_8710BNGP_2_7_02);
        // Both keys also appear in the default table, but here they map to e_2.7.02 instead of
        // e_2.7.01; the device type decides which table is used.
        OTA_INFO_WASHER_MAP.put("R_4.0.00e_2.6.00", ota8710);
        OTA_INFO_WASHER_MAP.put("R_4.0.00e_2.6.12", ota8710);
    }

    private static void initDefaultMap() {
        final OtaInfo ota8710 = new OtaInfo(SOFT_VER_2_7_01, FIRMWARE_8710BNGP_2_7_01);
        final OtaInfo ota8711 = new OtaInfo(SOFT_VER_2_6_30, FIRMWARE_8711AF_GP_2_6_30);

        OTA_INFO_DEFAULT_MAP.put("R_4.0.00e_2.5.12", ota8710);
        OTA_INFO_DEFAULT_MAP.put("R_4.0.00e_2.6.00", ota8710);
        OTA_INFO_DEFAULT_MAP.put("R_4.0.00e_2.6.12", ota8710);
        OTA_INFO_DEFAULT_MAP.put("R_4.0.00e_2.7.00", ota8710);
        OTA_INFO_DEFAULT_MAP.put("R_1.0.00e_2.3.12", ota8711);
        OTA_INFO_DEFAULT_MAP.put("R_1.0.00e_2.3.31", ota8711);
        OTA_INFO_DEFAULT_MAP.put("R_1.0.00e_2.3.32", ota8711);
        OTA_INFO_DEFAULT_MAP.put("R_1.0.00e_2.3.40", ota8711);
        OTA_INFO_DEFAULT_MAP.put("R_1.0.00e_2.6.00", ota8711);
        OTA_INFO_DEFAULT_MAP.put("R_1.0.00e_2.6.01", ota8711);
    }

    /**
     * 查看是否可以ota升级
     *
     * @param uplusID         模组id
     * @param type            设备类型
     * @param verHard         硬件版本
     * @param verSoft         软件版本，可不带前缀“e_”
     * @param softwareType    软件版本类型
     */
    public static OtaInfoWrapper checkUpgradeState(final String uplusID, final DeviceStatusInfo type, String verHard, String verSoft, final String softwareType) {
        uSDKLogger.d("[ota] checkUpgradeState : verHard = " + verHard + ", verSoft = " + verSoft
                + ", type = " + type + ", softwareType = " + softwareType);
        // Lengths are counted in characters: the hardware version needs at least 3 and the
        // software version at least 6. The check runs before the prefix is added, so "2.6.12"
        // passes and "e_2.6" fails.
        if (TextUtils.isEmpty(verHard) || verHard.length() < HARDWARE_VERSION_MIN_LENGTH) {
            uSDKLogger.e("verHardware:" + verHard);
            return new OtaInfoWrapper();
        } else {
            if (verSoft == null || verSoft.length() < SOFTWARE_VERSION_MIN_LENGTH) {
                uSDKLogger.e("verSoft:" + verSoft);
                return new OtaInfoWrapper();
            } else {
                // Adding the prefix lets a caller pass "2.6.12" or "e_2.6.12" and still build the
                // same key.
                if (!verSoft.startsWith(VERSION_PREFIX)) {
                    verSoft = VERSION_PREFIX.concat(verSoft);
                }

                // Only these two software types go on to the lookup; any other value, including
                // null, returns an empty wrapper.
                boolean deviceSupported = UWT_SOFTWARE_TYPE.equals(softwareType) || WIFI_AC_SOFTWARE_TYPE.equals(softwareType);

                if (!deviceSupported) {
                    uSDKLogger.e("softwareType:" + softwareType);
                    return new OtaInfoWrapper();
                } else if (EXCLUDE_LIST.contains(uplusID)) {
                    uSDKLogger.d("uplusID in EXCLUDE_LIST excluded uplusID = %s", uplusID);
                    return new OtaInfoWrapper();
                } else if (type == DeviceStatusInfo.DRYER || type == DeviceStatusInfo.DRYER_DEVICE
                        || type == DeviceStatusInfo.DISH_WASHING_MACHINE) {
                    uSDKLogger.d("ota check: dryer or dish_washing_machine not match!");
                    return new OtaInfoWrapper();
                } else {
                    // Air-conditioner types use the AC table, washer and shoe-washer types use the
                    // washer table, and every other type uses the default table. For example, a
                    // drum washer with "R_4.0.00" and "2.6.12" looks up "R_4.0.00e_2.6.12" and
                    // gets e_2.7.02. An unlisted type with the same versions gets e_2.7.01.
                    OtaInfo checkedOtaInfo;
                    if (type == DeviceStatusInfo.SPLIT_AIRCONDITION || type == DeviceStatusInfo.PACKAGE_AIRCONDITION ||
                            type == DeviceStatusInfo.COMMERCIAL_AIRCONDITION || type == DeviceStatusInfo.WINDOW_AIR_CONDITIONER) {
                        checkedOtaInfo = OTA_INFO_AC_MAP.get(verHard.concat(verSoft));
                    } else if (type == DeviceStatusInfo.PULSATOR_WASHING_MACHINE
                            || type == DeviceStatusInfo.DRUM_WASHING_MACHINE
                            || type == DeviceStatusInfo.SHOE_WASHER) {
                        checkedOtaInfo = OTA_INFO_WASHER_MAP.get(verHard.concat(verSoft));
                    } else {
                        checkedOtaInfo = OTA_INFO_DEFAULT_MAP.get(verHard.concat(verSoft));
                    }

                    // A miss returns the no-arg wrapper, whose flag is false and whose getters
                    // return empty strings.
                    return checkedOtaInfo != null ? new OtaInfoWrapper(checkedOtaInfo) : new OtaInfoWrapper();
                }
            }
        }
    }
}
