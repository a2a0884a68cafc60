/*
 * Wraps the key/value items of one device module; the array is stored and returned as the same
 * reference.
 */
package com.galdarix.uhome.account.model.uacmodel;

/**
 * One module of a {@link UacDevice}, described by key/value items.
 */
public class UacDeviceModulesInfo {

    private UacModulesInfoItem[] moduleInfos;

    public UacModulesInfoItem[] getModuleInfos() {
        return moduleInfos;
    }

    public void setModuleInfos(UacModulesInfoItem[] moduleInfos) {
        this.moduleInfos = moduleInfos;
    }
}
