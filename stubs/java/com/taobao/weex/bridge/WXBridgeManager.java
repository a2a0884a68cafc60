// Stand-in for the Weex SDK's WXBridgeManager (the JS host is not served): does what the JS runtime does for a module call.
package com.taobao.weex.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WXBridgeManager {

    /**
     * Calls moduleName.methodName(args) for the page instanceId on the calling thread and returns
     * what the method returns (null for void). One module object is made per page and module name,
     * on first use. A callback argument is the callback id the host listener will be given back.
     */
    public Object callModuleMethod(String instanceId, String moduleName, String methodName, JSONArray args) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        if (instance == null) {
            throw new IllegalArgumentException("no Weex instance with id " + instanceId);
        }
        Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(moduleName);
        if (moduleClass == null) {
            throw new IllegalArgumentException("no module registered as " + moduleName);
        }
        if (args == null) {
            args = new JSONArray();
        }
        Method method = findMethod(moduleClass, methodName, args.size());
        if (method == null) {
            throw new IllegalArgumentException("module " + moduleName + " has no @JSMethod " + methodName);
        }

        WXModule module;
        synchronized (instance) {
            module = instance.getModule(moduleName);
            if (module == null) {
                try {
                    module = moduleClass.getConstructor().newInstance();
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("creating module " + moduleName + " failed", e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("module " + moduleName + " has no public no-arg constructor", e);
                }
                module.mWXSDKInstance = instance;
                instance.putModule(moduleName, module);
            }
        }

        Class<?>[] types = method.getParameterTypes();
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            params[i] = convert(instanceId, i < args.size() ? args.get(i) : null, types[i]);
        }
        try {
            // This stub never reads the uiThread flag of @JSMethod, so every method runs on the
            // caller's thread; Weex instead posts methods marked uiThread, the default, to the
            // main thread.
            return method.invoke(module, params);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(moduleName + "." + methodName + " threw " + e.getCause(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The public @JSMethod of that name, preferring the one whose parameter count matches.
     */
    private static Method findMethod(Class<?> moduleClass, String name, int argCount) {
        Method found = null;
        for (Method m : moduleClass.getMethods()) {
            if (!m.getName().equals(name) || !m.isAnnotationPresent(JSMethod.class)) {
                continue;
            }
            if (m.getParameterTypes().length == argCount) {
                return m;
            }
            if (found == null) {
                found = m;
            }
        }
        return found;
    }

    private static Object convert(String instanceId, Object arg, Class<?> type) {
        if (type == JSCallback.class) {
            return arg == null ? null : new SimpleJSCallback(instanceId, arg.toString());
        }
        if (type == int.class || type == Integer.class) {
            return orZero(TypeUtils.castToInt(arg), type, 0);
        }
        if (type == long.class || type == Long.class) {
            return orZero(TypeUtils.castToLong(arg), type, 0L);
        }
        if (type == double.class || type == Double.class) {
            return orZero(TypeUtils.castToDouble(arg), type, 0d);
        }
        if (type == float.class || type == Float.class) {
            return orZero(TypeUtils.castToFloat(arg), type, 0f);
        }
        if (type == boolean.class || type == Boolean.class) {
            return orZero(TypeUtils.castToBoolean(arg), type, false);
        }
        if (arg == null || type == Object.class) {
            return arg;
        }
        if (type == String.class) {
            return arg instanceof String ? arg : JSON.toJSONString(arg);
        }
        if (type.isAssignableFrom(HashMap.class)) {
            JSONObject object = arg instanceof JSONObject ? (JSONObject) arg : JSON.parseObject(arg.toString());
            return object == null ? null : new HashMap<String, Object>(object);
        }
        if (type.isAssignableFrom(ArrayList.class)) {
            List<Object> array = arg instanceof JSONArray ? (JSONArray) arg : JSON.parseArray(arg.toString());
            return array == null ? null : new ArrayList<Object>(array);
        }
        if (arg instanceof JSON) {
            return JSON.toJavaObject((JSON) arg, type);
        }
        return TypeUtils.cast(arg, type, ParserConfig.getGlobalInstance());
    }

    /** A missing value is null, or zero/false for a primitive parameter. */
    private static Object orZero(Object value, Class<?> type, Object zero) {
        return value == null && type.isPrimitive() ? zero : value;
    }
}
