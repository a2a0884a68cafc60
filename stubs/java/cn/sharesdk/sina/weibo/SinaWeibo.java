// Stand-in for ShareSDK's Sina Weibo platform (the social share/sign-in services can't be had): a Platform under its ShareSDK name.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
