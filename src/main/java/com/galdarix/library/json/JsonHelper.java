/*
 * Converts between Java objects and fastjson text in both directions by reflection. Writing goes
 * through toValue, which reduces each value to a String, Number, Boolean, JsonObject or JsonArray
 * (beans through toJsonObject), and fastjson then prints that tree. Reading parses the text once
 * with key order kept, then convert walks the target Type: strings, wrapper objects, arrays,
 * collections, maps, scalars and finally beans built by toBean. wrap is shared with JsonObject and
 * JsonArray so that every parsed map or list reaches callers in those types. Failures while
 * reading are logged and become null.
 */
package com.galdarix.library.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.annotation.JsonKey;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns beans into JSON and back. Every instance field of the class and its superclasses is a
 * JSON key: the {@link JsonKey} or {@link JsonField} name when one is given, else the field's
 * own name. {@code @JsonKey(serialize = false)} fields, null values and values of anonymous or
 * local classes are left out when writing. When reading, a field's setter is used when it has
 * one, so its checks apply; other fields are set directly.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * Returns null, not the text null, when toValue drops the object, which happens for null and
     * for instances of anonymous or local classes; a plain string comes out quoted, for example
     * abc becomes "abc".
     */
    public static String toJson(Object object) {
        Object value = toValue(object);
        return value == null ? null : JSON.toJSONString(value);
    }

    /**
     * Gives exactly what toJson gives.
     */
    public static String serialize(Object object) {
        return toJson(object);
    }

    /**
     * Keys come out in field order, superclass first, because JsonObject() keeps insertion order;
     * a field whose value converts to null is left out rather than written as null. A null bean
     * throws NullPointerException at getClass, unlike toJson.
     */
    public static JsonObject toJsonObject(Object bean) {
        JsonObject json = new JsonObject();
        for (Field field : fieldsOf(bean.getClass())) {
            JsonKey key = field.getAnnotation(JsonKey.class);
            if (key != null && !key.serialize()) {
                // Excluded only when @JsonKey says serialize = false; @JsonField has no such
                // switch.
                continue;
            }
            try {
                // toValue recurses into nested beans, maps and collections, so the field's whole
                // subtree is converted before it is put.
                Object value = toValue(field.get(bean));
                if (value != null) {
                    // Goes through JsonObject.put, so a String field holding text such as {"a":1}
                    // is stored as a nested object, not as a string.
                    json.put(keyOf(field), value);
                }
            } catch (IllegalAccessException e) {
                // fieldsOf already made every field accessible; this is only logged and the field
                // skipped, and the rest of the bean is still written.
                uSDKLogger.e("toJson %s error %s", field.getName(), e);
            }
        }
        return json;
    }

    /**
     * @return the bean, or null when the text is not a JSON object of that shape
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // A null text gives null without logging, since parseText passes it through and convert
        // returns null at once; any exception from parsing, casting or reflection lands in the
        // catch below.
        try {
            return clazz.cast(convert(parseText(json), clazz));
        } catch (Exception e) {
            uSDKLogger.e("fromJson %s error %s", clazz.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Same as fromJson.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    /**
     * @return the object, or null when the text is not a JSON object
     */
    public static JsonObject parseJsonObject(String json) {
        try {
            Object value = wrap(parseText(json));
            // Text holding an array or a scalar parses but is not a JsonObject, so "[1,2]" also
            // yields null, without a log line; only text that fails to parse is logged.
            return value instanceof JsonObject ? (JsonObject) value : null;
        } catch (RuntimeException e) {
            uSDKLogger.e("parseJsonObject error %s", e);
            return null;
        }
    }

    /**
     * Both parseObject(String) and parseJson are the same call as parseJsonObject.
     */
    public static JsonObject parseObject(String json) {
        return parseJsonObject(json);
    }

    public static JsonObject parseJson(String json) {
        return parseJsonObject(json);
    }

    /**
     * Text is parsed keeping the order of its keys; other values are already parsed.
     */
    static Object parseText(Object value) {
        // Any non-String value, including null and already parsed maps, is returned as is, so
        // callers can pass raw field values without checking their type.
        return value instanceof String ? JSON.parse((String) value, Feature.OrderedField) : value;
    }

    /**
     * Gives parsed maps and lists, at every depth, the JsonObject and JsonArray types.
     */
    @SuppressWarnings("unchecked")
    static Object wrap(Object value) {
        // An existing JsonObject is returned as is and its nested values are not visited. A
        // JSONObject's inner map has its entries replaced in place with wrapped values, and that
        // same map is handed to the JsonObject constructor, so the parsed object is changed by
        // this call.
        if (value instanceof Map && !(value instanceof JsonObject)) {
            Map<String, Object> map = value instanceof JSONObject ? ((JSONObject) value).getInnerMap()
                    : (Map<String, Object>) value;
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                entry.setValue(wrap(entry.getValue()));
            }
            return new JsonObject(map);
        }
        // Lists, unlike maps, are copied into a new JsonArray; the original list is left as it
        // was.
        if (value instanceof List && !(value instanceof JsonArray)) {
            JsonArray array = new JsonArray();
            for (Object item : (List<Object>) value) {
                array.add(wrap(item));
            }
            return array;
        }
        // Strings, numbers, booleans and null pass through, so wrap can be applied to any parsed
        // value.
        return value;
    }

    private static Object toValue(Object value) {
        // Values that are already JSON-ready, including fastjson's own JSON trees, are returned
        // unchanged; null stays null, which the map and bean writers read as leaving the entry
        // out.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSON) {
            return value;
        }
        Class<?> type = value.getClass();
        // Enums are let through because an enum constant with a body belongs to an anonymous
        // class.
        if ((type.isAnonymousClass() || type.isLocalClass()) && !(value instanceof Enum)) {
            return null;
        }
        // An enum is written by toString, which is the constant name unless the enum overrides it;
        // a char becomes a one-character string.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        // Keys become strings through String.valueOf, so a key 1 and a key "1" land on the same
        // JSON key and the one iterated later wins; entries whose value converts to null are left
        // out.
        if (value instanceof Map) {
            JsonObject json = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object item = toValue(entry.getValue());
                if (item != null) {
                    json.put(String.valueOf(entry.getKey()), item);
                }
            }
            return json;
        }
        // In collections and arrays, unlike maps, null items are kept as JSON null so positions
        // hold: [a, null] stays two items.
        if (value instanceof Collection || type.isArray()) {
            Collection<?> items = value instanceof Collection ? (Collection<?>) value : arrayItems(value);
            JsonArray json = new JsonArray();
            for (Object item : items) {
                json.add(toValue(item));
            }
            return json;
        }
        // Other platform types, such as a Date or a Uri, are written as their toString text
        // instead of being taken apart field by field.
        if (type.getName().startsWith("java.") || type.getName().startsWith("android.")) {
            return value.toString();
        }
        // Anything left is treated as a bean and converted through its fields.
        return toJsonObject(value);
    }

    /**
     * Boxes each element through java.lang.reflect.Array, so primitive arrays such as int[] {1,2}
     * become [1,2] just like object arrays.
     */
    private static List<Object> arrayItems(Object array) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < Array.getLength(array); i++) {
            items.add(Array.get(array, i));
        }
        return items;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type) throws Exception {
        // Works on a Type rather than a Class, so generic field types such as List<Foo> or
        // Map<String,Foo> convert their elements too; null stays null for every target.
        if (value == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        // A String target accepts any JSON value: a parsed number or object is printed back as
        // JSON text, e.g. 5 becomes "5".
        if (raw == String.class) {
            return value instanceof String ? value : JSON.toJSONString(value);
        }
        // Object targets include type variables and wildcards, which rawClass maps to Object; the
        // parsed value is kept, only given the wrapper types.
        if (raw == Object.class) {
            return wrap(value);
        }
        if (raw == JsonObject.class || raw == JsonArray.class) {
            return wrap(parseText(value));
        }
        // Arrays and collections need a list or the text of one; anything else throws
        // ClassCastException, which fromJson turns into null.
        if (raw.isArray()) {
            List<Object> items = (List<Object>) parseText(value);
            Object array = Array.newInstance(raw.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, convert(items.get(i), raw.getComponentType()));
            }
            return array;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            // Any Set type is filled as a HashSet, losing the JSON order, and any other Collection
            // as an ArrayList; elements convert to the first type argument, or to Object when the
            // type is raw.
            Collection items = Set.class.isAssignableFrom(raw) ? new HashSet<>() : new ArrayList<>();
            for (Object item : (List<Object>) parseText(value)) {
                items.add(convert(item, typeArgument(type, 0)));
            }
            return items;
        }
        if (Map.class.isAssignableFrom(raw)) {
            // Rebuilt as a LinkedHashMap in JSON key order, converting values to the second type
            // argument; keys stay strings whatever key type is declared.
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) parseText(value)).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue(), typeArgument(type, 1)));
            }
            return map;
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw) || raw == Boolean.class
                || raw == Character.class || raw.isEnum()) {
            // fastjson's TypeUtils.cast handles conversions such as the text "12" into an int or a
            // constant name into an enum.
            return TypeUtils.cast(value, raw, ParserConfig.getGlobalInstance());
        }
        // Any other class is built as a bean; the value must be a map or the text of one.
        return toBean((Map<String, Object>) parseText(value), raw);
    }

    private static Object toBean(Map<String, Object> json, Class<?> clazz) throws Exception {
        // The class needs a no-argument constructor, of any visibility; without one
        // getDeclaredConstructor throws and the whole read fails.
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        for (Field field : fieldsOf(clazz)) {
            String key = keyOf(field);
            // A missing key leaves the constructed value in place, whereas a key present with null
            // writes null into an object field.
            if (!json.containsKey(key)) {
                continue;
            }
            Object value = convert(json.get(key), field.getGenericType());
            // A JSON null cannot go into a primitive, so {"count":null} leaves an int count at its
            // constructed value.
            if (value == null && field.getType().isPrimitive()) {
                continue;
            }
            // A setter named set plus the capitalised field name and taking exactly the field's
            // type runs when found, so any checks in it apply to the value.
            Method setter = setterOf(clazz, field);
            if (setter != null) {
                setter.invoke(bean, value);
            } else {
                field.set(bean, value);
            }
        }
        return bean;
    }

    private static Method setterOf(Class<?> clazz, Field field) {
        String name = field.getName();
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // Searched from the given class up to, but not including, Object, so a non-public setter
        // declared in a superclass is still found.
        for (Class<?> type = clazz; type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                // The parameter must match the field type exactly; a setter overloaded for another
                // type is not used.
                Method setter = type.getDeclaredMethod(setterName, field.getType());
                setter.setAccessible(true);
                return setter;
            } catch (NoSuchMethodException e) {
                // Looked for in the superclass next.
            }
        }
        return null;
    }

    /**
     * Superclass fields come first, so the JSON keys follow the class hierarchy downward.
     */
    private static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        if (clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class) {
            fields.addAll(fieldsOf(clazz.getSuperclass()));
        }
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Static, transient and compiler-generated fields, such as an inner class's reference
            // to its outer instance, are never keys.
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                // This is what lets toJsonObject and toBean read and write private fields later.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String keyOf(Field field) {
        JsonKey key = field.getAnnotation(JsonKey.class);
        // JsonKey wins over JsonField when both are present; an empty name on either falls through
        // to the next choice, ending at the Java field name.
        if (key != null && !key.name().isEmpty()) {
            return key.name();
        }
        JsonField jsonField = field.getAnnotation(JsonField.class);
        if (jsonField != null && !jsonField.name().isEmpty()) {
            return jsonField.name();
        }
        return field.getName();
    }

    private static Class<?> rawClass(Type type) {
        // For List<String> this gives List; type variables, wildcards and generic arrays fall back
        // to Object, which convert treats as untyped.
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            // Raw types and missing arguments give Object, so elements of a raw List are kept as
            // parsed values in the wrapper types.
            return arguments.length > index ? arguments[index] : Object.class;
        }
        return Object.class;
    }
}
