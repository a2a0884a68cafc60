// Stand-in for ShareSDK's entry point (the social share/sign-in services can't be had): hands out one Platform per known name.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final Map<String, Platform> sPlatforms = new HashMap<>();

    private ShareSDK() {
    }

    /** The platform with this name, or null for an unknown name. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (QZone.NAME.equals(name)) {
                platform = new QZone();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else {
                return null;
            }
            sPlatforms.put(name, platform);
        }
        return platform;
    }
}
