// Stand-in for ShareSDK's QQ platform (the social share/sign-in services can't be had): a Platform under its ShareSDK name.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
