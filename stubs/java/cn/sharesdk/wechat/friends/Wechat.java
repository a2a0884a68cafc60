// Stand-in for ShareSDK's WeChat platform (the social share/sign-in services can't be had): a Platform under its ShareSDK name.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }

    /** WeChat also reports the user's unionid. */
    @Override
    protected void putUserInfo(HashMap<String, Object> user) {
        // The unionid here is just the local user id.
        user.put("unionid", getDb().getUserId());
    }
}
