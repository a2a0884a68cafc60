/*
 * Lists the SDK's result codes, each pairing an integer id (0 for success, negative otherwise)
 * with a message. Raw ids are mapped back to constants through a SparseArray filled once when the
 * enum class initialises. Lookups never return null, because unknown ids fall back to
 * ERR_INTERNAL. Each constant is one shared instance whose second id and message the lookup
 * methods change, so what a caller reads depends on the latest lookup of that constant anywhere in
 * the process. toError copies the current id and message into a new uSDKError.
 */
package com.galdarix.uhome.usdk.base.api;

import android.util.SparseArray;

import com.galdarix.library.common.logger.uSDKLogger;

/***
 * uSDK错误码
 */
public enum ErrorConst {
    /** 执行成功 */
	RET_USDK_OK(0, "接口执行成功"),
    /** 参数错误 */
	ERR_USDK_INVALID_PARAM(-10001, "无效参数错误"),
    /** SDK未启动 */
	ERR_USDK_UNSTARTED(-10002, "SDK未启动"),
    /** 执行超时 */
	ERR_USDK_TIMEOUT(-10003, "接口执行超时"),
    /** 不能在主线程中进行耗时操作 */
	ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD(-10004, "主线程执行耗时操作"),
    /** 未调用初始化操作 */
	ERR_USDK_NOT_CALL_INIT(-10005, "未调用SDK初始化"),
    /** SDK内部错误 */
	ERR_INTERNAL(-10006, "内部错误"),
    /** SDK已经停止 */
	ERR_USDK_ALREADY_STOPPED(-10007, "SDK已经停止"),
    /** 云平台通用错误 */
	ERR_USDK_CLOUD_COMMON_ERROR(-10008, "云平台通用错误"),
    /** 无效命令错误 */
	ERR_USDK_INVALID_COMMAND(-10009, "非法命令"),
    /** 模块未启动 */
	ERR_MODULE_UNSTARTED(-10010, "模块未启动"),
    /** 模块已经停止 */
	ERR_MODULE_STOPPED(-10011, "模块已经停止"),
    /** APPID或APPKEY为空错误 */
	ERR_USDK_APPID_APPKEY_NULL(-10012, "APPID或APPKEY为空"),
	/** SSID匹配错误 */
	ERR_USDK_SSID_NOT_MATCHING(-10013, "SSID不匹配"),

    /** SDK启动失败 */
	ERR_USDK_START_FAILED(-12001, "SDK启动失败"),
    /** SDK正在启动 */
	ERR_USDK_STARTING(-12002, "SDK正在启动"),
    /** 路由器版本过低 */
	ERR_USDK_ROUTER_VERSION_TOO_LOW(-12003, "路由器版本过低"),
    /** 不支持的路由器型号 */
	ERR_USDK_ROUTER_TYPE_UNSPPORTED(-12004, "路由器型号不支持"),
    /** 云连接离线 */
	ERR_USDK_CLOUD_OFFLINE(-12005, "云连接离线"),
    /** 该特性不支持 */
	ERR_USDK_FEATURE_NOT_SUPPORT(-12006, "不支持该特性"),

    /** 远程设备重复 */
	ERR_USDK_REMOTE_DEVICE_DUPLICATE(-13001, "远程设备重复"),
    /** 远程设备不存在 */
	ERR_USDK_REMOTE_DEVICE_NOT_EXIST(-13002, "远程设备不存在"),
    /** WIFI未打开 */
	ERR_USDK_WIFI_NOT_ENABLE(-13003, "WIFI未打开"),
    /** 正在扫描设备 */
	ERR_USDK_DEVICE_SCANNING(-13004, "正在扫描设备"),
    /** 未注册设备扫描监听器 */
	ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST(-13005, "未注册设备扫描监听器"),
    /** 设备正在配置中 */
	ERR_USDK_DEVICE_CONFIG_IN_PROGRESS(-13006, "设备正在配置中"),
    /** 配置被取消 */
	ERR_USDK_CONFIG_BE_CANCELED(-13007, "配置被取消"),
    /** 配置完成,但未找到上线设备 */
	ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE(-13009, "配置完成,但未找到上线设备"),
    /** 配置完成,但未切换到配置的SSID上 */
	ERR_USDK_CONFIG_OK_BUT_NETWORK_NOT_SWITCH_TO_CONFIG_SSID(-13010, "配置完成,但当前网络未切换到配置SSID上"),

    /** 无效的uplusID */
	ERR_USDK_DEVICE_UPLUSID_INVALID(-13011, "无效的uplusID"),
	/** 首次执行GetConfigInfo未收到结果已超时 */
	ERR_USDK_TIMEOUT_WITHOUT_GETCONFIGINFO_ACK(-13012, "首次执行GetConfigInfo未收到结果已超时"),
	/** 首次执行SoftApConfig未收到结果已超时 */
	ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK(-13013, "首次执行SoftApConfig未收到结果已超时"),
	/** softap配置被用户主动取消 */
	ERR_USDK_SOFTAP_CONFIG_IS_CANCELED_BY_USER(-13014, "softap配置被用户主动取消"),
    /** uplusID不匹配 */
	ERR_USDK_DEVICE_UPLUSID_NOT_MATCH(-13015, "uplusID不匹配"),
    
    /** softap配置时未连接到设备热点 */
	ERR_USDK_CURRENT_SSID_IS_NOT_IOT(-13016, "softap配置未连接到设备热点"),
	
	/** softap配置下发信息未收到ACK，但SSID已变化 */
	ERR_USDK_SOFTAP_CONFIG_NOT_RECEIVE_ACK_BUT_SSID_CHANGED(-13017, "softap配置下发信息未收到ACK，但SSID已变化"),
	
	/** softap配置未收到ACK, 且未找到上线设备 */
	ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_FIND_DEVICE(-13018, "softap配置未收到ACK, 且未找到上线设备"),
	
	/** softap配置未收到ACK, 且网络未切换到配置的SSID上 */
	ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_SWITCH_TO_CONFIGED_SSID(-13019, "softap配置未收到ACK, 且网络未切换到配置的SSID上"),
	/** 密码长度不符合要求 */
	ERR_USDK_PASSWORD_LENGTH_INVALID(-13020, "密码长度不符合要求"),
	
	/** 蓝牙未打开 */
	ERR_USDK_BLE_NOT_OPEN(-13021, "蓝牙未打开"),

	/** 未收到ACK */
	ERR_USDK_NOT_RECV_ACK(-13022, "未收到ACK"),
    /** 设备已连接 */
	ERR_USDK_DEVICE_ALREADY_CONNECTED(-14001, "设备已连接"),
    /** 读取设备属性异常 */
	ERR_USDK_DEVICE_READ_ATTR(-14002, "读取设备属性异常"),
    /** 设备未连接 */
	ERR_USDK_DEVICE_NOT_CONNECT(-14003, "设备未连接"),
    /** 设备未连接成功或未就绪 */
	ERR_USDK_DEVICE_NOT_CONNECTED(-14004, "设备未连接成功或未就绪"),
	/** 子机设备不需要连接 */
	ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT(-14006, "子机设备不需要连接"),

	/** 设备状态繁忙 */
	ERR_USDK_DEVICE_IS_BUSY(-14007, "设备状态繁忙"),

	/** 设备不是本地设备 */
	ERR_USDK_DEVICE_NOT_LOCAL(-14009, "设备不是本地设备"),
	ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST(-14010, "请先调用connectToGateway接口"),
	ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN(-14011, "安全设备无token"),

	/** 设备离线 */
	ERR_USDK_DEVICE_IS_OFFLINE(-14017, "设备离线"),
	/** 云平台已连接，切换用户需先断开云平台连接，再使用新token连接云平台 */
	ERR_USDK_GATEWAY_IS_CONNECTED(-14018, "云平台已连接，切换用户需先断开云平台连接，再使用新token连接云平台"),
	/** 不支持的操作 */
	ERR_USDK_NOT_SUPPORT(-14020, "不支持的操作"),

	ERR_USDK_DEVICE_NOT_NETQUALITY(-14021, "设备没有网络信号质量指标"),

	ERR_USDK_DEVICE_NOT_GET_NETQUALITY(-14022, "未获取到网络信号质量指标"),

	/** 设备不支持授权 */
	ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE(-14023, "设备不支持授权"),

	/** 授权失败 */
	ERR_USDK_DEVICE_AUTHORIZE_ERROR(-14024, "授权失败"),
	/** 取消授权失败 */
	ERR_USDK_DEVICE_AUTHORIZE_INVALID_ERROR(-14025, "取消授权失败"),

	/** 查询设备授权状态失败*/
	ERR_USDK_DEVICE_QUERY_AUTHORIZE_STATUS_FAILURE(-14026,"查询设备授权状态失败"),

	/** 找不到设备 */
	ERR_USDK_DEVICE_NOT_FOUND(-14028,"找不到设备"),

	/** 远程状态未就绪 */
	ERR_USDK_DEVICE_REMOTE_STATE_NOT_READY(-14029,"远程未就绪"),
	/** 未找到指定的蓝牙属性 */
	ERR_USDK_BLE_CHARACTERISTICS_NOT_FOUND(-14030,"未找到指定的蓝牙属性"),

	ERR_USDK_BLE_OPERATION_NOT_SUPPORT(-14031,"该操作不支持"),

	ERR_USDK_NETWORK_IS_NONE(-14032,"网络开关被关闭"),
	ERR_USDK_NETWORK_IS_SWITCHED(-14033,"发生了切网"),
	/** 手机离线 */
	ERR_USDK_PHONE_IS_OFFLINE(-14035, "手机离线"),
	/** BLE设备进配置导致离线 */
	ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE(-14036, "BLE设备进配置导致离线"),
	/** 蓝牙开关被关闭 */
	ERR_USDK_BLE_IS_POWER_OFF(-14037, "蓝牙开关被关闭"),
	ERR_USDK_FOTA_INFO_IS_NULL(-14038, "无升级信息，需要先调用checkBoardFOTAInfo接口获取升级信息"),
	/**
	 * Shares its message with ERR_USDK_DONT_NEED_OTA (-14040), so only the id tells the two apart.
	 */
	ERR_USDK_DONT_NEED_FOTA(-14039, "设备无需升级"),
	/** 设备无需升级 */
	ERR_USDK_DONT_NEED_OTA(-14040, "设备无需升级"),
	ERR_USDK_MODULE_IS_OTAING(-14041, "设备正在升级中"),
	ERR_USDK_MODULE_OTA_TIMEOUT(-14042, "设备OTA升级超时"),
	ERR_USDK_MODULE_OTA_SEARCH_FAIL(-14043, "设备OTA升级搜索失败"),
	ERR_USDK_DEVICE_IS_NOT_BOUND(-14044, "设备未被绑定"),

	/** 链式跟踪未创建起点 */
	ERR_USDK_TRACE_IS_NOT_STARTED(-15001, "链式跟踪未创建起点"),
	/** 链式跟踪重复打点 */
	ERR_USDK_TRACE_NODE_DUPLICATED(-15002, "链式跟踪重复打点"),
	/** 链式跟踪打点顺序错误 */
	ERR_USDK_TRACE_NODE_STEP_DISORDER(-15003, "链式跟踪打点顺序错误"),

	ERR_USDK_DEVICE_IS_IN_BINDING(-16001, "设备正在绑定中"),
	ERR_USDK_DEVICE_IS_NOT_IN_BINDING(-16002, "设备不在绑定中"),
	ERR_USDK_BIND_DEVICE_IS_CANCELED(-16003, "设备绑定已取消"),

	ERR_USDK_GET_BINDINFO_TIMEOUT(-16004, "uSDK获取设备绑定信息超时"),

	ERR_USDK_BIND_DEVICE_TIMEOUT(-16005, "uSDK绑定设备超时"),

	ERR_USDK_CREATE_SECURITY_SDK_BIND_CLASS_FAIL(-16007, "反射创建安防SDK绑定类失败"),

	ERR_USDK_CAMERA_SDK_COMMON_ERROR(-16009, ""),

	ERR_USDK_UGW_DEVICE_ADDING(-17001, "UWG设备正在添加"),
	ERR_USDK_UGW_DEVICE_ALREADY_ADD(-17002, "UGW设备已经添加"),
	ERR_USDK_UGW_HOST_DEVICE_NOT_ADD(-17003, "主机设备未添加"),

	ERR_USDK_PING_IS_IN_WORKING(-18001, "ping正在进行中"),
	ERR_USDK_PING_IS_STOPED(-18002, "ping被中断"),
	ERR_USDK_HTTP_DNS_ERROR(-19001,"域名解析错误");

	/**
	 * Id-to-constant index filled by the static block. SparseArray keys ints without boxing, and
	 * its get returns null for an absent id, which getErrorConstById uses as its not-found test.
	 */
	private static SparseArray<ErrorConst> mMap = new SparseArray<ErrorConst>();
	/**
	 * Zero until a lookup sets it. There is one copy per constant, shared by every caller.
	 */
	private int secondErrorId;
	private int errorId;
	private String errorInfo;

	static {
		// Runs after all constants and mMap are built, since enum constants and then static fields
		// initialise in textual order before this block. If two constants ever shared an id, the
		// one declared later would replace the earlier entry.
		ErrorConst[] consts = ErrorConst.values();
		for (ErrorConst con : consts) {
			mMap.put(con.errorId, con);
		}
	}

	private ErrorConst(int errorId, String errorInfo) {
		this.errorId = errorId;
		this.errorInfo = errorInfo;
	}

	private void setSecondErrorId(int secondErrorId) {
		this.secondErrorId = secondErrorId;
	}

	public int getSecondErrorId() {
		return secondErrorId;
	}

	private void setErrorId(int errorId) {
		this.errorId = errorId;
	}

	public int getErrorId() {
		return errorId;
	}

	private void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
	
	@Deprecated
	public static ErrorConst getErrorConstById(int errorId) {
		// Passes 0 as the second id, so a known constant's second id is reset to 0. An unknown id
		// still becomes ERR_INTERNAL, so 42 gives ERR_INTERNAL (-10006) with second id 42.
		return getErrorConstById(errorId, 0);
	}

	public static ErrorConst getCustomInternalErrorConst(int secondErrorId) {
		// ERR_INTERNAL's own id is in the map, so this returns ERR_INTERNAL with the given second
		// id: 3 gives errorId -10006 and secondErrorId 3.
		return getErrorConstById(ErrorConst.ERR_INTERNAL.getErrorId(), secondErrorId);
	}

	/**
	 * An unknown code never returns null. It returns ERR_INTERNAL, keeping its own id, with the
	 * unknown code as its second id.
	 */
	public static ErrorConst getErrorConstById(int errorId, int secondErrorId) {
		ErrorConst resultConst = ErrorConst.ERR_INTERNAL;
		// The caller's secondErrorId is discarded on the not-found path. getErrorConstById(-21103,
		// 7) logs, returns ERR_INTERNAL and sets its second id to -21103, not 7. A known id keeps
		// the caller's value, so (-10003, 5) gives ERR_USDK_TIMEOUT with second id 5.
		if (mMap.get(errorId) == null) {
			secondErrorId = errorId;
			uSDKLogger.e("internal uSDK error id :" + errorId);
		} else {
			resultConst = mMap.get(errorId);
		}
		// Writes into the shared constant, replacing whatever second id an earlier lookup left
		// there.
		resultConst.setSecondErrorId(secondErrorId);
		return resultConst;
	}

	public static ErrorConst getCustomErrorConst(int errorId, int secondErrorId, String errorInfo) {
		ErrorConst resultConst = getErrorConstById(errorId, secondErrorId);
		// The new message stays on the shared constant after this returns. Later getErrorInfo or
		// toError calls on it, from any caller, report this text until another getCustomErrorConst
		// replaces it. With an unknown id, the text lands on ERR_INTERNAL.
		resultConst.setErrorInfo(errorInfo);
		return resultConst;
	}

	public uSDKError toError() {
		uSDKError error = new uSDKError();
		// secondErrorId is not carried over; only the id and message reach the uSDKError.
		error.setCode(this.getErrorId());
		error.setDescription(this.getErrorInfo());
		return error;
	}
}
