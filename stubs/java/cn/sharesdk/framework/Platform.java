// Stand-in for ShareSDK's Platform (the social share/sign-in services can't be had): share() reports the shared params back as sent (an image share without an image fails), and showUser() signs in a local user named after the platform, kept in its PlatformDb.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_WXMINIPROGRAM = 11;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onComplete(ACTION_SHARE) with the shared params on the main thread, or onError when an
     * image share carries no image.
     */
    public void share(ShareParams params) {
        if (Integer.valueOf(SHARE_IMAGE).equals(params.values.get("shareType"))
                && params.values.get("imageData") == null && params.values.get("imageUrl") == null) {
            report(ACTION_SHARE, null, new IllegalArgumentException("an image share needs an image"));
            return;
        }
        report(ACTION_SHARE, new HashMap<>(params.values), null);
    }

    /**
     * Signs in a local user named after this platform on first use (a fresh token), then reports
     * onComplete(ACTION_USER_INFOR) with the user on the main thread. The account argument is unused.
     */
    public void showUser(String account) {
        if (db.userId == null) {
            // The real SDK gets the id and token through the platform's own authorization. Here
            // they are made up locally.
            db.userId = "local_" + name.toLowerCase(Locale.US);
            db.token = UUID.randomUUID().toString();
            db.userName = name + " user";
            db.userIcon = "";
        }
        HashMap<String, Object> user = new HashMap<>();
        user.put("id", db.userId);
        user.put("nickname", db.userName);
        user.put("icon", db.userIcon);
        putUserInfo(user);
        report(ACTION_USER_INFOR, user, null);
    }

    /** Lets a platform add its own keys to the user map. */
    protected void putUserInfo(HashMap<String, Object> user) {
    }

    private void report(final int action, final HashMap<String, Object> result, final Throwable error) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    l.onError(Platform.this, action, error);
                } else {
                    l.onComplete(Platform.this, action, result);
                }
            }
        });
    }

    public static class ShareParams {

        final HashMap<String, Object> values = new HashMap<>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public void setWxPath(String wxPath) {
            values.put("wxPath", wxPath);
        }

        public void setWxMiniProgramType(int wxMiniProgramType) {
            values.put("wxMiniProgramType", wxMiniProgramType);
        }
    }
}
