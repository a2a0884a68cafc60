package com.galdarix.uhome.usdk.base.api;

/**
 * 应用前后台和电源状态监听器
 *
 */
public abstract class StateListener {

    /**
     * 描述：前后台变化回调接口，当应用的前后台状态发生变化时触发。
     *
     * @param isForeground true：前台，false：后台
     */
    public void onForegroundChanged(boolean isForeground) {

    }

    /**
     * 描述：电源状态回调接口，当手机的开屏和关屏状态发生变化时触发。
     *
     * @param isOn true：开屏，false：关屏
     */
    public void onPowerChanged(boolean isOn) {

    }
}
