/*
 * Builds the trace records (埋点) that the device binding and network-configuration flows emit:
 * SmartLink, SoftAP, BLE, QR code, no-password, self-bind, MQTT and HTTP bind. Each public builder
 * creates a node, usually through createTraceNode so the app id and token are stamped on it. It
 * then attaches flow-specific fields, often with a JSON string under ipm, and hands the node to
 * reportTrace. reportTrace files the node in the trace registered as "bind" in TraceManager. The
 * node is always returned, so the caller can pass it as the predecessor argument of the next
 * builder and chain request, start, result and response nodes. Shared inputs are read at call time
 * from the ServiceConfig, VersionInfo and TraceManager singletons.
 */
package com.galdarix.uhome.trace.api;

import android.os.Build;
import android.text.TextUtils;

import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.trace.span.NodeType;
import com.galdarix.uhome.trace.span.TraceImpl;
import com.galdarix.uhome.trace.span.TraceManager;
import com.galdarix.uhome.trace.span.TraceSystem;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.VersionInfo;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定 埋点
 */
public class BindTraceFactory {

    /**
     * Initialization-on-demand holder: the JVM creates the single instance when InstanceHolder is
     * first touched, which happens only inside getInstance, and class initialization runs once
     * even under concurrent first calls.
     */
    private static class InstanceHolder {
        private static BindTraceFactory instance = new BindTraceFactory();
    }

    /**
     * Every caller gets the same instance; the class has no fields, so sharing it across threads
     * leaves no mutable state of its own.
     */
    public static BindTraceFactory getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 上报 绑定相关跟踪
     *
     * @param businessName 业务类型
     * @param node         跟踪消息
     */
    private ErrorConst reportTrace(String businessName, TraceNode node) {
        // The trace is looked up by business name on every call, so a node built before a "bind"
        // trace is registered is simply not recorded.
        TraceImpl trace = TraceManager.getInstance().getTraceImpl(businessName);
        if (trace != null) {
            // The node is filed with TraceSystem.USDK as its source, and addNode's ErrorConst
            // becomes this method's result.
            return trace.addNode(node, TraceSystem.USDK);
        }
        // Reached only when no trace exists for the name; the public builders still return their
        // node in that case, so a chained flow keeps working even though nothing was recorded.
        return ErrorConst.ERR_INTERNAL;
    }

    /**
     * Request-side node (type SR) of configBySmartLink; its returned node is the natural
     * predecessor for buildSmartLinkConfigResult, which uses the same name with type SS.
     */
    public TraceNode buildSmartLinkConfigRequest(final String ssid,
                                                 final String devId,
                                                 final boolean isSecurity,
                                                 final ArrayList<String> uplusIdList,
                                                 final int timeOut,
                                                 final TraceNode node) {
        TraceNode traceNode = createTraceNode("configBySmartLink",
                "local", NodeType.SR, node);
        // ctype is "1" when isSecurity is true and "2" otherwise; the same mapping is reused by
        // every builder that takes isSecurity.
        traceNode.add("ctype", isSecurity ? "1" : "2");
        traceNode.add("cfg", "1");
        traceNode.add("dId", devId);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        // The type-id list is flattened into one comma-separated string, so ["A","B"] is stored as
        // "A,B" and a null or empty list as "".
        ipm.put("typeid", this.joinTypeIds(uplusIdList));
        // A null ssid is replaced by "" so the key is always present in the JSON.
        ipm.put("ssid", ssid == null ? "" : ssid);
        ipm.put("timeout", timeOut);
        // ipm carries the call parameters as a single serialized JSON string, not as separate node
        // fields.
        traceNode.add("ipm", ipm.toJsonString());
        // Device model is recorded as brand and model joined by a pipe, e.g. brand "B" and model
        // "M" give "B|M"; mver holds the Android release string.
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        // The ErrorConst from reportTrace is not examined here; the node is returned whether or
        // not it was filed.
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Result node (type SS) for configBySmartLink; code is always recorded, while device details
     * are added only on success.
     */
    public TraceNode buildSmartLinkConfigResult(final int code,
                                                final String devId,
                                                final int devType,
                                                final TraceNode node) {
        TraceNode traceNode = createTraceNode("configBySmartLink",
                "local", NodeType.SS, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("code", code + "");
        // dId and stype are attached only when code is 0, so a failed result carries just ver,
        // code and the common fields.
        if (code == 0) {
            traceNode.add("dId", devId);
            // devType -1 or below is treated as unknown and passed to add as null; devType 0
            // becomes "0", and 7 becomes "7".
            traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        }
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Request node for bindBySmartLink; beyond the configBySmartLink fields it adds bssid and a
     * digest of the Wi-Fi credentials.
     */
    public TraceNode buildBindBySmartLinkRequest(final String ssid,
                                                 final String bssid,
                                                 final String ssidKey,
                                                 final String devId,
                                                 final boolean isSecurity,
                                                 final ArrayList<String> uplusIdList,
                                                 final int timeOutS,
                                                 final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindBySmartLink",
                "local", NodeType.SR, node);
        traceNode.add("ctype", isSecurity ? "1" : "2");
        traceNode.add("cfg", "1");
        traceNode.add("dId", devId);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        ipm.put("typeid", this.joinTypeIds(uplusIdList));
        ipm.put("ssid", ssid == null ? "" : ssid);
        ipm.put("bssid", bssid == null ? "" : bssid);
        ipm.put("timeout", timeOutS);
        // ad is Encrypt.md5 of the ssid and key concatenated, so the key itself never enters ipm;
        // Java string concatenation turns a null ssid or key into the text "null" before hashing.
        ipm.put("ad", Encrypt.md5(ssid + ssidKey));
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Minimal bindBySmartLink request node for when no parameters are available: only cfg "1",
     * ver, model and OS version are added.
     */
    public TraceNode buildBindBySmartLinkInit(final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindBySmartLink", "local", NodeType.SR, node);
        traceNode.add("cfg", "1");
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Response node (type SS) for bindBySmartLink; dId and code are recorded whatever the outcome.
     */
    public TraceNode buildBindBySmartLinkResult(final int code,
                                           final String devId,
                                           final String stype,
                                           final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindBySmartLink",
                "local", NodeType.SS, node);
        traceNode.add("dId", devId);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("code", code + "");
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * CS-type node named smartLink; buildSmartLinkResult records the matching CR node under the
     * same name, and the node returned here is what it expects as predecessor.
     */
    public TraceNode buildSmartLinkStart(final String devId,
                                         final boolean isSecurity,
                                         final TraceNode node) {
        TraceNode traceNode = createTraceNode("smartLink",
                "local", NodeType.CS, node);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * CR-type node closing the smartLink step with the device id, code, scm, usn and device type.
     */
    public TraceNode buildSmartLinkResult(final int code,
                                          final String devId,
                                          final int devType,
                                          final String scm,
                                          final String usn,
                                          final TraceNode node) {
        TraceNode traceNode = createTraceNode("smartLink",
                "local", NodeType.CR, node);
        traceNode.add("dId", devId);
        traceNode.add("code", code + "");
        traceNode.add("scm", scm);
        traceNode.add("usn", usn);
        // Same stype rule as elsewhere: -1 or below goes to add as null, anything else as its
        // decimal string.
        traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * MQTT bind start uses TraceNode.createNode directly rather than createTraceNode, so this node
     * carries no aId or tk fields.
     */
    public TraceNode buildMqttBindRequest(final String dId,
                                          final String typeId,
                                          final TraceNode node) {
        TraceNode traceNode = TraceNode.createNode("bind",
                "mqtt", NodeType.CS, node);
        traceNode.add("dId", dId);
        JsonObject ipm = new JsonObject();
        // typeId goes into ipm unchanged, without the null-to-"" replacement most other builders
        // apply.
        ipm.put("typeid", typeId);
        traceNode.add("ipm", ipm.toJsonString());
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * MQTT 绑定结果上报
     *
     * @param code 错误码
     * @param dId  设备Id
     * @param node 前驱跟踪消息
     * @return 当前跟踪消息
     */
    public TraceNode buildMqttBindResult(final int code,
                                         final String dId,
                                         final TraceNode node) {
        // Also built with TraceNode.createNode directly, so like the MQTT request node it has no
        // aId or tk; name "bind" and protocol "mqtt" pair it with buildMqttBindRequest.
        TraceNode traceNode = TraceNode.createNode("bind",
                "mqtt", NodeType.CR, node);
        traceNode.add("dId", dId);
        traceNode.add("code", code + "");
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Request node for getSoftApDeviceConfigInfo; cfg "2" marks it with the same value the SoftAP
     * builders use.
     */
    public TraceNode buildSoftApConfigInfoRequest(final TraceNode node) {
        TraceNode traceNode = createTraceNode(
                "getSoftApDeviceConfigInfo",
                "local", NodeType.SR, node);
        // cfg takes a fixed value per flow in this class: "1" for SmartLink and no-password, "2"
        // for SoftAP, "4" for BLE and "5" for pure BLE.
        traceNode.add("cfg", "2");
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * CS-type node opening getConfigInfo; buildConfigInfoResult closes it with the CR type under
     * the same name.
     */
    public TraceNode buildConfigInfoStart(final TraceNode node) {
        TraceNode traceNode = createTraceNode("getConfigInfo",
                "local", NodeType.CS, node);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * WiFi 设备配网信息上报
     *
     * @param code  错误码
     * @param devId 设备Id，仅成功时上报
     * @param btp   btp 值，非空时上报
     * @param scm   scm 值，非空时加 2 后上报
     * @param node  前驱跟踪消息
     * @return 当前跟踪消息
     */
    public TraceNode buildConfigInfoResult(final int code,
                                           final String devId,
                                           final String btp,
                                           final Integer scm,
                                           final TraceNode node) {
        // code is always recorded; the other three fields each depend on their own condition, so
        // any mix of them may appear.
        TraceNode traceNode = createTraceNode("getConfigInfo",
                "local", NodeType.CR, node);
        traceNode.add("code", code + "");
        // dId is recorded only for a successful result, i.e. when code is 0.
        if (code == 0) {
            traceNode.add("dId", devId);
        }
        // TextUtils.isEmpty is true for both null and "", so btp is added only when it has at
        // least one character.
        if (!TextUtils.isEmpty(btp)) {
            traceNode.add("btp", btp);
        }
        // A null scm leaves the field out entirely instead of recording a placeholder.
        if (scm != null) {
            // Evaluation runs left to right, so scm + 2 is added as integers before the string
            // concatenation; scm 3 is recorded as "5", not "32".
            traceNode.add("scm", scm + 2 + "");
        }
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * SS-type result for getSoftApDeviceConfigInfo, pairing with buildSoftApConfigInfoRequest.
     */
    public TraceNode buildSoftApConfigInfoResult(final int code,
                                                 final String devId,
                                                 final TraceNode node) {
        final TraceNode traceNode = createTraceNode("getSoftApDeviceConfigInfo",
                "local", NodeType.SS, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        // Device id is attached only when code is 0; code itself is recorded afterwards
        // regardless.
        if (0 == code) {
            traceNode.add("dId", devId);
        }
        traceNode.add("code", code + "");
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * WiFi 配网请求上报
     *
     * @param ssid        热点名称
     * @param devId       设备Id
     * @param isSecurity  为 true 时 ctype 上报 1，否则上报 2
     * @param timeoutSecs 配网超时时间
     * @param domain      域名，非空时上报
     * @param port        端口，与域名一同上报
     * @param country     国家
     * @param node        前驱跟踪消息
     * @return 当前跟踪消息
     */
    public TraceNode buildConfigBySoftapRequest(final String ssid,
                                                final String devId,
                                                final boolean isSecurity,
                                                final int timeoutSecs,
                                                final String domain,
                                                final int port,
                                                final String country,
                                                final TraceNode node) {
        // Builds the SoftAP configuration request node; unlike the Bkg variant it records the
        // device id and carries no type-id list or bkgcnt.
        TraceNode traceNode = createTraceNode("configBySoftap",
                "local", NodeType.SR, node);
        traceNode.add("ctype", isSecurity ? "1" : "2");
        traceNode.add("cfg", "2");
        traceNode.add("dId", devId);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        // isEmpty maps both null and "" to "", so ssid is always present in ipm.
        ipm.put("ssid", TextUtils.isEmpty(ssid) ? "" : ssid);
        ipm.put("timeout", timeoutSecs);
        // domain and port are written together only when domain is non-empty; with an empty domain
        // the port value is dropped even if non-zero.
        if (!TextUtils.isEmpty(domain)) {
            ipm.put("domain", domain);
            ipm.put("port", port);
        }
        // country is omitted rather than written empty when null or "".
        if (!TextUtils.isEmpty(country)) {
            ipm.put("country", country);
        }
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * CS-type node for the softap step, recording the security type and device id.
     */
    public TraceNode buildSoftApStart(final String devId,
                                      final boolean isSecurity,
                                      final TraceNode node) {
        TraceNode traceNode = createTraceNode("softap",
                "local", NodeType.CS, node);
        // Same mapping as the other builders: isSecurity true gives "1", false gives "2".
        traceNode.add("ctype", isSecurity ? "1" : "2");
        traceNode.add("dId", devId);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * CR-type node closing the softap step; code and dId are recorded unconditionally.
     */
    public TraceNode buildSoftApResult(final int code,
                                       final String devId,
                                       final Integer scm,
                                       final TraceNode node) {
        TraceNode traceNode = createTraceNode("softap",
                "local", NodeType.CR, node);
        // code is stored as its decimal string, e.g. -1 becomes "-1".
        traceNode.add("code", code + "");
        traceNode.add("dId", devId);
        if (scm != null) {
            // Same offset as in buildConfigInfoResult: a non-null scm is incremented by 2 before
            // being stored, so scm 0 is recorded as "2".
            traceNode.add("scm", scm + 2 + "");
        }
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * 设备配网结果上报
     */
    public TraceNode buildConfigBySoftapResult(final int code,
                                               final String devId,
                                               final int devType,
                                               final TraceNode node) {
        // SS-type result for configBySoftap; the device id goes on before code, and on success dId
        // and stype are added as well.
        TraceNode traceNode = createTraceNode("configBySoftap",
                "local", NodeType.SS, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("dId", devId);
        traceNode.add("code", code + "");
        if (code == 0) {
            traceNode.add("dId", devId);
            traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        }
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Alternative configBySoftap request node that records no device id but adds the bkgcnt flag
     * and the joined type-id list to ipm.
     */
    public TraceNode buildConfigBySoftapRequestBkg(final String ssid,
                                                   final boolean isSecurity,
                                                   final boolean bkgcnt,
                                                   final List<String> uplusIdList,
                                                   final int timeoutSecs,
                                                   final String domain,
                                                   final int port,
                                                   final String country,
                                                   final TraceNode node) {
        TraceNode traceNode = createTraceNode("configBySoftap",
                "local", NodeType.SR, node);
        traceNode.add("ctype", isSecurity ? "1" : "2");
        traceNode.add("cfg", "2");
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        ipm.put("ssid", TextUtils.isEmpty(ssid) ? "" : ssid);
        ipm.put("timeout", timeoutSecs);
        // bkgcnt is stored as the string "1" or "0" inside the JSON, not as a JSON boolean.
        ipm.put("bkgcnt", bkgcnt ? "1" : "0");
        // Accepts any List; joinTypeIds copies it before iterating, so the caller's list is only
        // read.
        ipm.put("typeid", this.joinTypeIds(uplusIdList));
        if (!TextUtils.isEmpty(domain)) {
            ipm.put("domain", domain);
            ipm.put("port", port);
        }
        if (!TextUtils.isEmpty(country)) {
            ipm.put("country", country);
        }
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * SS-type configBySoftap result that, unlike buildConfigBySoftapResult, records dId only when
     * code is 0.
     */
    public TraceNode buildConfigBySoftapResponse(final int code,
                                                 final String devId,
                                                 final int devType,
                                                 final TraceNode node) {
        TraceNode traceNode = createTraceNode("configBySoftap",
                "local", NodeType.SS, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("code", code + "");
        if (code == 0) {
            traceNode.add("dId", devId);
            traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        }
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * 获取设备绑定信息入参
     *
     * @param devId    一体机设备ID
     * @param devType  连接设备类型
     * @param token    绑定token
     * @param timeoutS 超时时间
     * @param node     前驱节点
     * @return 当前节点
     */
    public TraceNode buildDeviceBindInfoRequest(final String devId,
                                                final int devType,
                                                final String token,
                                                final int timeoutS,
                                                final TraceNode node) {
        // Request node for getDeviceBindInfo; stype follows the usual -1-means-unknown rule and
        // ipm carries the token and timeout.
        TraceNode traceNode = createTraceNode("getDeviceBindInfo", "local", NodeType.SR, node);
        traceNode.add("dId", devId);
        // devType below 0 passes null to add; 0 and above become their decimal string.
        traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        // A null token is written as "" so ipm always has the key.
        ipm.put("token", token == null ? "" : token);
        ipm.put("timeout", timeoutS);
        traceNode.add("ipm", ipm.toJsonString());
        reportTrace("bind", traceNode);
        return traceNode;
    }

    public TraceNode buildDeviceBindInfoStart(final String devId,
                                              final int devType,
                                              final TraceNode node) {
        // CS-type node opening the getDeviceBindInfo exchange; buildDeviceBindInfoFailure records
        // the matching CR node under the same name.
        TraceNode traceNode = createTraceNode("getDeviceBindInfo", "local", NodeType.CS, node);
        traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        traceNode.add("dId", devId);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    public TraceNode buildDeviceBindInfoFailure(final int code,
                                                final String devId,
                                                final int devType,
                                                final TraceNode node) {
        // CR-type node under getDeviceBindInfo carrying the error code with the device id and
        // type.
        TraceNode traceNode = createTraceNode("getDeviceBindInfo", "local", NodeType.CR, node);
        traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        traceNode.add("code", code + "");
        traceNode.add("dId", devId);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * 获取设备绑定信息返回
     *
     * @param code     错误码
     * @param devId    一体机设备ID
     * @param devType  连接设备类型
     * @param bindInfo 绑定信息
     * @param node     前驱节点
     * @return 当前节点
     */
    public TraceNode buildDeviceBindInfoResponse(final int code, String devId, int devType, String bindInfo, TraceNode node) {
        // SS-type response for getDeviceBindInfo; the bind info is wrapped in ipm JSON rather than
        // stored as its own field.
        TraceNode traceNode = createTraceNode("getDeviceBindInfo", "local", NodeType.SS, node);
        traceNode.add("dId", devId);
        JsonObject ipm = new JsonObject();
        // A null bindInfo becomes "", so the bindinfo key is always present.
        ipm.put("bindinfo", bindInfo == null ? "" : bindInfo);
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("code", code + "");
        traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * 绑定设备请求上报
     *
     * @param devId    一体机设备ID
     * @param clientId 客户端 ClientID
     * @param dname    设备名
     * @param node     前驱跟踪节点
     * @return 当前跟踪节点
     */
    public TraceNode buildBindDeviceRequest(final String devId,
                                            final String clientId,
                                            final String dname,
                                            final TraceNode node) {
        // bindDevice request node; the client id comes from the argument here, not from
        // ServiceConfig.
        TraceNode traceNode = createTraceNode("bindDevice", "local", NodeType.SR, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        // The JSON key here is "clientId", while buildBindDeviceV2Request writes "clientid", so
        // the two requests do not share a key name.
        ipm.put("clientId", clientId == null ? "" : clientId);
        ipm.put("dname", dname == null ? "" : dname);
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("dId", devId);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * 绑定设备结果上报
     *
     * @param code  错误码
     * @param devId 一体机设备ID
     * @param node  前驱跟踪节点
     * @return 当前跟踪节点
     */
    public TraceNode buildBindDeviceResponse(final int code, final String devId, final TraceNode node) {
        // SS-type response for bindDevice; code and dId are recorded whatever the outcome.
        TraceNode traceNode = createTraceNode("bindDevice", "local", NodeType.SS, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("code", code + "");
        traceNode.add("dId", devId);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * 设备绑定 流程开始
     *
     * @param devId 一体机设备ID
     * @param node  前驱跟踪消息
     * @return 当前跟踪消息
     */
    public TraceNode buildBindDeviceV2Start(final String devId, final TraceNode node) {
        // bindDevice_v2 CS node; buildBindDeviceV2Failure records the CR node with the same name.
        TraceNode traceNode = createTraceNode("bindDevice_v2", "local", NodeType.CS, node);
        traceNode.add("dId", devId);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * 设备绑定 异常路由
     *
     * @param code  错误码
     * @param devId 一体机设备ID
     * @param node  前驱跟踪节点
     * @return 当前跟踪节点
     */
    public TraceNode buildBindDeviceV2Failure(final int code, final String devId, final TraceNode node) {
        // CR node of bindDevice_v2 carrying the failing code for the device.
        TraceNode traceNode = createTraceNode("bindDevice_v2", "local", NodeType.CR, node);
        traceNode.add("dId", devId);
        traceNode.add("code", code + "");
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * 绑定设备请求上报
     *
     * @param devId     一体机设备ID
     * @param devName   一体机设备名
     * @param timeOuts  绑定超时时间
     * @param prevTrace 前驱跟踪消息
     * @return 当前跟踪消息
     */
    public TraceNode buildBindDeviceV2Request(final String devId, final String devName, final long timeOuts, final TraceNode prevTrace) {
        // Request node for bindDevice_v2; the predecessor is the prevTrace parameter and the
        // timeout is a long.
        TraceNode traceNode = this.createTraceNode("bindDevice_v2", "local", NodeType.SR, prevTrace);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("dId", devId);
        JsonObject ipm = new JsonObject();
        // The client id is read from ServiceConfig at call time instead of being passed in, so it
        // reflects whatever value that config holds then.
        ipm.put("clientid", ServiceConfig.getInstance().getClientId());
        ipm.put("dname", devName == null ? "" : devName);
        // timeOuts is a long and is put as-is, with no unit conversion.
        ipm.put("timeout", timeOuts);
        traceNode.add("ipm", ipm.toJsonString());
        this.reportTrace("bind", traceNode);
        return traceNode;
    }

    public TraceNode buildDeviceBindInfoSoftSend(final String devId,
                                                 final int devType,
                                                 final TraceNode node) {
        // Builds the same getDeviceBindInfo CS node, with the same fields, as
        // buildDeviceBindInfoStart.
        TraceNode traceNode = createTraceNode("getDeviceBindInfo", "local", NodeType.CS, node);
        traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        traceNode.add("dId", devId);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    public TraceNode buildDeviceBindInfoErrorReport(final int code,
                                                    final String devId,
                                                    final int devType,
                                                    final TraceNode node) {
        // Builds the same getDeviceBindInfo CR node, with the same fields, as
        // buildDeviceBindInfoFailure.
        TraceNode traceNode = createTraceNode("getDeviceBindInfo", "local", NodeType.CR, node);
        traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        traceNode.add("code", code + "");
        traceNode.add("dId", devId);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * 绑定 请求开始上报
     *
     * @param devId     一体机设备ID
     * @param bName     绑定名称
     * @param prevTrace 前驱跟踪节点
     * @return 当前跟踪节点
     */
    public TraceNode buildHttpBindStart(final String devId, final String bName, final TraceNode prevTrace) {
        // The caller-supplied bName becomes the node name with protocol "http", so matching start
        // and failure nodes must receive the same bName.
        TraceNode traceNode = this.createTraceNode(bName, "http", NodeType.CS, prevTrace);
        traceNode.add("dId", devId);
        this.reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * 绑定请求异常上报
     *
     * @param code      错误码
     * @param devId     一体机设备ID
     * @param bName     当前绑定类型
     * @param prevTrace 前驱跟踪节点
     * @return 当前跟踪节点
     */
    public TraceNode buildHttpBindFailure(final int code, final String devId, final String bName, final TraceNode prevTrace) {
        // CR node for the HTTP bind step named bName, carrying the failure code and device id.
        TraceNode traceNode = this.createTraceNode(bName, "http", NodeType.CR, prevTrace);
        traceNode.add("code", code + "");
        traceNode.add("dId", devId);
        this.reportTrace("bind", traceNode);
        return traceNode;
    }

    public TraceNode buildBindDeviceV2Response(final int code,
                                               final String devId,
                                               final TraceNode node) {
        // SS-type response node for bindDevice_v2, pairing with buildBindDeviceV2Request.
        TraceNode traceNode = createTraceNode("bindDevice_v2", "local", NodeType.SS, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("code", code + "");
        traceNode.add("dId", devId);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * 绑定设备绑定 请求封装
     *
     * @param devId     一体机设备ID
     * @param devType   连接设备类型
     * @param token     绑定 token
     * @param prevTrace 前驱跟踪消息
     * @return 当前跟踪消息
     */
    public TraceNode buildDeviceBindInfoTokenRequest(final String devId,
                                                     final int devType,
                                                     final String token,
                                                     final TraceNode prevTrace) {
        // Same node as buildDeviceBindInfoRequest except that ipm holds only the token and no
        // timeout.
        TraceNode traceNode = createTraceNode("getDeviceBindInfo", "local", NodeType.SR, prevTrace);
        traceNode.add("dId", devId);
        traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        ipm.put("token", token == null ? "" : token);
        traceNode.add("ipm", ipm.toJsonString());
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Builds the same getDeviceBindInfo SS node, with the same fields and null handling, as
     * buildDeviceBindInfoResponse.
     */
    public TraceNode buildDeviceBindInfoResponseAlt(final int code,
                                                    String devId,
                                                    int devType,
                                                    String bindInfo,
                                                    TraceNode node) {
        TraceNode traceNode = createTraceNode("getDeviceBindInfo", "local", NodeType.SS, node);
        traceNode.add("dId", devId);
        JsonObject ipm = new JsonObject();
        ipm.put("bindinfo", bindInfo == null ? "" : bindInfo);
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("code", code + "");
        traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Request node for configDeviceByNoPassword, taking a single type id instead of a list.
     */
    public TraceNode buildConfigNoPasswordRequest(final String devId,
                                                  final String uplusId,
                                                  final int timeOutS,
                                                  final TraceNode node) {
        TraceNode traceNode = createTraceNode("configDeviceByNoPassword",
                "local", NodeType.SR, node);
        // ctype is fixed at "2" here since this builder takes no security flag.
        traceNode.add("ctype", "2");
        traceNode.add("cfg", "1");
        traceNode.add("dId", devId);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        // A single uplusId is stored under typeid, with null replaced by "".
        ipm.put("typeid", uplusId == null ? "" : uplusId);
        ipm.put("timeout", timeOutS);
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * SS-type result for configDeviceByNoPassword; device details are added only on success.
     */
    public TraceNode buildConfigNoPasswordResponse(final int code,
                                                   final String devId,
                                                   final int devType,
                                                   final String scm,
                                                   final TraceNode node) {
        TraceNode traceNode = createTraceNode("configDeviceByNoPassword",
                "local", NodeType.SS, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("code", code + "");
        if (code == 0) {
            traceNode.add("dId", devId);
            traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
            // scm is added as the passed string, with no +2 offset unlike the Integer-based
            // builders.
            traceNode.add("scm", scm);
        }
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Request node for bindPureBLEDevice; the Bluetooth address stands in the dId field.
     */
    public TraceNode buildBlePureBindRequest(final String btAddress,
                                             final int timeOutS,
                                             final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindPureBLEDevice", "local", NodeType.SR, node);
        // cfg "5" is the value this class uses only for the pure BLE flow.
        traceNode.add("cfg", "5");
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        // btAddress is recorded under dId, so a BLE node's dId holds an address rather than a
        // device id.
        traceNode.add("dId", btAddress);
        JsonObject ipm = new JsonObject();
        ipm.put("timeout", timeOutS);
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * SS-type response for bindPureBLEDevice; dId and code are recorded regardless of outcome.
     */
    public TraceNode buildBlePureBindResponse(final int code,
                                              final String btAddress,
                                              final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindPureBLEDevice", "local", NodeType.SS, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("dId", btAddress);
        traceNode.add("code", code + "");
        reportTrace("bind", traceNode);
        return traceNode;
    }

    public TraceNode buildBleDevIdStart(final String btAddress,
                                        final TraceNode node) {
        // CS-type node opening setBleDevId; buildBleDevIdResult closes it with the CR type.
        TraceNode traceNode = createTraceNode("setBleDevId", "local", NodeType.CS, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("dId", btAddress);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    public TraceNode buildBleDevIdResult(final int code,
                                         final String btAddress,
                                         final String typeId,
                                         final TraceNode node) {
        // CR-type node for setBleDevId; the type id goes into ipm and the address into dId.
        TraceNode traceNode = createTraceNode("setBleDevId", "local", NodeType.CR, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        // typeId is put without the null-to-"" substitution used elsewhere.
        ipm.put("typeid", typeId);
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("dId", btAddress);
        traceNode.add("code", code + "");
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Request node for bindByBLE carrying Wi-Fi credentials for the device plus a credential
     * digest.
     */
    public TraceNode buildBleBindRequest(final String btAddress,
                                         final String ssid,
                                         final String ssidKey,
                                         final String bssid,
                                         final int timeOutS,
                                         final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindByBLE", "local", NodeType.SR, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        traceNode.add("dId", btAddress);
        // ssid and bssid go into ipm as passed, without the null-to-"" substitution the SoftAP
        // builders apply.
        ipm.put("ssid", ssid);
        ipm.put("bssid", bssid);
        ipm.put("timeout", timeOutS);
        // Same digest as the SmartLink request: md5 of ssid followed by ssidKey, so only the hash
        // of the key is recorded.
        ipm.put("ad", Encrypt.md5(ssid + ssidKey));
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("cfg", "4");
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Minimal bindByBLE request node used when no parameters are supplied; it keeps cfg "4" and
     * the device model fields.
     */
    public TraceNode buildBleBindInit(final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindByBLE", "local", NodeType.SR, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("cfg", "4");
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    public TraceNode buildBleStart(final String btAddress, final TraceNode node) {
        // "ble" serves as both node name and protocol; buildBleResult uses the same pair with the
        // CR type.
        TraceNode traceNode = createTraceNode("ble", "ble", NodeType.CS, node);
        traceNode.add("dId", btAddress);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    public TraceNode buildBleResult(final int code, final String btAddress, final TraceNode node) {
        // CR-type node closing the ble step with the address and result code.
        TraceNode traceNode = createTraceNode("ble", "ble", NodeType.CR, node);
        traceNode.add("dId", btAddress);
        traceNode.add("code", code + "");
        reportTrace("bind", traceNode);
        return traceNode;
    }

    public TraceNode buildBleBindResponse(final int code, final String btAddress, TraceNode node) {
        // SS-type response for bindByBLE; the address is recorded only on success while code
        // always is.
        TraceNode traceNode = createTraceNode("bindByBLE", "local", NodeType.SS, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        // A failed BLE bind leaves dId out, so only ver, code and the common fields remain.
        if (code == 0) {
            traceNode.add("dId", btAddress);
        }
        traceNode.add("code", code + "");
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Full bindBySoftap request node; every ipm key is written, with ssid, bssid and iotbssid
     * defaulting to "" when empty.
     */
    public TraceNode buildBindBySoftapRequest(final String ssid,
                                              final String ssidKey,
                                              final String bssid,
                                              final boolean isSecurity,
                                              final boolean bkgcnt,
                                              final List<String> uplusIdList,
                                              final int timeoutSecs,
                                              final String domain,
                                              final int port,
                                              final String country,
                                              final String iotBssId,
                                              final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindBySoftap",
                "local", NodeType.SR, node);
        traceNode.add("ctype", isSecurity ? "1" : "2");
        traceNode.add("cfg", "2");
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        ipm.put("ssid", TextUtils.isEmpty(ssid) ? "" : ssid);
        ipm.put("bssid", TextUtils.isEmpty(bssid) ? "" : bssid);
        ipm.put("timeout", timeoutSecs);
        ipm.put("bkgcnt", bkgcnt ? "1" : "0");
        // Unlike the configBySoftap builders, domain, port and country are put unconditionally
        // here, even when empty or null.
        ipm.put("domain", domain);
        ipm.put("port", port);
        ipm.put("country", country);
        // iotBssId null or "" is written as "", so the key is always present.
        ipm.put("iotbssid", TextUtils.isEmpty(iotBssId) ? "" : iotBssId);
        // Credential digest as in the other bind requests: md5 of ssid concatenated with ssidKey.
        ipm.put("ad", Encrypt.md5(ssid + ssidKey));
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Minimal bindBySoftap request node; ctype is fixed at "2" because no security flag is passed.
     */
    public TraceNode buildSoftapBindInit(final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindBySoftap",
                "local", NodeType.SR, node);
        traceNode.add("ctype", "2");
        traceNode.add("cfg", "2");
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * SS-type response for bindBySoftap; dId and stype are added only when code is 0.
     */
    public TraceNode buildSoftapBindResponse(final int code,
                                             final String devId,
                                             final int devType,
                                             final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindBySoftap",
                "local", NodeType.SS, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("code", code + "");
        if (code == 0) {
            traceNode.add("dId", devId);
            traceNode.add("stype", devType > -1 ? String.valueOf(devType) : null);
        }
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Request node for bindByQRCode; the scanned code text goes into ipm, with null written as "".
     */
    public TraceNode buildQrBindRequest(final String qrCode,
                                        final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindByQRCode",
                "local", NodeType.SR, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        // The key is "qrCode" with that capitalisation inside the ipm JSON.
        ipm.put("qrCode", qrCode == null ? "" : qrCode);
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Minimal bindByQRCode request node carrying only the version and device model fields.
     */
    public TraceNode buildQrBindInit(final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindByQRCode",
                "local", NodeType.SR, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * SS-type response for bindByQRCode; dId appears only on success.
     */
    public TraceNode buildQrBindResponse(final int code,
                                         final String devId,
                                         final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindByQRCode",
                "local", NodeType.SS, node);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        traceNode.add("code", code + "");
        if (code == 0) {
            traceNode.add("dId", devId);
        }
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * Request node for bindSelfDevice; the timeout is a double and is stored in ipm unchanged.
     */
    public TraceNode buildSelfBindRequest(final String devId,
                                          final double timeOutS,
                                          final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindSelfDevice",
                "local", NodeType.SR, node);
        traceNode.add("dId", devId);
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        JsonObject ipm = new JsonObject();
        // Because timeOutS is a double, the JSON value may carry a fraction, e.g. 30.5.
        ipm.put("timeout", timeOutS);
        traceNode.add("ipm", ipm.toJsonString());
        traceNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        traceNode.add("mver", Build.VERSION.RELEASE);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * CS-type node opening the bindSelfDevice step; buildSelfBindResult records the matching CR
     * node.
     */
    public TraceNode buildSelfBindStart(final String devId,
                                        final TraceNode node) {
        TraceNode traceNode = createTraceNode("bindSelfDevice",
                "local", NodeType.CS, node);
        traceNode.add("dId", devId);
        reportTrace("bind", traceNode);
        return traceNode;
    }

    public TraceNode buildSelfBindResult(final int code,
                                         final String devId,
                                         final TraceNode node) {
        // CR-type node for bindSelfDevice; dId, code and ver are recorded regardless of outcome.
        TraceNode traceNode = createTraceNode("bindSelfDevice",
                "local", NodeType.CR, node);
        traceNode.add("dId", devId);
        traceNode.add("code", code + "");
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        reportTrace("bind", traceNode);
        return traceNode;
    }

    public TraceNode buildSelfBindResponse(final int code,
                                           final String devId,
                                           final TraceNode node) {
        // SS-type response for bindSelfDevice with the same fields as the CR result but the
        // response node type.
        TraceNode traceNode = createTraceNode("bindSelfDevice",
                "local", NodeType.SS, node);
        traceNode.add("dId", devId);
        traceNode.add("code", code + "");
        traceNode.add("ver", VersionInfo.getInstance().getTypeVersion());
        reportTrace("bind", traceNode);
        return traceNode;
    }

    /**
     * 先创建埋点消息，再添加公共参数
     */
    private TraceNode createTraceNode(String name, String protocol, NodeType type, TraceNode node) {
        // Every builder except the two MQTT ones goes through here, so aId and tk are set before
        // any flow-specific field; values are read from ServiceConfig at each call, so a changed
        // token shows up on later nodes.
        TraceNode trace = TraceNode.createNode(name, protocol, type, node);
        // The app id is read fresh from ServiceConfig on each call, not cached in this class.
        trace.add("aId", ServiceConfig.getInstance().getAppId());
        // tk records the current token from ServiceConfig, so the token in use at build time is
        // carried on each node.
        trace.add("tk", ServiceConfig.getInstance().getToken());
        return trace;
    }

    /**
     * Joins type ids with commas and no trailing separator: ["A","B","C"] gives "A,B,C", ["A"]
     * gives "A", and null or empty gives "".
     */
    private String joinTypeIds(List<String> typeIdList) {
        // A null or empty list returns "" before any copying, which keeps the typeid JSON value a
        // string rather than absent.
        if (CollectionUtil.isNullOrEmpty(typeIdList)) {
            return "";
        }
        // The loop runs over a copy, so the caller's list is only read once, into the copy, and
        // later changes to it do not affect the join.
        List<String> typeIdListTemp = new ArrayList<>(typeIdList);
        StringBuilder buf = new StringBuilder();
        for (int index = 0; index < typeIdListTemp.size(); index++) {
            // The separator is skipped after the last element; a null element is appended as the
            // text "null" by StringBuilder.
            if (index == typeIdListTemp.size() - 1) {
                buf.append(typeIdListTemp.get(index));
            } else {
                buf.append(typeIdListTemp.get(index)).append(",");
            }
        }
        // Returns the joined string, which callers put under the typeid key of ipm.
        return buf.toString();
    }
}
