/*
 * Carries the outcome of an operation: an error held as uSDKError, an optional typed payload, and
 * a map of named extra values that is created only when needed. The error can be read or written
 * either as the raw uSDKError or as an ErrorConst. On read, the ErrorConst is looked up by the
 * error's code; on write, it is turned into a uSDKError with toError.
 */
package com.galdarix.uhome.usdk.base.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用返回值.
 *
 */
public class CommonResult<T> {

    private uSDKError ret;

    private T data;

    /**
     * Stays null until the first putExtra, so getExtra returns null before any extra is stored,
     * for a key that is absent, and for a key stored with a null value.
     */
    private Map<String, Object> extraMap; /*extra数据放在这里*/

    public CommonResult() {
    }

    public CommonResult(uSDKError result) {
        this.ret = result;
    }

    /**
     * 获取错误类型.
     *
     * @return 返回错误类型
     */
    public ErrorConst getErrorConst() {
        // Returns null when no error has been set; otherwise whatever the lookup by code yields.
        return ret == null ? null : ErrorConst.getErrorConstById(ret.getCode());
    }

    /**
     * 设置错误类型, 为null时不做修改.
     *
     * @param retConst error
     */
    public void setErrorConst(ErrorConst retConst) {
        // A null argument leaves ret as it is, so this setter cannot clear the error; setRet(null)
        // can.
        if(retConst != null) {
            this.ret = retConst.toError();
        }
    }

    public synchronized void putExtra(String key, Object extra) {
        if (extraMap == null) {
            extraMap = new HashMap<String, Object>();
        }
        extraMap.put(key, extra);
    }

    public Object getExtra(String key) {
        if (extraMap == null) {
            return null;
        }
        return extraMap.get(key);
    }

    /**
     * 结果.
     * 
     * @return 结果
     */
    public uSDKError getRet() {
        return ret;
    }

    /**
     * 结果.
     * 
     * @param ret 结果
     */
    public void setRet(uSDKError ret) {
        this.ret = ret;
    }

    /**
     * 数据.
     * 
     * @return 数据
     */
    public T getData() {
        return data;
    }

    /**
     * 数据.
     * 
     * @param data 数据
     */
    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CommonResult{" +
                "ret=" + ret +
                ", data=" + data +
                ", extraMap=" + extraMap +
                '}';
    }
}
