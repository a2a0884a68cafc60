package com.galdarix.library.json;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

    JsonArray(List<Object> items, boolean shared) {
        super(items);
    }

    public JsonObject getJsonObject(int index) {
        return (JsonObject) JsonHelper.wrap(JsonHelper.parseText(get(index)));
    }

    public String toJsonString() {
        return toJSONString();
    }
}
