/*
 * Holds the account module's shared constants as public static fields: relative request paths for
 * two API families, two web page addresses, an absolute HTTPS base, app parameter values, HTTP
 * method names and two sets of result codes. The result codes are string codes sent back by the
 * server and negative integer codes for local failures. No value here is computed.
 */
package com.galdarix.uhome.account.api;

public class Const {

    /**
     * Declared as a boxed Boolean rather than boolean, so it is not a compile-time constant, and
     * reading it into a boolean unboxes it.
     */
    public static final Boolean IS_HTTPS = true;

    /**
     * Paths in this group sit under the /uam/v1, /uds/v1 and /stdudse/v1 prefixes; they are
     * relative and start with a slash.
     */
    public static final String LOGIN_URL_GEA                = "/uam/v1/security/login";
    public static final String LOGOUT_GEA                   = "/uam/v1/security/logout";
    public static final String DEVICELIST_URL_GEA           = "/uds/v1/protected/deviceinfos";
    public static final String BIND_DEVICE                  = "/uds/v1/protected/bindDevice";
    /**
     * The text {deviceId} stays literal in this string, and nothing in this class fills it in.
     */
    public static final String UNBIND_DEVICE                = "/uds/v1/protected/{deviceId}/unbindDevice";
    public static final String REGISTER_URL                 = "/uam/v1/security/register";
    public static final String CAPTCHA_URL                  = "/uam/v1/security/captcha";
    public static final String GET_BASE_INFO                = "/stdudse/v1/protected/getBaseInfo";

    /**
     * The /openapi/v2 group has user paths under /user and appliance paths under /device.
     */
    public static final String LOGIN_URL                    = "/openapi/v2/user/login";
    public static final String LOGOUT                       = "/openapi/v2/user/logout";
    public static final String DEVELOPER_URL                = "DEVELOPER_URL";
    /**
     * This entry and RESET_PAS are absolute http addresses of web pages, not relative API paths.
     */
    public static final String MODIFY_PAS                   = "http://user.vendor.example/cnmobile/services_supports/myaccount/safesetup.shtml";
    public static final String RESET_PAS                    = "http://m.vendor.example/ids/mobile/find-pwd-loginName.jsp?fromApp=yes";
    public static final String APP_TIMEZONE                 = "+8";
    public static final String DEVICELIST_URL               = "/openapi/v2/device/queryList";
    public static final String BIND_DEVICES                 = "/openapi/v2/device/bind";
    public static final String UNBIND_DEVICES               = "/openapi/v2/device/unbind";
    public static final String GET_BASE                     = "/openapi/v2/user/getBase";
    public static final String APP_SEQUENCEID               = "20160718155925000009";
    public static final String ACTIVATION_CODE              = "/openapi/v2/user/applyActivationCode";
    public static final String APP_LANGUAGE                  = "zh-cn";
    public static final String REGISTE_RAND_LOGIN           = "/openapi/v2/user/registerAndlogin";
    public static final String APP_KEY                      = "APP_KEY";
    public static final String APP_ID                       = "APP_ID";
    public static final String SEND_BIND_MOBILE_CODE        = "/openapi/v2/user/sendBindMobileCode";
    public static final String BIND_MOBILE                  = "/openapi/v2/user/bindMobile";
    public static final String UPDATE_NICKNAME              = "/openapi/v2/device/updateNickname";

    /**
     * This is the only absolute https base in the class and carries an explicit port; the relative
     * paths above name no host.
     */
    public static final String MAIN_URL                     = "https://api.vendor-net.example:6503";

    /**
     * These equal the upper-case strings that uRequestFactory compares with String.equals, which
     * is case-sensitive.
     */
    public static final String HTTP_REQUEST_TYPE_POST       = "POST";
    public static final String HTTP_REQUEST_TYPE_GET        = "GET";

    // 协议回推RetCode
    public static final String	RETCODE_SUCCESS				= "00000";
    /**
     * Server result codes are compared as strings; only the success code is all digits, and the
     * rest have a letter prefix and a hyphen.
     */
    public static final String RETCODE_INVALID_PARAM		= "B00002-00002";
    public static final String RETCODE_INVALID_PARAM_HAIER	= "B00002-22100";
    public static final String RETCODE_RETURN_NULL	        = "A00001-01003";
    public static final String RETCODE_TIMEOUT	            = "A00001-00011";

    /**
     * Local error codes are negative, so they cannot collide with the positive HTTP status 403
     * held below, which is the standard Forbidden status.
     */
    public static final int ERR_USDK_OTHER				    = -10000;
    public static final int ERR_USDK_INVALID_PARAM			= -10001;
    public static final int ERR_USDK_INVALID_RESP			= -10002;
    public static final int ERR_USDK_NO_CONNECTION	        = -10004;

    // 403错误
    public static final int ERR_NERWORK_FORBIDDEN			= 403;
}
