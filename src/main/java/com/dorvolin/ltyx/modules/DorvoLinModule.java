/*
 * Exposes two calls to Weex script: opening a URL in whatever app can view it, and sending the
 * user to a store page for this app. goToAppMarket reads the build channel from manifest meta-data
 * through getAppMetaData and maps it to one store package. It launches that store's activity only
 * if it is among the activities that resolve a market details intent. Otherwise, or on any
 * exception, goToYingYongBaoWeb opens a fixed web download page. Every launch goes through the
 * Weex instance's UI context.
 */
package com.dorvolin.ltyx.modules;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.List;

@WeexModule(name = "DorvoLinModule")
public class DorvoLinModule extends WXModule {
    /**
     * Web page opened when no matching store app can take the market intent, or when anything in
     * goToAppMarket throws.
     */
    private static final String WEB_YINGYONGBAO_MARKET_URL="https://a.app.qq.com/o/simple.jsp?pkgname=com.dorvolin.ltyx";
    /**
     * The store package constants are compared with lowercased resolved package names, so they
     * must stay lowercase or they can never match.
     */
    private static final String MARKET_PKG_NAME_YINGYONGBAO="com.tencent.android.qqdownloader";//应用宝
    private static final String MARKET_PKG_NAME_XIAOMI="com.xiaomi.market";//小米应用商店
    private static final String MARKET_PKG_NAME_HUAWEI="com.huawei.appmarket";//华为应用商店
    private static final String MARKET_PKG_NAME_360="com.qihoo.appstore";//360应用市场
    private static final String MARKET_PKG_NAME_BAIDU="com.baidu.appsearch";//百度应用商店
    private static final String MARKET_PKG_NAME_OPPO="com.oppo.market";//oppo应用商店
    private static final String MARKET_PKG_NAME_VIVO="com.bbk.appstore";//vivo应用商店

    private static final String MARKET_PKG_NAME_SOUGOU="com.sougou.androidtool";//搜狗应用商店

    private static final String MARKET_PKG_NAME_MEIZU="com.meizu.mstore";//魅族应用商店

    private static final String MARKET_PKG_NAME_ANZHI="cn.goapk.market";//安智市场

    private static final String MARKET_PKG_NAME_LIQU="com.liqucn.android";



    @JSMethod
    public void openBroswer(String content_url, JSCallback callback) {
        if (!TextUtils.isEmpty(content_url)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUri = Uri.parse(content_url);
            intent.setData(contentUri);
            mWXSDKInstance.getUIContext().startActivity(intent);
        }
    }

    @JSMethod
    public void goToAppMarket(String appId, JSCallback callback) {
        Context context = mWXSDKInstance.getUIContext();
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //在新任务中启动目标Activity
            // The channel is a manifest meta-data entry. If it is absent the value is null, the
            // switch below throws, and the catch opens the web page instead.
            String channel=getAppMetaData(context,"UMENG_CHANNEL");
            //检查是否有应用商店，如没有，则请求打开web端应用宝
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(marketIntent, 0);
            String localPkgName="";
            // Maps the channel to exactly one store package. "normal", "yingyongbao" and any
            // unlisted value, such as "test", all get the same default package, so only that store
            // or the web page is tried for them.
            switch (channel){
                case "normal":
                    localPkgName=MARKET_PKG_NAME_YINGYONGBAO;
                    break;
                case "baidu":
                    localPkgName=MARKET_PKG_NAME_BAIDU;
                    break;
                case "huawei":
                    localPkgName=MARKET_PKG_NAME_HUAWEI;
                    break;
                case "oppo":
                    localPkgName=MARKET_PKG_NAME_OPPO;
                    break;
                case "qihu360":
                    localPkgName=MARKET_PKG_NAME_360;
                    break;
                case "xiaomi":
                    localPkgName=MARKET_PKG_NAME_XIAOMI;
                    break;
                case "yingyongbao":
                    localPkgName=MARKET_PKG_NAME_YINGYONGBAO;
                    break;
                case "vivo":
                    localPkgName=MARKET_PKG_NAME_VIVO;
                    break;
                case "sougou":
                    localPkgName=MARKET_PKG_NAME_SOUGOU;
                    break;
                case "meizu":
                    localPkgName=MARKET_PKG_NAME_MEIZU;
                    break;
                case "anzi":
                    localPkgName=MARKET_PKG_NAME_ANZHI;
                    break;
                case "liqu":
                    localPkgName=MARKET_PKG_NAME_LIQU;
                    break;
                default:
                    localPkgName=MARKET_PKG_NAME_YINGYONGBAO;
                    break;
            }

            if(TextUtils.isEmpty(localPkgName)){
                localPkgName=MARKET_PKG_NAME_YINGYONGBAO;
            }
            if(resInfo.size()>0){
                // Launches the first resolved activity whose lowercased package equals the chosen
                // constant. For example, channel "vivo" accepts only an activity from the vivo
                // constant's package, even when other stores also answered.
                for(int i=0;i<resInfo.size();i++){
                    ResolveInfo info=resInfo.get(i);
                    String pkgName=info.activityInfo.packageName;
                    if(pkgName.toLowerCase().equals(localPkgName)){
                        // A fresh intent pinned to that exact component skips the system chooser,
                        // so the user lands directly in the chosen store.
                        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                        intent.setComponent(new ComponentName(pkgName, info.activityInfo.name));
                        context.startActivity(intent);
                        return;
                    }
                }
            }
            // Reached when no resolved activity belongs to the chosen store, which includes the
            // case where no store app answered at all.
            goToYingYongBaoWeb(context);
        }catch (Exception e){
            e.printStackTrace();
            goToYingYongBaoWeb(context);
        }
    }

    /**
     * Opens the fixed page in a new task. Any failure, such as no browser being present, is only
     * logged, so callers get no signal.
     */
    public void goToYingYongBaoWeb(Context context){
        try{
            Uri content_url = Uri.parse(WEB_YINGYONGBAO_MARKET_URL);
            Intent intent = new Intent(Intent.ACTION_VIEW,content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the String stored under key in this app's application meta-data. It returns null
     * when the context or key is missing, the package lookup fails, there is no meta-data bundle,
     * or the entry is absent. A non-String entry also yields null from Bundle.getString.
     */
    public String getAppMetaData(Context ctx, String key) {
        if (ctx == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData=applicationInfo.metaData.getString(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultData;
    }


}
