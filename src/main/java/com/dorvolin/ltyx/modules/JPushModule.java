/*
 * Lets JavaScript bind or clear the JPush alias for an account: a non-empty id initialises and
 * resumes push, then sets the alias; an empty id deletes the alias and stops push.
 */
package com.dorvolin.ltyx.modules;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.dorvolin.ltyx.constants.ApplicationConfig;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

@WeexModule(name = "JiPush")
public class JPushModule extends WXModule {

   //设置推送别名
   @JSMethod
   public void setAlias(String accountId,JSCallback callback){
     if(!TextUtils.isEmpty(accountId)){
       //账号不为空,启动推送
       JPushInterface.init(mWXSDKInstance.getUIContext());
       JPushInterface.resumePush(mWXSDKInstance.getUIContext());
       JPushInterface.setAlias(mWXSDKInstance.getUIContext(),ApplicationConfig.JPUSH_ALIAS_SET,accountId);
     }else {
       //关闭推送
       JPushInterface.deleteAlias(mWXSDKInstance.getUIContext(),ApplicationConfig.JPUSH_ALIAS_DELETE);
       JPushInterface.stopPush(mWXSDKInstance.getUIContext());

     }

     // Reports success as soon as the calls are issued, whether the id was empty or not.
     callback.invoke("JPushSetSuccess");
   }
}
