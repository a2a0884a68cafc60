package com.galdarix.uhome.control.local.api;

import java.util.List;

/**
 * 属性更新监听
 *
 * <p>Package com.galdarix.uhome.control.local.api</p>
 */

public interface IntListListener {
    /**
     * 监视的list属性，刷新通知
     *
     * @param attrName 属性名
     * @param list     列表
     */
    void onListReported(String attrName, List<Integer> list);

    /**
     * 监视的list属性，更新通知
     *
     * @param attrName 属性名
     * @param list     列表
     */
    void onListUpdated(String attrName, List<Integer> list);
}
