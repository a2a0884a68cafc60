/*
 * A share is prepared by calling the setters, then doShare picks a target platform name and fills
 * ShareSDK parameters from whichever fields suit that target. Fields are kept between calls, so
 * one instance can share the same content to several platforms; a field never set stays null, or 0
 * for the mini-program type. The callback first hears whether a platform was found and then, being
 * a PlatformActionListener, the share outcome from ShareSDK.
 */
package com.dranonex.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dranonex.framework.interfaces.ShareResultCallBack;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Builds ShareSDK share parameters from the set fields and shares them to a platform. Besides the
 * ShareSDK platform names it accepts "MiniProgram" (a WeChat mini-program card), "WechatImage" and
 * "WechatMomentsImage" (the image bitmap alone to WeChat or Moments).
 */
public class ShareUtils {

    public static final String MINI_PROGRAM = "MiniProgram";
    public static final String WECHAT_IMAGE = "WechatImage";
    public static final String WECHAT_MOMENTS_IMAGE = "WechatMomentsImage";

    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String shareImageUrl;
    private String wxPath;
    /**
     * Passed through to setWxMiniProgramType unchanged; 0 unless set.
     */
    private int miniProgramType;
    /**
     * Used only by the two image-only targets; other targets share an image by URL.
     */
    private Bitmap shareImage;

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public void setWxPath(String wxPath) {
        this.wxPath = wxPath;
    }

    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    public void setShareImage(Bitmap shareImage) {
        this.shareImage = shareImage;
    }

    /**
     * Reports ShareOnBegin(false) and stops when the platform is unknown; otherwise reports
     * ShareOnBegin(true) and the share result through the callback.
     */
    public void doShare(String platformName, Context context, ShareResultCallBack callback) {
        Platform.ShareParams params = new Platform.ShareParams();
        String name;
        if (WECHAT_IMAGE.equals(platformName) || WECHAT_MOMENTS_IMAGE.equals(platformName)) {
            // Both image-only names map to a real WeChat platform; only the bitmap goes in, and
            // title, text and URLs are left out.
            name = WECHAT_IMAGE.equals(platformName) ? Wechat.NAME : WechatMoments.NAME;
            params.setShareType(Platform.SHARE_IMAGE);
            params.setImageData(shareImage);
        } else if (MINI_PROGRAM.equals(platformName)) {
            // Mini-program cards always go to WeChat friends, carrying every text field plus the
            // page path and program type.
            name = Wechat.NAME;
            params.setShareType(Platform.SHARE_WXMINIPROGRAM);
            params.setTitle(shareTitle);
            params.setText(shareContent);
            params.setUrl(shareUrl);
            params.setImageUrl(shareImageUrl);
            params.setWxPath(wxPath);
            params.setWxMiniProgramType(miniProgramType);
        } else {
            // Any other name is used as given and looked up below; an unknown one ends in
            // ShareOnBegin(false).
            name = platformName;
            params.setTitle(shareTitle);
            params.setText(shareContent);
            params.setImageUrl(shareImageUrl);
            if (QQ.NAME.equals(name) || QZone.NAME.equals(name)) {
                // QQ and QZone take the link as titleUrl rather than url.
                params.setTitleUrl(shareUrl);
            } else if (SinaWeibo.NAME.equals(name)) {
                // Weibo gets the link appended to the text: content "Hi" and link "u" become "Hi
                // u"; with no link the text is the content alone.
                params.setText(TextUtils.isEmpty(shareUrl) ? shareContent : shareContent + " " + shareUrl);
            } else {
                // Every remaining platform shares a web page when a URL is set and plain text
                // otherwise; TextUtils.isEmpty treats null and "" alike.
                params.setShareType(TextUtils.isEmpty(shareUrl) ? Platform.SHARE_TEXT : Platform.SHARE_WEBPAGE);
                params.setUrl(shareUrl);
            }
        }
        Platform platform = ShareSDK.getPlatform(name);
        // getPlatform returns null for names it does not know, which ends the share before any
        // listener is set.
        if (platform == null) {
            callback.ShareOnBegin(false);
            return;
        }
        callback.ShareOnBegin(true);
        platform.setPlatformActionListener(callback);
        platform.share(params);
    }
}
