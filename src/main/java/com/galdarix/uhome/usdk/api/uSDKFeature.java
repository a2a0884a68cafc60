package com.galdarix.uhome.usdk.api;

/**
 * SDK 功能
 */
public enum uSDKFeature {

    /**
     * 空
     */
    NONE,

    /**
     * 默认设置
     */
    @Deprecated
    DEFAULT,

    /**
     * 轨迹SDK日志
     */
    @Deprecated
    TRACE,

    /**
     * 抺除 dns 日志
     */
    @Deprecated
    TRACE_DNS,

    /**
     * 抺除与网络状态相关日志
     */
    @Deprecated
    TRACE_NET_SITUATION,

    /**
     * 安全 DNS
     */
    SAFE_DNS, ;

    /**
     * One bit per constant, taken from declaration order: NONE is 1, DEFAULT is 2, SAFE_DNS is 32.
     * Reordering or inserting constants changes these masks.
     */
    public final int mask = (1 << this.ordinal());
}
