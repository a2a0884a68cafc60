// Stand-in for ShareSDK's QZone platform (the social share/sign-in services can't be had): a Platform under its ShareSDK name.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}
