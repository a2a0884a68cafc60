/*
 * Wraps an OtaInfo, forwards version lookups to it, and adds a flag saying whether the module
 * needs an upgrade. The no-arg constructor wraps an empty OtaInfo and leaves the flag false, while
 * the one-arg constructor sets it true. The superclass's own fields stay unset, so the overridden
 * methods read only the wrapped object.
 */
package com.galdarix.uhome.control.local.model;

public final class OtaInfoWrapper extends OtaInfo {

    private boolean moduleNeedOta;
    private OtaInfo otaInfo;

    public OtaInfoWrapper() {
        otaInfo = new OtaInfo();
    }

    public OtaInfoWrapper(OtaInfo otaInfo) {
        super();
        this.moduleNeedOta = true;
        this.otaInfo = otaInfo;
    }

    @Override
    public int compareVersion(String softVer){
        return otaInfo.compareVersion(softVer);
    }

    @Override
    public int[] getSoftVersionArray() {
        return otaInfo.getSoftVersionArray();
    }

    public boolean isModuleNeedOta() {
        return moduleNeedOta;
    }

    @Override
    public String getTargetVer() {
        // Turns null into an empty string, so callers of an empty wrapper get "" for the target
        // version; getFilePath does the same for the path.
        String targetVer = otaInfo.getTargetVer();
        if (targetVer == null) {
            targetVer = "";
        }
        return targetVer;
    }

    @Override
    public String getFilePath() {
        String filePath = otaInfo.getFilePath();
        if (filePath == null) {
            filePath = "";
        }
        return filePath;
    }

    @Override
    public String toString() {
        return "OtaInfoWrapper{"
                + "isModuleNeedOTA="
                + moduleNeedOta
                + ", otaInfo="
                + otaInfo
                + '}';
    }
}
