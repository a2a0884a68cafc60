package com.galdarix.uhome.usdk.base.messaging;

import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * 底层sdk发送器
 */
public interface NativeSender {

    /**
     * @param request 待发送的请求
     * @return 0 - 正常， 其他 - 失败
     */
    int send(BasicReq request);
}
