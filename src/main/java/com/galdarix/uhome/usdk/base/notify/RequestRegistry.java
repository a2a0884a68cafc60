/*
 * Tracks pending requests by sequence number and hands out those numbers. register initializes a
 * request and stores it under its sn. takeRequest removes it, so each sn is answered at most once,
 * and cancelAll wakes the waiters and forgets everything.
 */
package com.galdarix.uhome.usdk.base.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicReq;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求注册器
 */
public class RequestRegistry {

    public static RequestRegistry getInstance() {
        return RequestRegistryHolder.INSTANCE;
    }

    private RequestRegistry() {
    }

    private static class RequestRegistryHolder {

        public static final RequestRegistry INSTANCE = new RequestRegistry();
    }

    private ConcurrentHashMap<Integer, BasicReq> requests = new ConcurrentHashMap<>();
    private AtomicInteger snCounter = new AtomicInteger(0);

    /**
     * 注册请求
     * @param request 请求报文
     */
    public void register(BasicReq request) {
        // init runs before getSn is read, so the map key is the sn the request holds after init. A
        // second request with the same sn replaces the first.
        request.init();
        requests.put(request.getSn(), request);
    }

    /**
     * 根据sn号获取基本请求
     * @param sn 请求号sn
     * @return 请求报文
     */
    public BasicReq takeRequest(int sn) {

        BasicReq request = requests.remove(sn);

        // Null means the sn was never registered, was already taken, or was cleared by cancelAll.
        if (request == null) {
            uSDKLogger.i("request <" + sn + "> already handled,so give up this request");
        }

        return request;
    }

    /**
     * 取消所有
     */
    public void cancelAll() {

        for (BasicReq request : requests.values()) {
            synchronized (request) {
                // This wakes any thread blocked on the request without setting a response, so the
                // waiter stops waiting.
                request.notifyAll();
            }
        }
        requests.clear();
        // After the reset, the next nextSn call returns 1 again.
        snCounter.set(0);
    }

    /**
     * 返回下一个sn号
     * @return 下一个sn号
     */
    public int nextSn() {
        // assure sn greater than 0
        if (snCounter.get() == Integer.MAX_VALUE) {
            // When the counter is at Integer.MAX_VALUE it is set to 0 and incrementAndGet returns
            // 1, so values run from 1 to Integer.MAX_VALUE and never wrap to negative.
            snCounter.set(0);
        }
        return snCounter.incrementAndGet();
    }
}
