/*
 * Wraps each app access protocol around a ProtocolType constant and finds members by name or by
 * ordinal, falling back to APP_PROT_SIXID when a lookup fails.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.ProtocolType;

/**
 * 应用访问协议类型
 *
 */
public enum AppProtocolType {

    /**
     * 标准的uSDK访问协议
     */
    APP_PROT_STD(ProtocolType.APP_PROT_STD),

    APP_PROT_SIXID(ProtocolType.APP_PROT_SIXID);

    private ProtocolType protocolType;

    AppProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * 根据APP协议类型成员名称，获取对应的{@link AppProtocolType}
     *
     * @param name 应用访问协议类型对象名称
     * @return 应用访问协议类型对象
     */
    public static AppProtocolType fromName(String name) {
        AppProtocolType type;
        try {
            // valueOf throws on an unknown name and on null, and both cases fall through to
            // APP_PROT_SIXID, so "FOO" yields APP_PROT_SIXID.
            type = valueOf(name);
        } catch (Exception e) {
            type = APP_PROT_SIXID;
        }
        return type;
    }

    /**
     * 根据APP协议类型成员顺序，获取对应的{@link AppProtocolType}
     *
     * @param index 应用访问协议类型对象顺序
     * @return 应用访问协议类型对象
     */
    public static AppProtocolType fromIndex(int index) {
        AppProtocolType type;
        try {
            // Index 0 gives APP_PROT_STD and 1 gives APP_PROT_SIXID; a negative or larger index
            // throws and falls back to APP_PROT_SIXID.
            type = values()[index];
        } catch (Exception e) {
            type = APP_PROT_SIXID;
        }
        return type;
    }

}
