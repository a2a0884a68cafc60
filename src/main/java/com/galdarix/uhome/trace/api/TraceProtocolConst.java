package com.galdarix.uhome.trace.api;

/**
 * 链路协议关键字声明.
 *
 */
public final class TraceProtocolConst {

    /** 是否全局数据. */
    public static final String IS_FGD = "IsFGD";

    /** 请求头部信息. */
    public static final String PRO_REQUEST_HEAD = "rqHd";

    /** 业务ID. */
    public static final String PRO_BUSINESS_ID = "bId";

    /** 业务Name. */
    public static final String PRO_BUSINESS_NAME = "bName";

    /** 应用Id, 区分工程或项目. */
    public static final String PRO_APP_ID = "aId";

    /** Trace ID. */
    public static final String PRO_TRACE_ID = "uTraceId";

    /** Span ID. */
    public static final String PRO_SPAN_ID = "uSpanId";

    /** 用户Id. */
    public static final String PRO_USER_ID = "uId";

    /** 协议类型. */
    public static final String PRO_PROTOCOL = "prot";

    /** 节点类型. */
    public static final String PRO_SPAN = "span";

    /** pipe. */
    public static final String PRO_PIPE = "pipe";

    /** 协议版本. */
    public static final String PRO_PVER = "pver";

    /** 域名. */
    public static final String PRO_DOMAIN_NAME = "dmn";

    /** 域名IP地址. */
    public static final String PRO_IP = "ip";

    /** ipm. */
    public static final String PRO_IPM = "ipm";

    /** 通信类型. */
    public static final String PRO_NETWORK_TYPE = "ntype";

    /** CS/CR时戳. */
    public static final String PRO_TIMESTAMP = "ts";

    /** usn ID. */
    public static final String PRO_USN = "usn";

    /** token. */
    public static final String PRO_TOKEN = "tk";

    /** 设备Id. */
    public static final String PRO_DEVICE_ID = "dId";

    /** 通道. */
    public static final String PRO_MODEL = "model";

    /** 平台版本. */
    public static final String PRO_VERSION = "ver";

    /** 操作序列号. */
    public static final String PRO_OP_NO = "opno";

    /** 应用系统. */
    public static final String PRO_SYSTEM = "sys";

    /** 子系统. */
    public static final String PRO_SUB_SYSTEM = "subSys";

    /** 异常说明. */
    public static final String PRO_DESCRIPTION = "desc";

    /** 错误码. */
    public static final String PRO_CODE = "code";

    /** 异常信息. */
    public static final String PRO_EXCEPTION = "exp";

    /** 步骤. */
    public static final String PRO_STEP = "step";

    /** 链路开始. */
    public static final String PRO_OP_LST = "OPLST";

    /** 登录结束, 取得设备信息. */
    public static final String PRO_DEVICE_RST = "RST";

    /** 到client平台. */
    public static final String PRO_CLIENT_CLOUD_DST = "ClientCLDST";

    /** 操作结果. */
    public static final String PRO_OP_RST = "OPRST";

    /** 到CAE平台. */
    public static final String PRO_CAE_CLOUD_DST = "CAECLDST";

    /** ACK开始. */
    public static final String PRO_ACK_LST = "ACKLST";

    /** ACK结果. */
    public static final String PRO_ACK_RST = "ACKRST";

    /** 完整请求与抽象请求时间差. */
    public static final String PRO_RRT = "rrt";

    /** 业务ID: 公共业务等. */
    public static final String PRO_BUSINESS_ID_COMMON = "common";

    /** 业务ID: 设备功能. */
    public static final String PRO_BUSINESS_ID_FUN = "fun";

    /** 业务ID: 设备控制. */
    public static final String PRO_BUSINESS_ID_OP = "op";

    /** 业务ID: prty. */
    public static final String PRO_BUSINESS_ID_PRTY = "prty";

    /** 业务ID: 设备控制ACK. */
    public static final String PRO_BUSINESS_ID_OP_ACK = "opack";

    /** 配置协议%Profile%类型: HiRouter. */
    public static final String PRO_CONFIG_PROFILE_TYPE_HI_ROUTER = "1";

    /** 配置协议%Profile%类型: SmartLink. */
    public static final String PRO_CONFIG_PROFILE_TYPE_SMARTLINK = "1";

    /** 配置协议%Profile%类型: SoftAP. */
    public static final String PRO_CONFIG_PROFILE_TYPE_SOFTAP = "2";

    /** 配置协议%Profile%类型: ScanCode. */
    public static final String PRO_CONFIG_PROFILE_TYPE_SCANCODE = "3";

    /** 配置协议%Profile%类型: WIFI+BLE混配. */
    public static final String PRO_CONFIG_PROFILE_TYPE_WIFI_BLE = "4";

    /** 配置协议%Profile%类型: BLE. */
    public static final String PRO_CONFIG_PROFILE_TYPE_BLE = "5";

    /** 配置协议%security_type%类型: 加密. */
    public static final String PRO_CONFIG_SECURITY_SAFE = "1";

    /** 配置协议%security_type%类型: 不加密. */
    public static final String PRO_CONFIG_SECURITY_NONE = "2";

    /** 配置协议%SCM%类型: 组播. */
    public static final String PRO_CONFIG_SCM_MULTICAST = "1";

    /** 配置协议%SCM%类型: 广播. */
    public static final String PRO_CONFIG_SCM_BROADCAST = "2";

    /** 配置协议字段: scm. */
    public static final String PRO_CONFIG_SCM = "scm";

    /** 配置协议字段: 配网认证模式. */
    public static final String PRO_CONFIG_SECURITY_TYPE = "ctype";

    /** 配置协议字段: 分布式通道认证模式. */
    public static final String PRO_MODULE_SECURITY_TYPE = "stype";

    /** 配置协议字段: 配置协议%security_type%类型: 分布式模组认证模式, 加密, 1.0以上版本. */
    public static final String PRO_MODULE_SECURITY_1 = "1";

    /** 配置协议字段: 配置协议%security_type%类型: 分布式模组认证模式, 加密, 0.5版本. */
    public static final String PRO_MODULE_SECURITY_0_5 = "2";

    /** 配置协议字段: 配置协议%security_type%类型: 分布式模组认证模式, 不加密. */
    public static final String PRO_MODULE_SECURITY_NONE = "0";
}
