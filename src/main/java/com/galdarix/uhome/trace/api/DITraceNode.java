package com.galdarix.uhome.trace.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.HashMap;

/**
 * DITrace节点对象.
 *
 */
public class DITraceNode {

    /** business id. */
    private String mBusinessId;

    /** node code. */
    private String mCode;

    /** device id. */
    private String mDeviceId;

    /** business name. */
    private String mBusinessName;

    /** version. */
    private String mVersion;

    /** extension map. */
    private HashMap<String, String> mExtendInfo;

    /**
     * Unlike the other fields, this is not set by the constructor. It stays null until setTraceId
     * is called from within this package.
     */
    private String mTraceId;

    /**
     * Constructor initialized use necessary fields.
     *
     * @param bId           business id.
     * @param businessName  business name.
     * @param did           device id.
     * @param code          node code.
     * @param version       version.
     */
    public DITraceNode(String bId, String businessName, String did, String code, String version) {
        mBusinessId = bId;
        mBusinessName = businessName;
        mDeviceId = did;
        mCode = code;
        mVersion = version;
        // The constructor always creates the map, so add and getExtendInfo never see a null map.
        mExtendInfo = new HashMap<String, String>();
    }

    /**
     * get the business id.
     *
     * @return business id.
     */
    public String getBusinessId() {
        return mBusinessId;
    }

    /**
     * get the code.
     *
     * @return node code.
     */
    public String getCode() {
        return mCode;
    }

    /**
     * get the device id.
     *
     * @return device id.
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * get the business name.
     *
     * @return business name.
     */
    public String getBusinessName() {
        return mBusinessName;
    }

    /**
     * get the version.
     *
     * @return version.
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * get the extension map.
     *
     * @return extension map.
     */
    public HashMap<String, String> getExtendInfo() {
        // Returns a copy, so callers cannot change the node's extension entries. Use add for that.
        return new HashMap<String, String>(mExtendInfo);
    }

    /**
     * get the traceId.
     *
     * @return traceId.
     */
    public String getTraceId() {
        return mTraceId;
    }

    /**
     * set traceId.
     *
     * @param traceId traceId.
     */
    void setTraceId(String traceId) {
        // Package-private, so only code in the api package can assign the trace id.
        mTraceId = traceId;
    }

    /**
     * add to extension map.
     *
     * @param key   key.
     * @param value value.
     */
    public void add(String key, String value) {
        // An empty string key is accepted, but a null key is not. Null or empty values are dropped
        // with an error log, so callers cannot store a blank entry.
        if (key == null || TextUtils.isEmpty(value)) {
            uSDKLogger.e("DITraceNode add error: key = %s, value = %s", key, value);
        } else {
            mExtendInfo.put(key, value);
        }
    }

    /**
     * rewrite method toString.
     *
     * @return string representation.
     */
    @Override
    public String toString() {
        // Prints the live map rather than a copy, and null fields print as "null".
        return "DITraceNode{" +
                "mTraceId=" + mTraceId +
                ", mBusinessId=" + mBusinessId +
                ", mCode=" + mCode +
                ", mDeviceId=" + mDeviceId +
                ", mBusinessName=" + mBusinessName +
                ", mVersion=" + mVersion +
                ", mExtendInfo=" + mExtendInfo +
                '}';
    }
}
