/*
 * Holds app-wide constants: the package name and application id, a data cache directory path, a
 * debug flag, and two integer codes labelled for setting and deleting a push alias.
 */
package com.dorvolin.ltyx.constants;

public class ApplicationConfig {

    /**
     * 此处是APP包名
     */
    public static final String DEFAULT_PACKAGE_NAME = "com.jqej.clusterEHome";

    /**
     * 此处是APP applicationId
     */
    public static final String DEFAULT_APPLICATION_ID = "com.jqej.clusterEHome";

    /**
     * 默认数据缓存目录。
     */
    public static final String dataCacheDir = "/dataCache";


    /**
     * 是否调试
     */
    public static final boolean IS_DEBUG = true;

    /**
     * 推送别名的设置
     */
    public static final int JPUSH_ALIAS_SET = 2019051;

    /**
     * 推送别名的删除
     */
    public static final int JPUSH_ALIAS_DELETE = 2019052;

}
