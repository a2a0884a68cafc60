// Stand-in for ShareSDK's PlatformDb (the social share/sign-in services can't be had): the signed-in user a Platform keeps.
package cn.sharesdk.framework;

public class PlatformDb {

    String userId;
    String token;
    String userName;
    String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
