/*
 * Holds an OTA target version string and firmware file path, and compares other version strings
 * against that target. The constructor strips a leading "e_" from the target, splits it on dots
 * into an int array, and compareVersion parses its argument the same way before comparing segment
 * by segment. setTargetVer does not re-parse, so softVersionArray keeps the value set at
 * construction or by setSoftVersionArray.
 */
package com.galdarix.uhome.control.local.model;

import java.util.Arrays;

public class OtaInfo {

    private static final String VERSION_PREFIX = "e_";
    private String targetVer;
    private String filePath;
    /**
     * Numeric segments of the target version; for example, "e_2.7.01" gives [2, 7, 1]. It is null
     * when the target was null or empty, or when the no-arg constructor was used.
     */
    private int[] softVersionArray;

    public OtaInfo() {
    }

    public OtaInfo(String otaTargetVer, String otaFilePath) {
        this.targetVer = otaTargetVer;
        this.filePath = otaFilePath;
        this.softVersionArray = parseVersion(otaTargetVer);
    }

    /**
     * Returns null for null or empty input. Otherwise, when the text starts with "e_", replace
     * removes every occurrence of "e_", so "e_2.6.30" becomes "2.6.30".
     */
    public static String stripVersionPrefix(String softVer) {
        if (softVer == null || "".equals(softVer)) {
            softVer = null;
        } else {
            if (softVer.startsWith(VERSION_PREFIX)) {
                softVer = softVer.replace(VERSION_PREFIX, "");
            }
        }
        return softVer;
    }

    public String getTargetVer() {
        return targetVer;
    }

    public void setTargetVer(String otaTargetVer) {
        this.targetVer = otaTargetVer;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String otaFilePath) {
        this.filePath = otaFilePath;
    }

    public void setSoftVersionArray(int[] softVersionArray) {
        this.softVersionArray = softVersionArray;
    }

    private int[] parseVersion(String version){
        int [] versions;
        String noPrefixVersion = stripVersionPrefix(version);
        if(noPrefixVersion == null){
            versions = null;
        } else{
            // Splits on a literal dot. A segment that is not a decimal integer makes
            // Integer.valueOf throw NumberFormatException, and leading zeros are lost, so "01"
            // becomes 1.
            String [] items = noPrefixVersion.split("\\.");
            versions = new int[items.length];
            for(int i = 0; i < items.length; i++){
                versions[i] = Integer.valueOf(items[i]);
            }
        }
        return versions;
    }

    /**
     * 只能比较个数相同的版本号，且各个字节都是整型，超出整型的识别不了
     *
     * @param otherVer 需要比对的版本号
     *
     * @return -2--无法比较、1--otherVer>当前版本号、0--otherVer=当前版本号、-1--otherVer<当前版本号
     */
    public int compareVersion(String otherVer){
        int result = -2;
        int versionLen = 0;
        int[] versionArrrayOther = parseVersion(otherVer);

        // Returns -2 when the argument parses to null or has a different segment count; for
        // example, "2.7" checked against [2, 7, 1] gives -2.
        if(versionArrrayOther == null || softVersionArray.length != versionArrrayOther.length){
            return result;
        }

        versionLen = softVersionArray.length;
        // The first differing segment decides the result: comparing "e_2.7.02" with target [2, 7,
        // 1] returns 1 at index 2.
        for(int i =0; i < versionLen; i++){
            if(versionArrrayOther[i] > softVersionArray[i]){
                return 1;
            }else if(versionArrrayOther[i] < softVersionArray[i]){
                return -1;
            }
        }
        result = 0;

        return result;
    }

    public int[] getSoftVersionArray() {
        return softVersionArray;
    }

    @Override
    public String toString() {
        return "OtaInfo{"
                + "otaTargetVer='" + targetVer + '\''
                + ", otaFilePath='" + filePath + '\''
                + ", softVersionArray=" + Arrays.toString(softVersionArray)
                + '}';
    }
}
