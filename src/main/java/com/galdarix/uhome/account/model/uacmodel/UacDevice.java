/*
 * Holds one device entry as plain fields: its id, a nested TypeInfo carrying the type id, and an
 * array of modules whose items are UacModulesInfoItem key/value pairs.
 */
package com.galdarix.uhome.account.model.uacmodel;

/**
 * A device of the user's device list: id, type and modules.
 */
public class UacDevice {

    private String id;
    private TypeInfo typeInfo;
    /**
     * Stored and returned as the same array, and null until set.
     */
    private UacDeviceModulesInfo[] deviceModules;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TypeInfo getTypeInfo() {
        return typeInfo;
    }

    public void setTypeInfo(TypeInfo typeInfo) {
        this.typeInfo = typeInfo;
    }

    public UacDeviceModulesInfo[] getDeviceModules() {
        return deviceModules;
    }

    public void setDeviceModules(UacDeviceModulesInfo[] deviceModules) {
        this.deviceModules = deviceModules;
    }

    /**
     * Type of the device.
     */
    public static class TypeInfo {

        private String typeId;

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }
    }
}
