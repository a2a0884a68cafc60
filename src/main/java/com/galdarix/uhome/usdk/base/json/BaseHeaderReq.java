/*
 * Serializes the request wrapped in a JSON object whose single key is the subclass's protocol
 * header and whose value is this request.
 */
package com.galdarix.uhome.usdk.base.json;

import com.galdarix.library.json.JsonHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseHeaderReq extends BasicReq {
    @Override
    public String buildJson() {
        final Map<String,BaseHeaderReq> subJsonMap = new HashMap<String, BaseHeaderReq>(1);
        subJsonMap.put(protocolHeader(),this);
        return JsonHelper.toJson(subJsonMap);
    }
    
    protected abstract String protocolHeader();
}
