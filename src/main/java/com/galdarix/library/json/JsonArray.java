/*
 * A fastjson array whose getJsonObject reads an item that is a map or JSON object text, and
 * returns it as a JsonObject with nested maps and lists given the wrapper types.
 */
package com.galdarix.library.json;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collection;

/**
 * JSON array.
 */
public class JsonArray extends JSONArray {

    public JsonArray() {
        super();
    }

    public JsonArray(Collection<?> items) {
        super(new ArrayList<Object>(items));
    }

    public JsonObject getJsonObject(int index) {
        return (JsonObject) JsonHelper.wrap(JsonHelper.parseText(get(index)));
    }

    public String toJsonString() {
        return toJSONString();
    }
}
