/*
 * A fastjson object that keeps key order, turns string values that look like a JSON object into
 * nested objects when they are put, and has readers that return the JsonObject and JsonArray types
 * whether the stored value is already parsed or still JSON text.
 */
package com.galdarix.library.json;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Ordered JSON object.
 */
public class JsonObject extends JSONObject {

    public JsonObject() {
        // super(true) asks fastjson for an ordered, LinkedHashMap-backed object, so keys stay in
        // insertion order.
        super(true);
    }

    JsonObject(Map<String, Object> map) {
        super(map);
    }

    /**
     * A string holding a JSON object, such as the text {@link JsonHelper#toJson} returns, is put
     * as that object, so a message body nests as {"name":{...}} rather than as a quoted string.
     */
    @Override
    public Object put(String key, Object value) {
        if (value instanceof String) {
            String text = ((String) value).trim();
            // Only the outer braces are checked; when parsing fails, the original untrimmed string
            // is stored.
            if (text.startsWith("{") && text.endsWith("}")) {
                try {
                    value = JsonHelper.wrap(JsonHelper.parseText(text));
                } catch (RuntimeException e) {
                    // Not JSON after all: kept as the plain string.
                }
            }
        }
        return super.put(key, value);
    }

    public int getInt(String key) {
        return getIntValue(key);
    }

    public JsonObject getJsonObject(String key) {
        // A key holding an array throws ClassCastException; a missing key gives null.
        return (JsonObject) JsonHelper.wrap(JsonHelper.parseText(get(key)));
    }

    public JsonArray getJsonArray(String key) {
        return (JsonArray) JsonHelper.wrap(JsonHelper.parseText(get(key)));
    }

    public String toJsonString() {
        return toJSONString();
    }
}
