/*
 * Keeps two registries, both filled by static blocks when the class loads: protocol codes mapped
 * to incoming message classes, and request classes mapped to their expected response classes.
 * parser reads a JSON object, takes its first key as the code, and builds one object for each
 * class registered under that code. handleInComing then calls handle on each result. BasicReq uses
 * getResponseClass and createResponseByErrorConst to check real responses and to build timeout
 * responses locally.
 */
package com.galdarix.uhome.usdk.base.json;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.json.notify.BluetoothStateChangedNotify;
import com.galdarix.uhome.usdk.base.json.req.DeviceGetProtocolTypeReq;
import com.galdarix.uhome.usdk.base.json.req.ModuleStartReq;
import com.galdarix.uhome.usdk.base.json.req.SetLogLevelReq;
import com.galdarix.uhome.usdk.base.json.resp.DeviceGetProtocolTypeResp;
import com.galdarix.uhome.usdk.base.json.resp.ModuleStartResp;
import com.galdarix.uhome.usdk.base.json.resp.SetLogLevelResp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolProcessor {
    /**
     * Guards the plain HashSets stored as map values; the concurrent map protects only the map
     * itself.
     */
    private static final Object locker = new Object();
    /**
     * 协议解析映射表
     */
    private static final Map<String,Set<Class<? extends InComing>>> PROTOCOL_MAPPING = new ConcurrentHashMap<String, Set<Class<? extends InComing>>>();

    static {
        /*---模块相关---*/
        registerProtocol(ProtocolConst.RESP_MODULE_START,ModuleStartResp.class); //模块初始化
        registerProtocol(ProtocolConst.RESP_SET_LOG_LEVEL,SetLogLevelResp.class);
        registerProtocol(ProtocolConst.RESP_DEVICE_GET_PROTOCOL_TYPE,DeviceGetProtocolTypeResp.class);

        /*---蓝牙状态通知---*/
        registerProtocol(ProtocolConst.NOTIFY_BLUETOOTH_STATE,BluetoothStateChangedNotify.class);
    }

    /**
     * 注册一个协议。在协议码字段和基本协议事务 ( Response/Notify ) 之间建立映射。
     * @param protocol 所需要注册的协议码
     * @param protocolClass 继承或直接使用的协议。 {@see InComing} 所有协议的基本元素
     */
    public static void registerProtocol(String protocol, Class<? extends InComing> protocolClass){

        // A new code starts with an empty set. Registering the same class twice under one code
        // still leaves a single entry.
        Set<Class<? extends InComing>> typeList = PROTOCOL_MAPPING.get(protocol);
        if (typeList == null) {
            typeList = new HashSet<Class<? extends InComing>>();
            PROTOCOL_MAPPING.put(protocol, typeList);
        }

        // 加锁后添加新的类型
        synchronized(locker) {
            typeList.add(protocolClass);
        }
    }

    /**
     * Returns a copy taken under the lock so callers can iterate while classes are registered;
     * returns null for an unknown code.
     */
    private static Set<Class<? extends InComing>> getProtocolSet(String protocol) {
        Set<Class<? extends InComing>> protocolSet = null;
        Set<Class<? extends InComing>> primalProtocolSet = PROTOCOL_MAPPING.get(protocol);
        if (primalProtocolSet != null) {
            synchronized(locker) {
                protocolSet = new HashSet<Class<? extends InComing>>(primalProtocolSet);
            }
        }

        return protocolSet;
    }

    /**
     * Reverse lookup by reference equality. It returns the first code whose set contains this
     * exact class, or null. Map iteration order decides the result if a class sits under several
     * codes.
     */
    public static String getProtocol(Class<? extends InComing> incomingType) {
        for (String protocol : PROTOCOL_MAPPING.keySet()) {
            Set<Class<? extends InComing>> protocolSet = PROTOCOL_MAPPING.get(protocol);
            if (protocolSet != null) {
                for (Class<? extends InComing> tempType : protocolSet) {
                    if (tempType == incomingType) {
                        return protocol;
                    }
                }
            }
        }
        return null;
    }

    /**
     *  用于检查发送请求后返回对应回复的请求。不要滥用。
     */
    private final static Map<Class,Class> REQUEST_RESPONSE_MAPPING = new ConcurrentHashMap<Class, Class>();

    static {
        registerProtocolChecker(ModuleStartReq.class,ModuleStartResp.class);
        registerProtocolChecker(SetLogLevelReq.class,SetLogLevelResp.class);
        registerProtocolChecker(DeviceGetProtocolTypeReq.class,DeviceGetProtocolTypeResp.class);
    }


    /**
     * 注册一个请求/响应协议映射检查器 。
     * <p>解析到 BasicReq 类型的 Request。 用于后续检查 sendRequest 返回时的自动检查协议返回Class类型 。
     * <p>侦测的是 Resp 最终的类型，即 Resp 类型要严格的等于使用注册的类型。并不包括子类。
     * @param requestClass 需要注册的协议。发送的请求
     * @param responseClass 用于检查的类
     */
    public static void registerProtocolChecker(Class requestClass,Class responseClass){
        // Registering the same request class again replaces its earlier response class.
        REQUEST_RESPONSE_MAPPING.put(requestClass,responseClass);
    }


    public static Class<BasicResp> getResponseClass(Class requestClass) {
        Class responseClass = REQUEST_RESPONSE_MAPPING.get(requestClass);

        // Unregistered requests fall back to BasicResp.class, so in BasicReq only a plain
        // BasicResp passes the exact-class check for them.
        return responseClass == null ? BasicResp.class: responseClass;
    }

    /**
     * 解析收到的底层发送过来的信息包。只处理第一个协议码。
     * @param msgTxt 底层传入的文本消息。
     * @return  第一个协议码对应的协议对象列表；没有协议码时返回null
     * @throws JSONException 解析json失败时抛出
     */
    public static List<InComing> parser(String msgTxt) throws JSONException {
        List<InComing> inComingList = null;
        // Text that is not a JSON object makes this throw JSONException to the caller.
        JSONObject jObject = new JSONObject(msgTxt);
        for (Iterator<String> it = jObject.keys();it.hasNext(); ) {
            String key = it.next();
            // getString hands the nested value over as text, which JsonHelper then parses once for
            // each registered class.
            String subInfo = jObject.getString(key);

            //key 为 协议码。subInfo 为子协议json数据
            Set<Class<? extends InComing>> protocolSet = getProtocolSet(key);
            // The list is created even for an unknown code. So {} returns null, while {"x":1} with
            // x unregistered returns an empty list.
            inComingList = new ArrayList<InComing>();

            if (protocolSet != null) {
                for (Class<? extends InComing> inComingClass : protocolSet) {
                    // If JsonHelper yields null, that null is added as is; handleInComing only
                    // logs such entries.
                    InComing inComing = JsonHelper.fromJson(subInfo, inComingClass);
                    inComingList.add(inComing);
                }
            }

            // Only the first key returned by keys() is used; any other top-level keys are ignored.
            break;
        }

        return inComingList;
    }

    /**
     *  指定的响应码创建一个指定类型的请求响应。例如：超时，未连接
     * @param respClass 协议类型
     * @param errorConst 对应协议的错误码
     */
    public static BasicResp createResponseByErrorConst(Class<BasicResp> respClass, ErrorConst errorConst) throws IllegalAccessException, InstantiationException {
        BasicResp basicResp;
        // A null class gives a plain BasicResp. Otherwise the class needs an accessible no-arg
        // constructor, or newInstance throws.
        if(respClass == null) {
            basicResp = new BasicResp();
        } else {
            basicResp = respClass.newInstance();
        }
        // A null errorConst falls back to ERR_INTERNAL. For a plain BasicResp, sn stays 0.
        basicResp.setErrNo(errorConst == null ? ErrorConst.ERR_INTERNAL.getErrorId() : errorConst.getErrorId());

        return basicResp;
    }

    public static void handleInComing(InComing inComing) {
        // A null entry is only logged; any other entry dispatches itself through its own handle.
        if (inComing == null) {
            uSDKLogger.e("parse inComing json failed,inComing is null");
        } else {
            inComing.handle();
        }
    }
}
