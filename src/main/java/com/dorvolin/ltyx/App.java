package com.dorvolin.ltyx;

import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.dranonex.framework.BMWXApplication;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.UIProvider;

public class App extends BMWXApplication {

  /**
   * 全局唯一实例
   */
  private static App mInstance;

  @Override
  public void onCreate() {
    super.onCreate();
    mInstance = this;
    ChatClient.Options options = new ChatClient.Options();
    // Placeholder credentials; init is expected to fail until they are replaced with real values.
    final String KEF_APPKEY = "YOUR_KEFU_APPKEY";
    final String KEF_TENANTID = "YOUR_KEFU_TENANT_ID";
    options.setAppkey(KEF_APPKEY);//必填项，客服渠道关联的AppKey
    options.setTenantId(KEF_TENANTID);//必填项，租户ID

    // uSDK and JPush are only started when the chat client initialises successfully.
    boolean success = ChatClient.getInstance().init(this, options);
    if (success) {
      UIProvider.getInstance().init(this);

      /*
       * uSDK Manager: uSDK Manager is an entry point of the uSDK.
       */
      uSDKManager sdkMgr = uSDKManager.getSingleInstance();
      sdkMgr.init(this);

      /*
       * uSDK Device Manager: It is an entry point for management device.
       */
      uSDKDeviceManager deviceMgr = uSDKDeviceManager.getSingleInstance();
      // Keeps local devices reported online.
      deviceMgr.setKeepLocalOnline(true);

      /*
       * Set the features of uSDK Manager; no feature is enabled here.
       */
      setuSDKFeature(sdkMgr);

      // Set before init so the debug setting is in force during initialisation.
      JPushInterface.setDebugMode(false); 	// 关闭调试日志
      JPushInterface.init(this);     		// 初始化 JPush
    }
  }

  public static String getLoginUserToken() {
    // Reads the "userToken" key from the private "sp" prefs, returning "" when it is absent; fails
    // if called before onCreate sets mInstance.
    return mInstance.getSharedPreferences("sp", Context.MODE_PRIVATE)
        .getString("userToken", "");
  }

  /**
   * 获取全局唯一实例
   *
   * @return 全局唯一实例
   */
  public static App getInstance() {
    return mInstance;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs before onCreate so that classes in secondary dex files can load.
    MultiDex.install(this);
  }

  private void setuSDKFeature(uSDKManager sdkManager) {
    sdkManager.enableFeatures(uSDKManager.SDK_FEATURE_NONE);
  }


}
