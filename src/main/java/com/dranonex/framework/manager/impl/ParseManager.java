/*
 * Parses a JSON string into an instance of the given class through fastjson's static parser.
 */
package com.dranonex.framework.manager.impl;

import com.alibaba.fastjson.JSON;

/**
 * JSON parsing through fastjson; nested objects and arrays come back as fastjson JSONObject and
 * JSONArray.
 */
public class ParseManager {

    public <T> T parseObject(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}
