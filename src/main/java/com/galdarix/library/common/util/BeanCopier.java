/*
 * Copies field values from a source bean into a target bean by reflection. Fields are paired by
 * their position in getDeclaredFields order, not by name. The constructor caches the target
 * class's public setters, keyed by field name. setValue prefers a cached setter and otherwise
 * writes the field directly. Where a pair's types differ, the next unused converter from the
 * varargs is applied.
 */
package com.galdarix.library.common.util;

import com.galdarix.library.common.logger.uSDKLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BeanCopier<S, T> {
    private static final String SETTER_PREFIX = "set";
    private HashMap<String, Method> setterCache;

    public BeanCopier(Class<T> targetClass) {
        setterCache = new HashMap<>();
        if (targetClass == null) {
            throw new IllegalArgumentException("Target class should not be null");
        }
        Field[] targetFields = targetClass.getDeclaredFields();
        Method[] methods = targetClass.getMethods();
        for (Method method : methods) {
            for (Field field : targetFields) {
                // The match ignores case, so field "name" matches setName or setname. If several
                // methods match, the one seen last in getMethods order is kept.
                if (method.getName().equalsIgnoreCase(SETTER_PREFIX + field.getName())) {
                    setterCache.put(field.getName(), method);
                }
            }
        }
    }

    public void copy(S sourceBean, T targetBean, Converter... converters) {
        if (sourceBean == null || targetBean == null) throw new IllegalArgumentException("Source bean or target bean shouldn't be null");
        Field[] sourceField = sourceBean.getClass().getDeclaredFields();
        Field[] targetField = targetBean.getClass().getDeclaredFields();
        // Fields beyond the shorter class's count are not copied.
        int size = Math.min(sourceField.length, targetField.length);

        // j counts converters used; only type-mismatched pairs consume one. Example: (int, String,
        // long) into (int, int, long) uses converters[0] for the second pair only.
        int j = 0;
        for (int i = 0; i < size; i++) {
            Object val;
            if (sourceField[i].getType() == targetField[i].getType()) {
                val = getValue(sourceField[i], sourceBean);
            } else if (converters != null && j < converters.length) {
                val = converters[j].transform(getValue(sourceField[i], sourceBean));
                j++;
            } else {
                throw new IllegalArgumentException("Converter is null or not enough");
            }
            setValue(targetField[i], targetBean, val);
        }
    }

    public void setValue(Field field, Object obj, Object value) {
        if (field == null) throw new IllegalArgumentException("field to be set shouldn't be null");
        // A null value is skipped, so the target keeps its current value.
        if (value == null) return;
        Method setterMethod = setterCache.get(field.getName());
        if (setterMethod == null) {
            try {
                field.setAccessible(true);
                field.set(obj, value);
            } catch (Exception e) {
                // Failures are logged and swallowed, so copying continues with the next field.
                uSDKLogger.w("setValue get Excp %s", e);
            }
        } else {
            try {
                setterMethod.invoke(obj, value);
            } catch (Exception e) {
                uSDKLogger.w("setValue get Excp %s", e);
            }
        }
    }

    public Object getValue(Field field, Object obj) {
        if (field == null) throw new IllegalArgumentException("field to be get shouldn't be null");
        field.setAccessible(true);
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            uSDKLogger.w("getValue get Excp %s", e);
        }
        // On access failure this returns null, which setValue then skips.
        return null;
    }
}
