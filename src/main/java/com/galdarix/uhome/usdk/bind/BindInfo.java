package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.trace.api.TraceNode;

public abstract class BindInfo {


    /**
     * 用于构建bindinfo所需参数的builder，使用的时候子类化此builder就好
     */
    public abstract static class BindInfoBuilder<B extends BindInfoBuilder<B>> {
        /**
         * 绑定超时时间
         */
        int mTimeout = 90;

        /**
         * 分析模块传入手机侧跟踪节点
         */
        TraceNode mCsNode = null;

        /**
         * 设置绑定超时时间
         *
         * @param timeout 超时时间，单位：秒，默认90
         * @return 当前builder
         */
        public B timeout(int timeout) {
            this.mTimeout = timeout;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * @param csNode APP侧传入的跟踪节点
         * @return 当前builder
         */
        public B csNode(TraceNode csNode) {
            this.mCsNode = csNode;
            //noinspection unchecked
            return (B) this;
        }
    }

    /**
     * 绑定超时时间
     */
    private int mTimeout;

    /**
     * 分析模块传入手机侧跟踪节点
     */
    private TraceNode mCsNode;

    protected TraceNode getAppCsNode() {
        return mCsNode;
    }

    /**
     * 构造函数
     *
     * @param csNode  APP侧传入的跟踪节点
     * @param timeout 超时时间(秒)
     */
    public BindInfo(TraceNode csNode, int timeout) {
        this.mCsNode = csNode;
        this.mTimeout = timeout;
    }

    /**
     * 获取超时时间
     *
     * @return 超时时间
     */
    public int getTimeout() {
        return mTimeout;
    }

}
