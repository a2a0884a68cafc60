/*
 * Maps the public log levels to uSDKLogger's int levels, and getLevelId returns that logger value.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;

/**
 * Log levels of the uSDK.
 */
public enum uSDKLogLevelConst {
    /** 调试 **/
    USDK_LOG_DEBUG(uSDKLogger.DEBUG);

    /**
     * The level value as defined by uSDKLogger.
     */
    private final int levelId;

    uSDKLogLevelConst(int levelId) {
        this.levelId = levelId;
    }

    public int getLevelId() {
        return levelId;
    }
}
