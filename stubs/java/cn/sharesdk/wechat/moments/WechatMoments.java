// Stand-in for ShareSDK's WeChat Moments platform (the social share/sign-in services can't be had): a Platform under its ShareSDK name.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
