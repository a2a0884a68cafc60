/*
 * Holds the two directions of the BLE HAL bridge: public static entry points that hand each
 * request straight to the BleHalDispatcher singleton, and native methods that carry results, state
 * changes and notifications back. init is reached through BleHalDispatcher.initHal, which lets it
 * run at most once. The response natives are called from the dispatcher's send and report methods.
 */
package com.galdarix.uhome.ble.hal.jni;

public final class BleHalJNI {
	/**
	 * The private constructor means the class is used through its static members.
	 */
	private BleHalJNI(){}

    /*call java*/
	//搜索请求
	public static void onSearch(long respFunc, long ctx) {
        // Search results do not return here; the dispatcher sends them back through searchResp.
        BleHalDispatcher.getInstance().startSearch(respFunc, ctx);
	}
	//停止搜索请求
    public static void onStopSearch() {
        BleHalDispatcher.getInstance().stopSearch();
    }

	//连接请求
    public static void onConnect(String devMac, long respFunc, long ctx){
        BleHalDispatcher.getInstance().connect(devMac, respFunc, ctx);
    }
    //断开请求
    public static void onDisconnect(String devMac, long respFunc, long ctx){
        BleHalDispatcher.getInstance().disconnect(devMac, respFunc, ctx);
    }
    //读特征值
    public static void onGattRead(String devMac, String service, String character, long respFunc, long ctx){
        // Read data comes back later through readResp, with null data turned into an empty array
        // by the dispatcher.
        BleHalDispatcher.getInstance().readCharacteristic(devMac, service, character, respFunc, ctx);
    }
    //写特征值
    public static void onGattWrite(String devMac, String service, String character, byte[] data, long respFunc, long ctx){
        // Write completion comes back through writeResp, which carries no data.
        BleHalDispatcher.getInstance().writeCharacteristic(devMac, service, character, data, respFunc, ctx);
    }
    //按设备注册连接状态监听
    public static int onSetDevConnectStatusListener(String devMac,long respFunc, long ctx){
        // Returns the dispatcher's result, which is always 0.
        return BleHalDispatcher.getInstance().setDevConnectStateListener(devMac, respFunc, ctx);
    }
    //读特征值设置通知
    public static void enableCharacteristicNotification(String devMac, String service, String character,long respFunc, long ctx){
        // Passing respFunc and ctx both 0 makes the dispatcher disable the notification instead.
        BleHalDispatcher.getInstance().enableCharacteristicNotification(devMac, service, character, respFunc, ctx);
    }
    //注册蓝牙状态监听
    public static void enableBtStatusListener(long respFunc, long ctx){
        // The dispatcher returns an int here too, but this entry point is void and drops it.
        BleHalDispatcher.getInstance().registerBtStateListener(respFunc, ctx);
    }

	/*call JNI*/
	public static native void init();
	//搜索结果、状态通知结果
	public native static void searchResp(int state, String devMac, String devName, int rssi, byte[] data, long respFunc, long ctx);
	//连接结果
    public native static void connectResp(int code, String devMac, String err, long respFunc, long ctx);
    //断开结果
	public native static void disconnectResp(int code, String devMac, long respFunc, long ctx);
	//读特征值通知
	public native static void readResp(int code, String devMac, String service, String character, byte[] data, long respFunc, long ctx);
	//写特征值通知
    public native static void writeResp(int code, String devMac, String service, String character, long respFunc, long ctx);
    //按设备注册连接状态通知
    public native static void devConnectStatusResp(int status, String devMac, long respFunc, long ctx);
	//读特征值设置通知
    public native static void notifyCharacteristicResp(String devMac, String service, String character, byte[] data,long respFunc, long ctx);
    //蓝牙状态通知
    public native static void btStateNotifyResp(int state,  long respFunc, long ctx);

}
