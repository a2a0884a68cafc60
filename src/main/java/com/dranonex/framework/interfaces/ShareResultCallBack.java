/*
 * Extends ShareSDK's action listener with one extra call made before a share starts.
 */
package com.dranonex.framework.interfaces;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * Share result listener; ShareOnBegin says whether the share could be started.
 */
public interface ShareResultCallBack extends PlatformActionListener {

    /**
     * ShareUtils.doShare calls this once per share; on false the platform was unknown and no other
     * callback follows.
     */
    void ShareOnBegin(boolean isBegin);
}
