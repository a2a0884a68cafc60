package com.galdarix.uhome.usdk.base.api;

import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

import java.util.HashMap;

/**
 * 描述：错误回调接口中的错误描述信息。
 *
 * @apiNote 对于属性常量的命名和定义，请参考ErrorConst文件。
 */
@ApiAnnotation
public class uSDKError {

    /** 错误码 */
    private int                   code;
    /** 错误描述描述 */
    private String                description;
    /** 错误原因 */
    private String                failureReason;
    /** 扩展信息 */
    private HashMap<String, String> extendedInfo;

    /**
     * 描述：构造方法。
     */
    public uSDKError() {
    }

    /**
     * 描述：构造方法。
     *
     * @param code 错误码。
     */
    public uSDKError(int code) {
        this.code = code;
    }

    /**
     * 描述：获取错误码。
     *
     * @return 错误码。
     */
    @ApiAnnotation
    public int getCode() {
        return code;
    }

    /**
     * 描述：设置错误码。
     *
     * @param code 错误码。
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 描述：获取错误描述描述。
     *
     * @return 错误描述描述。
     */
    @ApiAnnotation
    public String getDescription() {
        return this.description;
    }

    /**
     * 描述：设置错误描述描述。
     *
     * @param description 错误描述描述。
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 描述：获取错误原因。
     *
     * @return 错误原因。
     */
    @ApiAnnotation
    public String getFailureReason() {
        return failureReason;
    }

    /**
     * 描述：设置错误原因。
     *
     * @param reason 错误原因。
     */
    public void setFailureReason(String reason) {
        failureReason = reason;
    }

    /**
     * Sets the failure reason; the callers use it for the detail of a rejected parameter.
     */
    public void setExtraInfo(String extraInfo) {
        setFailureReason(extraInfo);
    }

    /**
     * 描述：获取错误扩展信息。
     *
     * @return 错误扩展信息。
     */
    @ApiAnnotation
    public HashMap<String, String> getExtendedInfo() {
        return this.extendedInfo;
    }

    /**
     * 描述：设置错误扩展信息。
     *
     * @param extendedInfo 错误扩展信息。
     */
    public void setExtendedInfo(HashMap<String, String> extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    /**
     * Keeps the cloud's ret code in the extended info, under "retCode".
     */
    public void setRetCode(String retCode) {
        putExtendedInfo("retCode", retCode);
    }

    /**
     * The cloud's ret code kept by setRetCode, or null.
     */
    public String getRetCode() {
        return extendedInfo == null ? null : extendedInfo.get("retCode");
    }

    /**
     * Keeps the cloud's ret info in the extended info, under "retInfo".
     */
    public void setRetInfo(String retInfo) {
        putExtendedInfo("retInfo", retInfo);
    }

    private void putExtendedInfo(String key, String value) {
        if (extendedInfo == null) {
            extendedInfo = new HashMap<>();
        }
        extendedInfo.put(key, value);
    }

    /**
     * 描述：判断两个对象是否相等。
     *
     * @param object 判断是否与该对象相等。
     *
     * @return {@code true} 如果相等， 否则 返回为 {@code false}。
     */
    public boolean matches(Object object) {
        // Null never matches.
        if (object == null) {
            return false;
        }
        else if (object instanceof ErrorConst) {
            // An ErrorConst matches when its error id equals this code; description and reason are
            // not compared.
            return ((ErrorConst) object).getErrorId() == getCode();
        }
        // Any other object falls back to equals, which compares codes for uSDKError.
        return this.equals(object);
    }

    public boolean isSame(ErrorConst errorConst) {
        return matches(errorConst);
    }

    public boolean sameAs(ErrorConst errorConst) {
        return matches(errorConst);
    }

    public boolean isSameAs(Object object) {
        return matches(object);
    }

    @Override
    public boolean equals(Object obj) {
        // Two errors are equal when their codes are equal, whatever their description, reason or
        // extended info.
        if (obj != null) {
            if (obj instanceof uSDKError) {
                return ((uSDKError) obj).getCode() == getCode();
            }
            // Objects that are not uSDKError fall to identity equality, which is always false
            // here.
            return super.equals(obj);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The code is the hash, which keeps hashCode consistent with equals comparing codes only.
        return this.code;
    }

    @Override
    public String toString() {
        return "uSDKError{" +
                "code=" + code +
                ", description=" + description +
                ", failureReason=" + failureReason +
                ", extendedInfo=" + extendedInfo +
                '}';
    }
}
